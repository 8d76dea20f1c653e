package com.brivaza.android.sdk.am.b;

/**
 * Activity report entry with the common step, distance, calorie, speed and heart-rate fields. It
 * adds cadence, laps, mode, level, quality, three time stamps and the free-form source, tag and
 * extra strings. It has no pace field. Every setter stores its argument unchanged, with no range
 * check or synchronization.
 */
public final class ActivityReportRecord {
	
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
	 * 运动频率
	 */
	private int cadence;
	
	/**
	 * 圈数
	 */
	private int laps;
	
	/**
	 * 创建时间
	 */
	private long createTime;
	
	/**
	 * 更新时间
	 */
	private long updateTime;
	
	/**
	 * 设备码
	 */
	private String deviceCode;
	
	/**
	 * 运动模式
	 */
	private int mode;
	
	/**
	 * 备注
	 */
	private String remark;
	
	/**
	 * 状态
	 */
	private String status;
	
	/**
	 * 运动名称
	 */
	private String name;
	
	/**
	 * 运动强度
	 */
	private int level;
	
	/**
	 * Gps信号强度
	 */
	private int quality;
	
	/**
	 * 同步时间
	 */
	private long syncTime;
	
	/**
	 * 数据来源
	 */
	private String source;
	
	/**
	 * 标签
	 */
	private String tag;
	
	/**
	 * 附加数据
	 */
	private String extra;
	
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
	 * @return to get 运动频率
	 */
	public final int getCadence() {
		return cadence;
	}
	
	/**
	 * @param cadence
	 *            to set 运动频率
	 */
	public final void setCadence( int cadence ) {
		this.cadence = cadence;
	}
	
	/**
	 * @return to get 圈数
	 */
	public final int getLaps() {
		return laps;
	}
	
	/**
	 * @param laps
	 *            to set 圈数
	 */
	public final void setLaps( int laps ) {
		// laps and cadence are ints with no lower bound enforced, so negative values are stored as
		// given.
		this.laps = laps;
	}
	
	/**
	 * @return to get 创建时间
	 */
	public final long getCreateTime() {
		return createTime;
	}
	
	/**
	 * @param createTime
	 *            to set 创建时间
	 */
	public final void setCreateTime( long createTime ) {
		// createTime, updateTime and syncTime are three separate values; none is filled in or
		// refreshed automatically.
		this.createTime = createTime;
	}
	
	/**
	 * @return to get 更新时间
	 */
	public final long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * @param updateTime
	 *            to set 更新时间
	 */
	public final void setUpdateTime( long updateTime ) {
		this.updateTime = updateTime;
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
	 * @return to get 运动模式
	 */
	public final int getMode() {
		return mode;
	}
	
	/**
	 * @param mode
	 *            to set 运动模式
	 */
	public final void setMode( int mode ) {
		// mode is a bare int; no set of allowed values is defined in this class.
		this.mode = mode;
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
	 * @return to get 运动名称
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * @param name
	 *            to set 运动名称
	 */
	public final void setName( String name ) {
		this.name = name;
	}
	
	/**
	 * @return to get 运动强度
	 */
	public final int getLevel() {
		return level;
	}
	
	/**
	 * @param level
	 *            to set 运动强度
	 */
	public final void setLevel( int level ) {
		this.level = level;
	}
	
	/**
	 * @return to get Gps信号强度
	 */
	public final int getQuality() {
		return quality;
	}
	
	/**
	 * @param quality
	 *            to set Gps信号强度
	 */
	public final void setQuality( int quality ) {
		// quality, like level and mode, accepts any int value, including negatives.
		this.quality = quality;
	}
	
	/**
	 * @return to get 同步时间
	 */
	public final long getSyncTime() {
		return syncTime;
	}
	
	/**
	 * @param syncTime
	 *            to set 同步时间
	 */
	public final void setSyncTime( long syncTime ) {
		this.syncTime = syncTime;
	}
	
	/**
	 * @return to get 数据来源
	 */
	public final String getSource() {
		return source;
	}
	
	/**
	 * @param source
	 *            to set 数据来源
	 */
	public final void setSource( String source ) {
		this.source = source;
	}
	
	/**
	 * @return to get 标签
	 */
	public final String getTag() {
		return tag;
	}
	
	/**
	 * @param tag
	 *            to set 标签
	 */
	public final void setTag( String tag ) {
		this.tag = tag;
	}
	
	/**
	 * @return to get 附加数据
	 */
	public final String getExtra() {
		return extra;
	}
	
	/**
	 * @param extra
	 *            to set 附加数据
	 */
	public final void setExtra( String extra ) {
		// extra is kept as an opaque string; nothing here parses or checks its content.
		this.extra = extra;
	}
	
}
