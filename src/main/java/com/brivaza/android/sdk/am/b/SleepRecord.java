package com.brivaza.android.sdk.am.b;

/**
 * Sleep record with the same step, distance, calorie, speed, pace and heart-rate fields as
 * ActivityRecord, plus name, note and source. Values are stored exactly as passed, with no range
 * or consistency checks. Unset numbers are 0 and unset strings null.
 */
public final class SleepRecord {
	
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
	 * 平均配速
	 */
	private float pace;
	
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
	 * 名称
	 */
	private String name;
	
	/**
	 * 评价
	 */
	private String note;
	
	/**
	 * 来源
	 */
	private String source;
	
	/**
	 *@return to get 步数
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
		// startTime and endTime are independent fields. Nothing keeps the start before the end or
		// ties either one to date.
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
	 * @return to get 名称
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * @param name
	 *            to set 名称
	 */
	public final void setName( String name ) {
		this.name = name;
	}
	
	/**
	 * Returns the 评价 text exactly as last set, or null if never set.
	 */
	public final String getNote() {
		return note;
	}

	public final void setNote( String note ) {
		this.note = note;
	}
	
	/**
	 * @return to get 来源
	 */
	public final String getSource() {
		return source;
	}
	
	/**
	 * @param source
	 *            to set 来源
	 */
	public final void setSource( String source ) {
		// source is a free string; no list of allowed values is checked.
		this.source = source;
	}
	
}
