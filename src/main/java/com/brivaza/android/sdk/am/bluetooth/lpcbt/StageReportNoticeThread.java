/*
 * Runs sendCommand with 0x0B on a new thread, so the caller does not wait for the send.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Answers the stage report notice (0x0B) with 0x0B.
 */
final class StageReportNoticeThread extends Thread {
	final AM3SCommandSender owner;

	StageReportNoticeThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.sendCommand((byte) 11);
	}
}
