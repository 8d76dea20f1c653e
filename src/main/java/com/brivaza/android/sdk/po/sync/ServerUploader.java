/*
 * upload() builds the PO body with UserID and AccessToken, and send() attaches the records as a
 * "Data" array before post() does the HTTP exchange. Records can be beans, turned into JSON
 * through toJson reflection, or JSONObjects already made by rows() from a cursor. requestTime() is
 * the only method that sets the instance state: it stores the server time that getTimestamp()
 * later returns. getHost() is static so PoRecordSync can resolve the same host without an
 * instance.
 */
package com.brivaza.android.sdk.po.sync;

import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.config.ApiConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the cloud data server. Every request is a JSON POST over HttpURLConnection to
 * http://Host/path; the answer is JSON with "ResultCode" ("100" = accepted) and, for the time
 * request, "TS" (server time in Unix seconds). The other families' uploaders post through send().
 */
public final class ServerUploader {

	private final Context context;
	/**
	 * Holds 0 until requestTime succeeds; a later failure before the TS read leaves the previous
	 * value.
	 */
	private long timestamp;

	public ServerUploader(Context context) {
		this.context = context;
	}

	/** Host from the "brivaza.sdk.author" preferences, else ApiConstants.defaultHost. */
	public static String getHost(Context context) {
		String host = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE)
				.getString("Host", "");
		// A missing or empty "Host" entry falls back to ApiConstants.defaultHost.
		return "".equals(host) ? ApiConstants.defaultHost : host;
	}

	/** Uploads PO records of userId. */
	public UploadResponse upload(String userId, String token, ArrayList records, String host)
			throws Exception {
		JSONObject body = new JSONObject();
		body.put("UserID", userId);
		body.put("AccessToken", token);
		// PoRecord beans go through toJson, so each element of Data has keys such as "spo2" and
		// "hostId".
		return send(host, "/data/po", body, records);
	}

	/** Asks the server for its time; getTimestamp() then returns it. */
	public UploadResponse requestTime(String mac, String clientKey)
			throws ConnectTimeoutException, SocketTimeoutException {
		try {
			JSONObject body = new JSONObject();
			body.put("Mac", mac);
			body.put("ClientKey", clientKey);
			JSONObject answer = post(getHost(context), "/time", body);
			// An answer without TS sets the timestamp to 0.
			timestamp = answer.optLong("TS", 0L);
			return new UploadResponse(answer.optString("ResultCode", ""));
		} catch (SocketTimeoutException e) {
			// Only timeouts reach the caller; other I/O or JSON failures are printed and end in an
			// empty code.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new UploadResponse("");
	}

	/** Server seconds from the last requestTime. */
	public long getTimestamp() {
		return timestamp;
	}

	/** Posts body plus the records as "Data" to path and returns the server's ResultCode. */
	public UploadResponse send(String host, String path, JSONObject body, ArrayList records)
			throws IOException, JSONException {
		JSONArray data = new JSONArray();
		for (Object record : records) {
			// A list can mix both kinds: JSONObjects are sent as they are, and anything else is
			// turned into JSON through toJson.
			data.put(record instanceof JSONObject ? record : toJson(record));
		}
		// The caller's body object is changed in place; it keeps the Data array after the call.
		body.put("Data", data);
		return new UploadResponse(post(host, path, body).optString("ResultCode", ""));
	}

	/** The cursor's rows as JSONObjects (column name to value, nulls left out); closes it. */
	public static ArrayList rows(Cursor cursor) throws JSONException {
		ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
		while (cursor.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// NULL and BLOB columns match no case, so they are left out of the row.
				switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_INTEGER:
					// getLong keeps integer columns that are wider than an int.
					row.put(cursor.getColumnName(i), cursor.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					row.put(cursor.getColumnName(i), cursor.getDouble(i));
					break;
				case Cursor.FIELD_TYPE_STRING:
					row.put(cursor.getColumnName(i), cursor.getString(i));
					break;
				}
			}
			rows.add(row);
		}
		// The cursor is closed here, so callers must not use it after this call.
		cursor.close();
		return rows;
	}

	/** Bean fields by name, nulls left out. */
	private static JSONObject toJson(Object bean) throws JSONException {
		JSONObject object = new JSONObject();
		// getDeclaredFields covers only the bean's own class, not fields inherited from a
		// superclass; static fields are skipped.
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			// This is needed for private fields such as those of PoRecord.
			field.setAccessible(true);
			try {
				// putOpt does nothing for a null value, so null Strings are left out, while
				// primitives are always present.
				object.putOpt(field.getName(), field.get(bean));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	private static JSONObject post(String host, String path, JSONObject body)
			throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + path)
				.openConnection();
		try {
			// Both the connect and the read wait at most 10 seconds before a
			// SocketTimeoutException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Output must be enabled before getOutputStream can send the request body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws IOException here on an HTTP error status, so such answers
			// never reach the parser.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			// An answer that is not a JSON object throws JSONException to the caller.
			return new JSONObject(buf.toString("UTF-8"));
		} finally {
			// The finally block releases the connection on both success and failure.
			conn.disconnect();
		}
	}
}
