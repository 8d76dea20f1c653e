/*
 * Holds one blood pressure result as a plain mutable object: each getter returns its field and
 * each setter stores the value as given, with no range check, conversion or default beyond Java's,
 * so unset numbers read 0 and unset strings read null. Nothing in the class ties fields together,
 * so callers must keep values such as systolic and diastolic consistent themselves.
 */
package com.brivaza.android.sdk.abi.data;

/**
 * One ABI blood pressure result, stored in TB_BPMeasureResult.
 */
public final class MeasureRecord {

	/**
	 * Like every int code here, stored as passed; the class gives no meaning or allowed range to
	 * its values.
	 */
	private int changeType;
	/**
	 * The three long times are kept as raw numbers; no unit, epoch or time zone is applied here.
	 */
	private long lastChangeTime;
	private long createTime;
	/**
	 * A null id is accepted; nothing here generates an id or checks that it is unique.
	 */
	private String dataId;
	/**
	 * Both coordinates default to 0.0, so an unset location cannot be told apart from the point 0,
	 * 0 by these fields alone.
	 */
	private double latitude;
	private double longitude;
	/**
	 * A float, so a fractional value such as 5.5 is stored exactly.
	 */
	private float timeZone;
	private int measureType;
	/**
	 * Readings are whole ints; a caller holding a fractional value must convert it before calling
	 * the setter.
	 */
	private int systolic;
	private int pulse;
	private int diastolic;
	/**
	 * An int rather than a boolean, so values other than 0 and 1 can be stored.
	 */
	private int arrhythmia;
	private int measureState;
	private long measureTime;
	/**
	 * Every String field defaults to null rather than an empty string, and the setters accept
	 * null.
	 */
	private String note;
	private long syncTime;
	private String deviceName;
	private String deviceId;
	private String comment;
	private String accountKey;
	private int deviceType;
	private int dataSource;
	private String locationName;
	private String photoPath;
	private String tags;
	private String extra;
	/**
	 * An int marker only; no method here filters, hides or clears a record by it.
	 */
	private int deleted;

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

	public final int getMeasureType() {
		return measureType;
	}

	public final void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	public final int getSystolic() {
		return systolic;
	}

	public final void setSystolic(int systolic) {
		this.systolic = systolic;
	}

	public final int getPulse() {
		return pulse;
	}

	public final void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public final int getDiastolic() {
		return diastolic;
	}

	public final void setDiastolic(int diastolic) {
		this.diastolic = diastolic;
	}

	public final int getArrhythmia() {
		return arrhythmia;
	}

	public final void setArrhythmia(int arrhythmia) {
		this.arrhythmia = arrhythmia;
	}

	public final int getMeasureState() {
		return measureState;
	}

	public final void setMeasureState(int measureState) {
		this.measureState = measureState;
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

	public final long getSyncTime() {
		return syncTime;
	}

	public final void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public final String getDeviceName() {
		return deviceName;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getComment() {
		return comment;
	}

	public final void setComment(String comment) {
		this.comment = comment;
	}

	public final String getAccountKey() {
		return accountKey;
	}

	public final void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public final int getDeviceType() {
		return deviceType;
	}

	public final void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public final int getDataSource() {
		return dataSource;
	}

	public final void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public final String getLocationName() {
		return locationName;
	}

	public final void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public final String getPhotoPath() {
		return photoPath;
	}

	public final void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public final String getTags() {
		return tags;
	}

	public final void setTags(String tags) {
		this.tags = tags;
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final int getDeleted() {
		return deleted;
	}

	public final void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}
