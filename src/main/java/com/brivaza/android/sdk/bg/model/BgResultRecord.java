/*
 * A mutable holder whose setters use field names while its getters use column names, so one value
 * has two different names. Pair them by field, not by name: setDataId is read by getPhoneDataID,
 * setCreateTime by getPhoneCreateTime, setLatitude and setLongitude by getLat and getLon, and
 * setDeviceType and setDeviceId by getMechineType and getMechineDeviceID. No setter validates, so
 * numbers start at 0 and strings at null until set.
 */
package com.brivaza.android.sdk.bg.model;

/**
 * One BG1 or BG5 result, stored in TB_BGResult by BgDatabaseHelper. Each getter is named after
 * the column it fills.
 */
public final class BgResultRecord {

	private int changeType;
	private long lastChangeTime;
	private String dataId;
	private long createTime;
	private double latitude;
	private double longitude;
	private float timeZone;
	private float bgValue;
	private int medication;
	private int timePeriod;
	private int measureType;
	private int ownerFlag;
	private int sourceFlag;
	private long measureTime;
	private String note;
	private String deviceType;
	private String deviceId;
	private int userFlag;
	private String bottleId;
	private String userId;

	public final int getChangeType() {
		return changeType;
	}

	public final void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public final long getLastChangeTime() {
		return lastChangeTime;
	}

	public final void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	public final String getPhoneDataID() {
		return dataId;
	}

	public final void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public final long getPhoneCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final double getLat() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLon() {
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

	public final float getBgValue() {
		return bgValue;
	}

	public final void setBgValue(float bgValue) {
		this.bgValue = bgValue;
	}

	public final int getMedication() {
		return medication;
	}

	public final void setMedication(int medication) {
		this.medication = medication;
	}

	/**
	 * Returns the value stored by setTimePeriod.
	 */
	public final int getMTimeType() {
		return timePeriod;
	}

	public final void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	public final int getMeasureType() {
		return measureType;
	}

	public final void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	/**
	 * Returns the value stored by setOwnerFlag.
	 */
	public final int getSports() {
		return ownerFlag;
	}

	public final void setOwnerFlag(int ownerFlag) {
		this.ownerFlag = ownerFlag;
	}

	/**
	 * Returns the value stored by setSourceFlag.
	 */
	public final int getSnacks() {
		return sourceFlag;
	}

	public final void setSourceFlag(int sourceFlag) {
		this.sourceFlag = sourceFlag;
	}

	public final long getMeasureTime() {
		return measureTime;
	}

	public final void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getMechineType() {
		return deviceType;
	}

	public final void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public final String getMechineDeviceID() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Returns the value stored by setUserFlag.
	 */
	public final int getEffective() {
		return userFlag;
	}

	public final void setUserFlag(int userFlag) {
		this.userFlag = userFlag;
	}

	public final String getBottleId() {
		return bottleId;
	}

	public final void setBottleId(String bottleId) {
		this.bottleId = bottleId;
	}

	/**
	 * Returns the value stored by setUserId.
	 */
	public final String getIHealthID() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}
}
