/*
 * A plain get/set holder with no validation, where numbers start at 0 and overTime at null.
 * distance is a float and calorie an int, the reverse of ActivitySummary, so copying between the
 * two needs casts.
 */
package com.brivaza.android.sdk.am.data;

/**
 * One workout entry of an AM3S stage report (entry type 1).
 */
public final class WorkOutRecord {
	private int id;
	private String overTime;
	private int useTime;
	private int steps;
	private float distance;
	private int calorie;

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

	public final int getSteps() {
		return steps;
	}

	public final void setSteps(int steps) {
		this.steps = steps;
	}

	public final float getDistance() {
		return distance;
	}

	public final void setDistance(float distance) {
		this.distance = distance;
	}

	public final int getCalorie() {
		return calorie;
	}

	public final void setCalorie(int calorie) {
		this.calorie = calorie;
	}
}
