/*
 * A plain get/set holder with no checks: each field keeps whatever its setter was given, and
 * numbers start at 0 until set. isDelayFifty is an int, not a boolean.
 */
package com.brivaza.android.sdk.am.data;

/**
 * One sleep entry of an AM3S stage report (entry type 2).
 */
public final class SleepRecord {
	private int id;
	/**
	 * Kept as text, not a parsed time, and null until set.
	 */
	private String overTime;
	private int useTime;
	private float sleepEfficiency;
	private int isDelayFifty;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getOverTime() {
		return overTime;
	}

	public final void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public final int getUseTime() {
		return useTime;
	}

	public final void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public final float getSleepEfficiency() {
		return sleepEfficiency;
	}

	public final void setSleepEfficiency(float sleepEfficiency) {
		this.sleepEfficiency = sleepEfficiency;
	}

	public final int getIsDelayFifty() {
		return isDelayFifty;
	}

	public final void setIsDelayFifty(int isDelayFifty) {
		this.isDelayFifty = isDelayFifty;
	}
}
