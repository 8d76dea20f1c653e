/*
 * Thread body for measureFinish on the lower limb; asks a connected lower-limb connection for
 * queryDataReady, else does nothing.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * 下肢测量结束任务
 */
final class LowerLimbMeasureTask implements Runnable {
	

	final ABIControl owner;

	LowerLimbMeasureTask(ABIControl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if( this.owner.lowerLimb.isConnected() ) {
			this.owner.lowerLimb.getConnection().queryDataReady();
		}
	}
	
}
