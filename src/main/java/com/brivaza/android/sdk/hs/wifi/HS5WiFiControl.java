/*
 * Drives one WiFi scale. connect(userId, clientId, clientSecret) checks authorization on one
 * thread, connect(userId) starts the link on another, and identify exchanges the challenge through
 * WiFiSender. dataByte, called by the receive thread's handler, reports pushed frames to
 * hs5Subject only while authorized and linked are both set and the frame's MAC matches deviceMac.
 * Result weights are stored in TB_HSResult and uploaded under the static userId. setDeviceMac has
 * to run before connecting, since identify and dataByte both read it.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.hs.e.DataByteListener;
import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.hs.measure.MeasureRecord;
import com.brivaza.android.sdk.hs.observer_hs5.Subject_HS5WiFi;
import com.brivaza.android.sdk.hs.upload.RecordUploader;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联网秤 HS5 (WiFi) 控制
 * 
 * connect(userId, clientId, clientSecret) checks the user's authorization first; only an
 * authorized control links the scale over UDP and reports its data to hs5Subject.
 * Link (content of the WiFiSender requests, header 0xA9): 0xFA + device MAC (6) + challenge (16);
 * the scale answers 0xFB + three 16-byte blocks (0xEF refuses). With the all-zero key, block 1
 * gives the session key, block 2 must give back the challenge and block 3 gives the answer sent
 * with 0xFC; the scale answers 0xFD. Then offline data is requested with 0x42.
 * Pushed frames (A0 len x x A9 type payload... MAC (6) sum) of this scale: 0x35 live weight,
 * 0x36 stable weight, 0x37 result weight (stored and uploaded under userId), each 2 bytes
 * big-endian in tenths; 0x42 offline records of 16 bytes (year (2), month, day, hour, minute,
 * second, weight (2), 7 unused).
 * 0x38 and 0x39 are not reported.
 */
public class HS5WiFiControl implements DataByteListener {

	boolean logEnabled = false;

	/** 连接状态：断开 */
	public static final int CONNECT_CLOSED = 0;

	/** 连接状态：已连接 */
	public static final int CONNECT_OK = 1;

	/** 连接状态：秤未应答或验证失败 */
	public static final int CONNECT_FAIL = 2;

	private static final byte HEADER = (byte) 0xA9;

	/**
	 * Fixed key used only for block 1 of the scale's reply; the key that block yields decodes the
	 * other two.
	 */
	private static byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	public Subject_HS5WiFi hs5Subject;

	/** 当前用户 */
	static String userId;

	/** 授权校验用的用户标识 */
	String token;

	/** 用户授权校验进行中 */
	volatile boolean identifying = false;

	/** 用户是否授权 */
	private volatile boolean authorized = false;

	/** 是否已与秤完成身份验证 */
	private volatile boolean linked = false;

	private Context context;

	private WifiManager wifiManager;

	private String ip;

	/**
	 * Created by the first link attempt and then kept, so later attempts reuse its host.
	 */
	private WiFiSender sender;

	private String deviceIP;

	private String deviceMac;

	private String deviceName;

	private String hardwareVersion;

	private String model;

	private String producer;

	private String protocoleVersion;

	private String sequnceNum;

	private String signature;

	private String softwareVersion;

	/**
	 * Listens for the frames the scale pushes. WiFiCommManager.receiveThread must already exist.
	 */
	public HS5WiFiControl(Context context, WifiManager wifiManager, String ip) {
		this.context = context;
		this.wifiManager = wifiManager;
		this.ip = ip;
		this.hs5Subject = new Subject_HS5WiFi();
		WiFiCommManager.receiveThread.notifyHandler.addListener(this);
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public void setProtocoleVersion(String protocoleVersion) {
		this.protocoleVersion = protocoleVersion;
	}

	public void setSequnceNum(String sequnceNum) {
		this.sequnceNum = sequnceNum;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	void identifyDevice(boolean identifying) {
		this.identifying = identifying;
	}

	/**
	 * 验证用户：checks clientId and clientSecret for "OpenApiWeight" with userId as the token, on
	 * its own thread. The status goes to msgUserStatus; 1 to 4 authorize this control and link the
	 * scale, 33 shows the authorization dialog. A call while a check runs does nothing.
	 */
	public void connect(String userId, final String clientId,
			final String clientSecret) {
		if (identifying) {
			return;
		}
		identifyDevice(true);
		// Both are written before the check starts, so the id of a refused check still replaces
		// the shared userId.
		HS5WiFiControl.userId = userId;
		this.token = userId;
		new Thread() {
			@Override
			public void run() {
				verify(clientId, clientSecret);
			}
		}.start();
	}

	private void verify(String clientId, String clientSecret) {
		String[] apiName = { "OpenApiWeight" };
		int status = new AccountStore().checkAuthorization(context, apiName,
				clientId, clientSecret, token);
		// 弹出授权对话框; identification ends when the dialog does.
		if (status == 33) {
			new AuthDialogThread(this, context, clientId, clientSecret).start();
			return;
		}
		// Statuses 1 to 3 also record, under "IsIdentifed" plus the API name, that this API was
		// authorized.
		if ((status == 1) || (status == 2) || (status == 3)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"noNetWorkTime", Context.MODE_PRIVATE).edit();
			editor.putBoolean("IsIdentifed" + apiName[0], true);
			editor.commit();
		}
		// Cleared before connecting, because ConnectRunnable skips the link while identifying is
		// set.
		identifyDevice(false);
		// Only 1 to 8 reach msgUserStatus; 5 to 8 are reported without authorizing the control.
		if ((status >= 1) && (status <= 8)) {
			hs5Subject.notifyObserverUserStatus(status);
		}
		if (status == 2) {
			// The stored account logs in again and connects on success.
			setAuthorized(true);
			new UserInfoThread(this, context, token).start();
		} else if ((status == 1) || (status == 3) || (status == 4)) {
			setAuthorized(true);
			connect(HS5WiFiControl.userId);
		}
	}

	/**
	 * 连接秤：only for an authorized control; the link runs on its own thread.
	 */
	public void connect(String userId) {
		if (!authorized) {
			return;
		}
		// The host is the ip given to the constructor; each call starts its own thread.
		new Thread(new ConnectRunnable(this, userId, ip)).start();
	}

	/**
	 * Links the scale at host and reports CONNECT_OK or CONNECT_FAIL to msgConnectStatus.
	 */
	void connect(String userId, String host) {
		HS5WiFiControl.userId = userId;
		if (sender == null) {
			sender = new WiFiSender(wifiManager, host);
		}
		// A failed attempt leaves linked false, so dataByte keeps dropping frames.
		linked = identify();
		hs5Subject.notifyObserverConnectStatus(linked ? CONNECT_OK : CONNECT_FAIL);
		if (linked) {
			// 请求离线数据: the 0x42 reply also reaches dataByte.
			sender.sendRequest((byte) 0x42, new byte[] { HEADER, 0x42 });
		}
	}

	/**
	 * 秤的身份验证 (0xFA, 0xFC).
	 */
	private boolean identify() {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		// The request carries the block-reversed random bytes, and the scale has to hand the same
		// 16 bytes back in block 2.
		byte[] challenge = HexUtils.reverseBlocks(random);
		byte[] mac = new byte[6];
		for (int i = 0; i < 6; i++) {
			// deviceMac has to be 12 hex digits without separators, e.g. "AABBCCDDEEFF" gives AA
			// BB CC DD EE FF; colons or a shorter string throw here.
			mac[i] = (byte) Integer.parseInt(deviceMac.substring(2 * i, 2 * i + 2), 16);
		}
		// 2 header bytes, the 6-byte MAC and the 16-byte challenge make 24 bytes; copyMac's return
		// value is where the challenge starts.
		byte[] request = new byte[24];
		request[0] = HEADER;
		request[1] = (byte) 0xFA;
		int length = HexUtils.copyMac(mac, 0, 6, request, 2);
		System.arraycopy(challenge, 0, request, length, 16);
		byte[] reply = sender.sendRequest((byte) 0xFA, request);
		// At least 50 bytes means 2 header bytes and three 16-byte blocks; a missing reply or any
		// other second byte fails the link.
		if ((reply == null) || (reply.length < 50) || (reply[1] != (byte) 0xFB)) {
			return false;
		}
		byte[] block1 = new byte[16];
		byte[] block2 = new byte[16];
		byte[] block3 = new byte[16];
		System.arraycopy(reply, 2, block1, 0, 16);
		System.arraycopy(reply, 18, block2, 0, 16);
		System.arraycopy(reply, 34, block3, 0, 16);
		byte[] key = XxteaCipher.xxteaTransform(HexUtils.reverseBlocks(block1), keyBytes);
		byte[] check = HexUtils.reverseBlocks(XxteaCipher.xxteaTransform(
				HexUtils.reverseBlocks(block2), key));
		// A scale that cannot return the challenge is refused before any answer is sent.
		if (!HexUtils.equals16(check, challenge, 16)) {
			return false;
		}
		byte[] answer = HexUtils.reverseBlocks(XxteaCipher.xxteaTransform(
				HexUtils.reverseBlocks(block3), key));
		byte[] confirm = new byte[18];
		confirm[0] = HEADER;
		confirm[1] = (byte) 0xFC;
		System.arraycopy(answer, 0, confirm, 2, 16);
		// sendRequest only returns a reply that carries 0xFD.
		return sender.sendRequest((byte) 0xFC, confirm) != null;
	}

	/**
	 * 断开连接：pushed data is no longer reported.
	 */
	public void CloseConnection() {
		// Only the first call after a link reports CONNECT_CLOSED; sender is kept for the next
		// connect.
		if (linked) {
			linked = false;
			hs5Subject.notifyObserverConnectStatus(CONNECT_CLOSED);
		}
	}

	/**
	 * Frames of other scales, and any frame before this control is authorized and linked, are
	 * ignored.
	 */
	@Override
	public void dataByte(byte[] bytes) {
		// 13 bytes is the shortest frame: 6 header bytes, 6 MAC bytes and the checksum, with an
		// empty payload. The MAC is compared as hex text with deviceMac, so both have to use the
		// same form.
		if (!authorized || !linked || (bytes.length < 13)
				|| !HexUtils.bytesToHexRange(bytes, bytes.length - 7, 6).equals(deviceMac)) {
			return;
		}
		PacketHolder packet = new PacketHolder(this);
		packet.type = bytes[5];
		packet.status = bytes[2];
		// E.g. a 15-byte weight frame: payload at 6 and 7, MAC at 8 to 13, checksum at 14.
		packet.data = new byte[bytes.length - 13];
		System.arraycopy(bytes, 6, packet.data, 0, packet.data.length);
		switch (packet.type) {
		case 0x35:
			// toWeight reads two payload bytes; a shorter payload throws
			// ArrayIndexOutOfBoundsException out of dataByte.
			hs5Subject.notifyObserverRealWeight(toWeight(packet.data));
			break;
		case 0x36:
			hs5Subject.notifyObserverStabWeight(toWeight(packet.data));
			break;
		case 0x37:
			// Seconds since the epoch, passed to HS4Control.TS2String and kept in the row's time
			// fields.
			long measureTime = System.currentTimeMillis() / 1000L;
			JSONObject result = new JSONObject();
			try {
				result.put("measureDate", HS4Control.TS2String(measureTime));
				result.put("weightResult", String.valueOf(toWeight(packet.data)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The row is written and its upload started before observers hear the result.
			keepResult(measureTime, toWeight(packet.data));
			hs5Subject.notifyObserverResult(result.toString());
			break;
		case 0x42:
			hs5Subject.notifyObserverOfflineData(parseOfflineData(packet.data));
			break;
		default:
			break;
		}
	}

	/**
	 * 存入数据库并上传: as the other scales, the weight goes in Weight of a TB_HSResult row under
	 * userId.
	 */
	private void keepResult(long measureTime, float weight) {
		MeasureRecord record = new MeasureRecord();
		record.setIndex(1);
		record.setMeasureTime(measureTime);
		record.setMeasureDate(HS4Control.TS2String(measureTime));
		record.setCreateTime(measureTime);
		record.setUpdateTime(measureTime);
		record.setStartTime(measureTime);
		record.setWeight(weight);
		record.setStatus(1);
		record.setDeviceMac(deviceMac);
		record.setModel(model);
		// Firmware carries userId, which HsDatabase also writes to iHealthID, so the
		// RecordUploader below finds the row.
		record.setFirmware(userId);
		record.setUnit(1);
		record.setDataType(7);
		new HsDatabase(context).insert("TB_HSResult", record);
		// The upload runs even when the insert failed, and then sends only the rows already stored
		// for userId.
		new RecordUploader(context, userId).upload();
	}

	/** Big-endian tenths: 0x02, 0x9A gives 66.6. */
	private static float toWeight(byte[] data) {
		// The masks keep bytes above 0x7F positive; the largest value is 65535 tenths, which is
		// 6553.5.
		return ((data[0] & 0xFF) * 256 + (data[1] & 0xFF)) / 10.0F;
	}

	/**
	 * Gives {"offline":[{offlineDate, weightResult}, ...]}; records dated in the future are
	 * dropped, and a length that is not a multiple of 16 gives "{}".
	 */
	private static String parseOfflineData(byte[] data) {
		long nowTime = System.currentTimeMillis() / 1000L;
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		// An empty payload passes this test and gives {"offline":[]}.
		if (data.length % 16 != 0) {
			return jsonObject.toString();
		}
		try {
			for (int i = 0; i < data.length; i += 16) {
				int year = (data[i] & 0xFF) * 256 + (data[i + 1] & 0xFF);
				// The date text is built without zero padding, e.g. month 3 appears as "-3-", and
				// goes to String2TS as it is.
				String date = year + "-" + (data[i + 2] & 0xFF) + "-" + (data[i + 3] & 0xFF)
						+ " " + (data[i + 4] & 0xFF) + ":" + (data[i + 5] & 0xFF) + ":"
						+ (data[i + 6] & 0xFF);
				float weight = ((data[i + 7] & 0xFF) * 256 + (data[i + 8] & 0xFF)) / 10.0F;
				long dateTime = HS4Control.String2TS(date);
				// Compared in seconds with the time taken once at the start of the parse.
				if (dateTime <= nowTime) {
					JSONObject record = new JSONObject();
					record.put("offlineDate", HS4Control.TS2String(dateTime));
					record.put("weightResult", String.valueOf(weight));
					array.put(record);
				}
			}
			jsonObject.put("offline", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
