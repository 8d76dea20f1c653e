package com.brivaza.android.sdk.am.b;

/**
 * Per-day summary record, shaped like ActivityRecord but without duration and intensity. It adds
 * ratio, updateTime, host, apiVersion and label. It is a plain mutable holder with no validation
 * and no synchronization; numeric fields read 0 and strings null until set.
 */
public final class ActivitySummaryRecord {
	
	/**
	 * 步数
	 */
	private int steps;
	
	/**
	 * 开始时间
	 */
	private long startTime;
	
	/**
	 * 日期
	 */
	private String date;
	
	/**
	 * 结束时间
	 */
	private long endTime;
	
	/**
	 * 距离
	 */
	private double distance;
	
	/**
	 * 卡路里
	 */
	private double calories;
	
	/**
	 * 平均速度
	 */
	private float speed;
	
	/**
	 * 平均配速
	 */
	private float pace;
	
	/**
	 * 最低心率
	 */
	private int minHeartRate;
	
	/**
	 * 最高心率
	 */
	private int maxHeartRate;
	
	/**
	 * 平均心率
	 */
	private int avgHeartRate;
	
	/**
	 * 当天目标步数达成率
	 */
	private float ratio;
	
	/**
	 * 设备码
	 */
	private String deviceCode;
	
	/**
	 * 备注
	 */
	private String remark;
	
	/**
	 * 状态
	 */
	private String status;
	
	/**
	 * 数据更新时间
	 */
	private long updateTime;
	
	/**
	 * API主机
	 */
	private String host;
	
	/**
	 * API版本代号
	 */
	private String apiVersion;
	
	/**
	 * 标签
	 */
	private String label;
	
	/**
	 * @return to get 步数
	 */
	public final int getSteps() {
		return steps;
	}
	
	/**
	 * @param steps
	 *            to set 步数
	 */
	public final void setSteps( int steps ) {
		this.steps = steps;
	}
	
	/**
	 * @return to get 开始时间
	 */
	public final long getStartTime() {
		return startTime;
	}
	
	/**
	 * @param startTime
	 *            to set 开始时间
	 */
	public final void setStartTime( long startTime ) {
		this.startTime = startTime;
	}
	
	/**
	 * @return to get 日期
	 */
	public final String getDate() {
		return date;
	}
	
	/**
	 * @param date
	 *            to set 日期
	 */
	public final void setDate( String date ) {
		this.date = date;
	}
	
	/**
	 * @return to get 结束时间
	 */
	public final long getEndTime() {
		return endTime;
	}
	
	/**
	 * @param endTime
	 *            to set 结束时间
	 */
	public final void setEndTime( long endTime ) {
		this.endTime = endTime;
	}
	
	/**
	 * @return to get 距离
	 */
	public final double getDistance() {
		return distance;
	}
	
	/**
	 * @param distance
	 *            to set 距离
	 */
	public final void setDistance( double distance ) {
		this.distance = distance;
	}
	
	/**
	 * @return to get 卡路里
	 */
	public final double getCalories() {
		return calories;
	}
	
	/**
	 * @param calories
	 *            to set 卡路里
	 */
	public final void setCalories( double calories ) {
		this.calories = calories;
	}
	
	/**
	 * @return to get 平均速度
	 */
	public final float getSpeed() {
		return speed;
	}
	
	/**
	 * @param speed
	 *            to set 平均速度
	 */
	public final void setSpeed( float speed ) {
		this.speed = speed;
	}
	
	/**
	 * @return to get 平均配速
	 */
	public final float getPace() {
		return pace;
	}
	
	/**
	 * @param pace
	 *            to set 平均配速
	 */
	public final void setPace( float pace ) {
		this.pace = pace;
	}
	
	/**
	 * @return to get 最低心率
	 */
	public final int getMinHeartRate() {
		return minHeartRate;
	}
	
	/**
	 * @param minHeartRate
	 *            to set 最低心率
	 */
	public final void setMinHeartRate( int minHeartRate ) {
		this.minHeartRate = minHeartRate;
	}
	
	/**
	 * @return to get 最高心率
	 */
	public final int getMaxHeartRate() {
		return maxHeartRate;
	}
	
	/**
	 * @param maxHeartRate
	 *            to set 最高心率
	 */
	public final void setMaxHeartRate( int maxHeartRate ) {
		this.maxHeartRate = maxHeartRate;
	}
	
	/**
	 * @return to get 平均心率
	 */
	public final int getAvgHeartRate() {
		return avgHeartRate;
	}
	
	/**
	 * @param avgHeartRate
	 *            to set 平均心率
	 */
	public final void setAvgHeartRate( int avgHeartRate ) {
		this.avgHeartRate = avgHeartRate;
	}
	
	/**
	 * @return to get 当天目标步数达成率
	 */
	public final float getRatio() {
		return ratio;
	}
	
	/**
	 * @param ratio
	 *            to set 当天目标步数达成率
	 */
	public final void setRatio( float ratio ) {
		// ratio is stored as given. Nothing clamps it to 0–1 or 0–100, so the scale is whatever
		// the caller used.
		this.ratio = ratio;
	}
	
	/**
	 * @return to get 设备码
	 */
	public final String getDeviceCode() {
		return deviceCode;
	}
	
	/**
	 * @param deviceCode
	 *            to set 设备码
	 */
	public final void setDeviceCode( String deviceCode ) {
		this.deviceCode = deviceCode;
	}
	
	/**
	 * @return to get 备注
	 */
	public final String getRemark() {
		return remark;
	}
	
	/**
	 * @param remark
	 *            to set 备注
	 */
	public final void setRemark( String remark ) {
		this.remark = remark;
	}
	
	/**
	 * @return to get 状态
	 */
	public final String getStatus() {
		return status;
	}
	
	/**
	 * @param status
	 *            to set 状态
	 */
	public final void setStatus( String status ) {
		this.status = status;
	}
	
	/**
	 * @return to get 数据更新时间
	 */
	public final long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * @param updateTime
	 *            to set 数据更新时间
	 */
	public final void setUpdateTime( long updateTime ) {
		// updateTime is never set automatically; changing other fields leaves it as it was.
		this.updateTime = updateTime;
	}
	
	/**
	 * @return to get API主机
	 */
	public final String getHost() {
		return host;
	}
	
	/**
	 * @param host
	 *            to set API主机
	 */
	public final void setHost( String host ) {
		// host and apiVersion are kept per record, so records in one list may carry different
		// values.
		this.host = host;
	}
	
	/**
	 * @return to get API版本代号
	 */
	public final String getApiVersion() {
		return apiVersion;
	}
	
	/**
	 * @param apiVersion
	 *            to set API版本代号
	 */
	public final void setApiVersion( String apiVersion ) {
		this.apiVersion = apiVersion;
	}
	
	/**
	 * @return to get 标签
	 */
	public final String getLabel() {
		return label;
	}
	
	/**
	 * @param label
	 *            to set 标签
	 */
	public final void setLabel( String label ) {
		// label is stored unchanged; no format or length is checked.
		this.label = label;
	}
	
}
