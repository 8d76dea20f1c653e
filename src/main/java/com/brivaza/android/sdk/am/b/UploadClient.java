/*
 * Maps each record kind to its server path and sends it through one shared helper: the public
 * methods differ only in path and list type, and upload builds the JSON body and passes it, with
 * the list, to ServerUploader.send against the host from getHost. Exceptions are not caught here,
 * so callers must handle failures.
 */
package com.brivaza.android.sdk.am.b;

import android.content.Context;

import com.brivaza.android.sdk.po.sync.ServerUploader;
import com.brivaza.android.sdk.po.sync.UploadResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Posts AM records of one user to the cloud data server, one kind per request.
 */
public final class UploadClient {
	
	private final Context context;
	
	public UploadClient( Context context ) {
		this.context = context;
	}
	
	public final UploadResponse uploadActivity( String userId , String appKey , ArrayList <ActivityRecord> list , String appSecret ) throws Exception {
		return upload( "/data/am/activity" , userId , appKey , list , appSecret );
	}
	
	public final UploadResponse uploadActivityReport( String userId , String appKey , ArrayList <ActivityReportRecord> list , String appSecret ) throws Exception {
		return upload( "/data/am/activityreport" , userId , appKey , list , appSecret );
	}
	
	public final UploadResponse uploadSleep( String userId , String appKey , ArrayList <SleepRecord> list , String appSecret ) throws Exception {
		return upload( "/data/am/sleep" , userId , appKey , list , appSecret );
	}
	
	public final UploadResponse uploadSleepReport( String userId , String appKey , ArrayList <SleepReportRecord> list , String appSecret ) throws Exception {
		return upload( "/data/am/sleepreport" , userId , appKey , list , appSecret );
	}
	
	public final UploadResponse uploadActivitySummary( String userId , String appKey , ArrayList <ActivitySummaryRecord> list , String appSecret ) throws Exception {
		return upload( "/data/am/activitysummary" , userId , appKey , list , appSecret );
	}
	
	/**
	 * The list is raw-typed so that all five kinds share this path; the body carries only the user
	 * id and the credentials under UserID, ClientID and ClientSecret, and the records travel as
	 * the separate list argument.
	 */
	private UploadResponse upload( String path , String userId , String appKey , ArrayList list , String appSecret ) throws Exception {
		JSONObject body = new JSONObject();
		body.put( "UserID" , userId );
		body.put( "ClientID" , appKey );
		body.put( "ClientSecret" , appSecret );
		return new ServerUploader( context ).send( ServerUploader.getHost( context ) , path , body , list );
	}
}
