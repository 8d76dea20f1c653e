/*
 * Thread body started once both limbs are zeroed; sends queryAndReset to a connected lower-limb
 * slot, else does nothing.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * 下肢结束任务
 */
final class LowerLimbFinishTask implements Runnable {
	
	final ABIControl owner;
	
	LowerLimbFinishTask(ABIControl owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if( this.owner.lowerLimb.isConnected() ) {
			this.owner.lowerLimb.getConnection().queryAndReset();
		}
	}

}
