/*
 * Thread body for interruptMeasure; sends sendInterrupt to the lower-limb connection only while
 * that slot is connected.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * 下肢中断任务
 */
final class LowerLimbInterruptTask implements Runnable {
	

	final ABIControl owner;

	LowerLimbInterruptTask(ABIControl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if( this.owner.lowerLimb.isConnected() ) {
			this.owner.lowerLimb.getConnection().sendInterrupt();
		}
	}
	
}
