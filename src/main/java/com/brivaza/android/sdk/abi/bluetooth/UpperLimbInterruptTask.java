/*
 * Thread body for interruptMeasure; sends sendInterrupt to the upper-limb connection only while
 * that slot is connected.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * 上肢中断任务
 */
final class UpperLimbInterruptTask implements Runnable {
	

	final ABIControl owner;

	UpperLimbInterruptTask(ABIControl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if( this.owner.upperLimb.isConnected() ) {
			this.owner.upperLimb.getConnection().sendInterrupt();
		}
	}
	
}
