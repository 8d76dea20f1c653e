/*
 * Each call to upload creates a new Timer and schedules the task with zero delay, so upload
 * returns before any database or network work starts.
 */
package com.brivaza.android.sdk.bg.model;

import android.content.Context;

import java.util.Timer;

/**
 * Uploads the TB_BGResult rows of one user to the cloud data server on a Timer thread
 * (BgUploadTask), which deletes them only when the server answers "100".
 */
public final class BgResultUploader {

	final Context context;
	final String userId;

	public BgResultUploader(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public final void upload() {
		new Timer().schedule(new BgUploadTask(this), 0);
	}
}
