/*
 * Thread body for measureFinish on the upper limb; asks a connected upper-limb connection for
 * queryDataReady, else does nothing.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * 上肢测量结束任务
 */
final class UpperLimbMeasureTask implements Runnable {
	

	final ABIControl owner;

	UpperLimbMeasureTask(ABIControl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if( this.owner.upperLimb.isConnected() ) {
			this.owner.upperLimb.getConnection().queryDataReady();
		}
	}
	
}
