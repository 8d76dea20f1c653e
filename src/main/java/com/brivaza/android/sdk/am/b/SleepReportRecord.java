package com.brivaza.android.sdk.am.b;

/**
 * Sleep report entry. Unlike SleepRecord it carries a single heartRate instead of min, max and
 * average, and adds a separate timestamp. Like the other records it is a plain mutable holder with
 * no checks; unset numbers are 0 and strings null.
 */
public final class SleepReportRecord {
	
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
	 * 心率
	 */
	private int heartRate;
	
	/**
	 * 设备码
	 */
	private String deviceCode;
	
	/**
	 * 时间戳
	 */
	private long timestamp;
	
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
		// startTime is not compared with endTime or date; any combination is accepted.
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
	 * @return to get 心率
	 */
	public final int getHeartRate() {
		return heartRate;
	}
	
	/**
	 * @param heartRate
	 *            to set 心率
	 */
	public final void setHeartRate( int heartRate ) {
		this.heartRate = heartRate;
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
	 * @return to get 时间戳
	 */
	public final long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * @param timestamp
	 *            to set 时间戳
	 */
	public final void setTimestamp( long timestamp ) {
		// timestamp is independent of startTime and endTime; setting one never updates the others.
		this.timestamp = timestamp;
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
	
}
