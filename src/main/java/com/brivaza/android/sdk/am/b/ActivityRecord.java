package com.brivaza.android.sdk.am.b;

/**
 * Title: 运动记录<br>
 */
public final class ActivityRecord {
	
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
	 * 运动时间
	 */
	private long duration;
	
	/**
	 * 运动强度
	 */
	private int intensity;
	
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
	 * @return 步数
	 */
	public final int getSteps() {
		// A plain mutable holder with no validation and no synchronization. Each getter returns
		// what its setter last stored; numbers read 0 and strings null until set.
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
	 * @return 开始时间
	 */
	public final long getStartTime() {
		return startTime;
	}
	
	/**
	 * @param startTime
	 *            to set 开始时间
	 */
	public final void setStartTime( long startTime ) {
		// Setting startTime does not change endTime or duration. No check keeps startTime at or
		// before endTime.
		this.startTime = startTime;
	}
	
	/**
	 * @return 日期
	 */
	public final String getDate() {
		return date;
	}
	
	/**
	 * @param date
	 *            to set 日期
	 */
	public final void setDate( String date ) {
		// The date is kept as the given string, with no parsing or format check, so it may
		// disagree with startTime.
		this.date = date;
	}
	
	/**
	 * @return 结束时间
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
	 * @return 距离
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
	 * @return 卡路里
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
	 * @return 平均速度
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
	 * @return 平均配速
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
	 * @return 最低心率
	 */
	public final int getMinHeartRate() {
		return minHeartRate;
	}
	
	/**
	 * @param minHeartRate
	 *            to set 最低心率
	 */
	public final void setMinHeartRate( int minHeartRate ) {
		// No setter keeps minHeartRate ≤ avgHeartRate ≤ maxHeartRate. That order holds only if the
		// caller supplies it.
		this.minHeartRate = minHeartRate;
	}
	
	/**
	 * @return 最高心率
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
	 * @return 平均心率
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
	 * @return 运动强度
	 */
	public final int getIntensity() {
		return intensity;
	}
	
	/**
	 * @param intensity
	 *            to set 运动强度
	 */
	public final void setIntensity( int intensity ) {
		this.intensity = intensity;
	}
	
	/**
	 * @return 运动时间
	 */
	public final long getDuration() {
		return duration;
	}

	/**
	 * @param duration 运动时间
	 */
	public final void setDuration( long duration ) {
		// duration is never derived from startTime and endTime. It stays 0 unless set, even when
		// both times are.
		this.duration = duration;
	}
	
	/**
	 * @return 设备码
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
	 * @return 备注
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
	 * @return 状态
	 */
	public final String getStatus() {
		return status;
	}
	
	/**
	 * @param status
	 *            to set 状态
	 */
	public final void setStatus( String status ) {
		// status is a free string; no set of allowed values is enforced here.
		this.status = status;
	}
	
}
