/*
 * Wraps one POST of scale records to "/data/hs" on the host given by ServerUploader.getHost.
 */
package com.brivaza.android.sdk.hs.measure;

import android.content.Context;

import com.brivaza.android.sdk.po.sync.ServerUploader;
import com.brivaza.android.sdk.po.sync.UploadResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Posts scale results (MeasureRecords) of one id to the cloud data server.
 */
public final class HsUploader {

    private final Context context;

    public HsUploader(Context context) {
        this.context = context;
    }

    /**
     * The body holds UserID, ClientID and AccessToken beside the records; JSON and network errors
     * reach the caller, which reads the code from the returned response.
     */
    public UploadResponse upload(String userId, String clientId, ArrayList records, String token)
            throws Exception {
        JSONObject body = new JSONObject();
        body.put("UserID", userId);
        body.put("ClientID", clientId);
        body.put("AccessToken", token);
        return new ServerUploader(context).send(ServerUploader.getHost(context), "/data/hs", body,
                records);
    }
}
