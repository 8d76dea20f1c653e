/*
 * Mutable holder that pairs a text label with two int values through plain getters and setters.
 * Until they are set, the label is null and both values are 0.
 */
package com.brivaza.android.sdk.am.data;

public final class Record {
	private String label;
	private int valueOne;
	private int valueTwo;

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getValueOne() {
		return valueOne;
	}

	public final void setValueOne(int valueOne) {
		this.valueOne = valueOne;
	}

	public final int getValueTwo() {
		return valueTwo;
	}

	public final void setValueTwo(int valueTwo) {
		this.valueTwo = valueTwo;
	}
}
