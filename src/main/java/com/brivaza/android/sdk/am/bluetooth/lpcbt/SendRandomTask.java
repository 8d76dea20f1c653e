/*
 * Runs on its own thread and writes the digits into the control's shared array before sending
 * them, so setUser checks against the same array. Each new run overwrites the previous digits.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import java.util.Random;

/**
 * Draws six random digits 0-9 into control.userIdDigits and sends them with command 09. setUser
 * later accepts only the number these digits spell.
 */
final class SendRandomTask extends Thread {
	final AM3SControl control;

	SendRandomTask(AM3SControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		Random random = new Random();
		for (int i = 0; i < 6; i++) {
			control.userIdDigits[i] = random.nextInt(10);
		}
		control.command.sendRandomNumber(control.userIdDigits);
	}
}
