/*
 * Thread body started once both limbs are zeroed; sends queryAndReset to a connected upper-limb
 * slot, else does nothing.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * 上肢结束任务
 */
final class UpperLimbFinishTask implements Runnable {
	
	final ABIControl owner;
	
	UpperLimbFinishTask(ABIControl owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if( this.owner.upperLimb.isConnected() ) {
			this.owner.upperLimb.getConnection().queryAndReset();
		}
	}

}
