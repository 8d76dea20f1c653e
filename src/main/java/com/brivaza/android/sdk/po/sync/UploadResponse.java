/*
 * Holds the server's ResultCode text; ServerUploader gives an empty code when nothing was read.
 */
package com.brivaza.android.sdk.po.sync;

/**
 * Answer of the cloud data server. Code "100" means the request was accepted.
 */
public final class UploadResponse {

	private String code;

	public UploadResponse(String code) {
		this.code = code;
	}

	public final String getCode() {
		return code;
	}
}
