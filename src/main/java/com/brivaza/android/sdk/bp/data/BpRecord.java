/*
 * Holds one blood-pressure result as plain fields that no setter checks or converts.
 * BPControl.buildRecord fills every field for a BP5/BP7 reading. BpRecordDatabase.insert(String,
 * BpRecord) binds the fields in declaration order to the same-named columns of TB_BPMeasureResult
 * and writes owner a second time as iHealthID. A field that is never set keeps 0, 0.0 or null.
 */
package com.brivaza.android.sdk.bp.data;

/**
 * One BP3 result, stored in TB_BPMeasureResult.
 */
public final class BpRecord {

	private int source;
	/**
	 * buildRecord gives measureTime, updateTime, syncTime and createTime the same
	 * DateUtils.getTimestamp() value.
	 */
	private long measureTime;
	private long updateTime;
	/**
	 * Built by DateUtils.makeDataId from the colon-free MAC, the timestamp and the pulse.
	 */
	private String recordId;
	/**
	 * buildRecord sets both coordinates to 0.0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Comes from DateUtils.getTimeZone() and is stored in the float Zone column.
	 */
	private float zone;
	private int status;
	/**
	 * sys is b[6] + b[7] of a 0x36 frame, so 0..510; dia and pulse are single unsigned bytes,
	 * 0..255.
	 */
	private int sys;
	private int pulse;
	private int dia;
	/**
	 * buildRecord sets uploadFlag, deleted and state to 0, and source, status, sync and valid to
	 * 1.
	 */
	private int uploadFlag;
	private int deleted;
	private long syncTime;
	private String remark;
	private long createTime;
	/**
	 * Either Bp7 or Bp5, chosen from the device name.
	 */
	private String deviceType;
	/**
	 * In buildRecord, code, address and deviceId all hold the same colon-free MAC.
	 */
	private String code;
	private String note;
	/**
	 * The user ID; the insert writes it to both Owner and iHealthID.
	 */
	private String owner;
	private int sync;
	private int valid;
	private String serial;
	private String address;
	private String deviceId;
	private String deviceName;
	private int state;

	public final int getSource() {
		return source;
	}

	public final void setSource(int source) {
		this.source = source;
	}

	public final long getMeasureTime() {
		return measureTime;
	}

	public final void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public final long getUpdateTime() {
		return updateTime;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final String getRecordId() {
		return recordId;
	}

	public final void setRecordId(String recordId) {
		this.recordId = recordId;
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

	public final float getZone() {
		return zone;
	}

	public final void setZone(float zone) {
		this.zone = zone;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getSys() {
		return sys;
	}

	public final void setSys(int sys) {
		this.sys = sys;
	}

	public final int getPulse() {
		return pulse;
	}

	public final void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public final int getDia() {
		return dia;
	}

	public final void setDia(int dia) {
		this.dia = dia;
	}

	public final int getUploadFlag() {
		return uploadFlag;
	}

	public final void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public final int getDeleted() {
		return deleted;
	}

	public final void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public final long getSyncTime() {
		return syncTime;
	}

	public final void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final String getDeviceType() {
		return deviceType;
	}

	public final void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getOwner() {
		return owner;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
	}

	public final int getSync() {
		return sync;
	}

	public final void setSync(int sync) {
		this.sync = sync;
	}

	public final int getValid() {
		return valid;
	}

	public final void setValid(int valid) {
		this.valid = valid;
	}

	public final String getSerial() {
		return serial;
	}

	public final void setSerial(String serial) {
		this.serial = serial;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getDeviceName() {
		return deviceName;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}
}
