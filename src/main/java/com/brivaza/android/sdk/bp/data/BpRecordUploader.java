/*
 * Holds the user id and the latest key for a BpUploadTask that reads both later on its own timer
 * thread.
 */
package com.brivaza.android.sdk.bp.data;

import android.content.Context;

import java.util.Timer;

/**
 * Uploads the TB_BPMeasureResult rows of one user to the cloud data server on a Timer thread
 * (BpUploadTask), which deletes them only when the server answers "100".
 */
public final class BpRecordUploader {

	final Context context;
	final String userId;
	/**
	 * Set by upload just before scheduling; the task reads it when it runs, so it sends whichever
	 * key was set last.
	 */
	String key;

	public BpRecordUploader(Context context, String userKey) {
		this.context = context;
		this.userId = userKey;
	}

	public final void upload(String key) {
		this.key = key;
		new Timer().schedule(new BpUploadTask(this), 0);
	}
}
