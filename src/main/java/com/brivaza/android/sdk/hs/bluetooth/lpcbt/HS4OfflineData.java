/*
 * Holds one block of offline data as a state id, a sequence id and a raw byte array, with an
 * isSort flag that toString includes. The byte array is stored and returned as the same reference,
 * so changes made through either side are seen by the other.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import java.util.Arrays;

/**
 * HS4的离线数据类
 */

public final class HS4OfflineData {
	private byte SequenceId;
	private byte StateId;
	private byte[] OffLineData;
	private boolean isSort;
	public byte getStateId() {
		return StateId;
	}

	public void setStateId(byte stateId) {
		StateId = stateId;
	}

	public byte getSequenceId() {
		return SequenceId;
	}

	public void setSequenceId(byte sequenceId) {
		SequenceId = sequenceId;
	}

	public byte[] getOffLineData() {
		return OffLineData;
	}

	public void setOffLineData(byte[] offLineData) {
		this.OffLineData = offLineData;
	}

	public  void setSort(boolean sort) {
		isSort = false ;

	}
	@Override
	public String toString(){

		StringBuilder stringBuilder = new StringBuilder("HS4_OfflineDataClass [StateId=");

		stringBuilder.append(StateId).append(", SequenceId=").append(SequenceId);
		stringBuilder.append(", OffLineData=");
		// Arrays.toString prints "null" while no data has been set.
		stringBuilder.append(Arrays.toString(OffLineData));
		stringBuilder.append(", isSort=").append(isSort).append("]");

		return stringBuilder.toString();
	}
}
