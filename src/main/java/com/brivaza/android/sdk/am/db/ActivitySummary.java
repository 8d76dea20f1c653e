/*
 * A mutable bean with one get/set pair per field and no validation. Numbers start at 0 and strings
 * at null until set. It is the opposite of WorkOutRecord on two fields: here distance is an int
 * and calorie a float, so copying a WorkOutRecord's float distance truncates it, and its int
 * calorie widens.
 */
package com.brivaza.android.sdk.am.db;

/**
 * One AM3S workout summary, stored in TB_AM_ActivitySummary.
 */
public final class ActivitySummary {

	private int type;
	/**
	 * createTime and measureTime are separate long values, and neither setter fills the other.
	 */
	private long createTime;
	private String dataId;
	private long measureTime;
	private double latitude;
	private double longitude;
	/**
	 * A float, so fractional values are kept.
	 */
	private float timeZone;
	private int useTime;
	private int steps;
	/**
	 * An int, so a fractional distance assigned here loses its fraction.
	 */
	private int distance;
	/**
	 * A float, unlike WorkOutRecord's int calorie.
	 */
	private float calorie;
	private String note;
	private String label;
	/**
	 * Free text along with note and label, and none of the three is checked or trimmed.
	 */
	private String extra;
	private String deviceType;
	private String deviceId;
	/**
	 * Set only through setUserName; nothing here links it to deviceId.
	 */
	private String userName;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final String getDataId() {
		return dataId;
	}

	public final void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public final long getMeasureTime() {
		return measureTime;
	}

	public final void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final float getTimeZone() {
		return timeZone;
	}

	public final void setTimeZone(float timeZone) {
		this.timeZone = timeZone;
	}

	public final int getUseTime() {
		return useTime;
	}

	public final void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public final int getSteps() {
		return steps;
	}

	public final void setSteps(int steps) {
		this.steps = steps;
	}

	public final int getDistance() {
		return distance;
	}

	public final void setDistance(int distance) {
		this.distance = distance;
	}

	public final float getCalorie() {
		return calorie;
	}

	public final void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getDeviceType() {
		return deviceType;
	}

	public final void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}
}
