/*
 * Plain bean for one PO result. PoDatabase.insert reads it through the getters,
 * PoRecordSync.loadPendingRecords fills it through the setters from a TB_PO row, and
 * ServerUploader.toJson turns its declared fields into upload JSON by reflection. Because of that
 * reflection, the field names below are also the JSON keys sent to the server, so renaming a field
 * changes the payload. Primitive fields are always sent; String fields are left out while they are
 * null.
 */
package com.brivaza.android.sdk.po.sync;

/**
 * One PO3 result, stored in TB_PO and uploaded by PoRecordSync.
 */
public final class PoRecord {

	/**
	 * Sent under the key "type", read from and written to the Type column.
	 */
	private int type;
	private long startTime;
	/**
	 * Stored in a varchar(128) column; sent only when not null.
	 */
	private String recordId;
	private long endTime;
	private double latitude;
	private double longitude;
	/**
	 * Kept as its own text column next to the numeric startTime; both are written and read back
	 * unchanged.
	 */
	private String startTimeText;
	private int flag;
	private String note;
	/**
	 * Read back with Cursor.getInt from the Spo2 column; toJson sends it under "spo2", lower case,
	 * unlike the column name.
	 */
	private int spo2;
	private int pulse;
	private int status;
	private int minValue;
	private int maxValue;
	private String unit;
	private String source;
	/**
	 * createTime and updateTime are longs stored in long columns and copied through unchanged.
	 */
	private long createTime;
	private long updateTime;
	private String deviceType;
	private String deviceAddress;
	/**
	 * insert writes this value to both HostId and iHealthID. loadPendingRecords selects rows by
	 * iHealthID but fills this field from HostId, and the two columns match for every row inserted
	 * through PoDatabase.insert.
	 */
	private String hostId;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final String getRecordId() {
		return recordId;
	}

	public final void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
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

	public final String getStartTimeText() {
		return startTimeText;
	}

	public final void setStartTimeText(String startTimeText) {
		this.startTimeText = startTimeText;
	}

	public final int getFlag() {
		return flag;
	}

	public final void setFlag(int flag) {
		this.flag = flag;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final int getSpo2() {
		return spo2;
	}

	public final void setSpo2(int spo2) {
		this.spo2 = spo2;
	}

	public final int getPulse() {
		return pulse;
	}

	public final void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getMinValue() {
		return minValue;
	}

	public final void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public final int getMaxValue() {
		return maxValue;
	}

	public final void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public final String getUnit() {
		return unit;
	}

	public final void setUnit(String unit) {
		this.unit = unit;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final long getUpdateTime() {
		return updateTime;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final String getDeviceType() {
		return deviceType;
	}

	public final void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public final String getDeviceAddress() {
		return deviceAddress;
	}

	public final void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public final String getHostId() {
		return hostId;
	}

	public final void setHostId(String hostId) {
		this.hostId = hostId;
	}
}
