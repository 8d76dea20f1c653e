/*
 * Runs a measuring meter over an audio link in one of two protocols: start_old or start_new picks
 * an OldLink or NewLink over a TunnerThread and registers this object as the decoder's listener.
 * The caller then uses identify (old) or identify_new (new). These run an ID and app-state
 * exchange and a random-challenge cipher check. They then split a 126-byte code frame, built from
 * the caller's hex string, into numbered chunks and send them. Incoming frames reach msgByte,
 * which passes them by length to one of two dispatchers. The dispatchers notify Subject_BG
 * observers, and on a result frame they store a record and start an upload. Static event flags,
 * lastResultFrame and notReady carry state between frames.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.houxiyang.guitar.Utils.TunnerThread;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.bg.comm.CipherUtil;
import com.brivaza.android.sdk.bg.comm.CrcCalculator;
import com.brivaza.android.sdk.bg.comm.JsonBuilder;
import com.brivaza.android.sdk.bg.comm.QrDecoder;
import com.brivaza.android.sdk.bg.callback.ByteListener;
import com.brivaza.android.sdk.bg.database.BgDatabaseHelper;
import com.brivaza.android.sdk.bg.model.BgResultRecord;
import com.brivaza.android.sdk.bg.model.BgResultUploader;
import com.brivaza.android.sdk.bg.observer.Subject_BG;
import com.brivaza.android.sdk.util.DateUtils;
import com.brivaza.android.sdk.util.UserIdentifier;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * One instance holds one active link, the latest frame buffer and the identifiers read during
 * identification. Both dispatchers read these.
 */
public class BG1Control implements ByteListener {
	boolean debugLog = true;
	String tag = "BG1Control";

	String clientKey;

	private OldLink oldLink;
	NewLink newLink;

	private TunnerThread tunnerThread;
	
	/**
	 * These six flags are static, so every BG1Control shares them. dispatchOldFrame sets one to
	 * true and clears the other five, so a repeated old-protocol event of the same kind is
	 * reported once until an event of a different kind arrives.
	 */
	private static boolean stripInState = false;
	private static boolean getBloodState = false;
	private static boolean resultState = false;
	private static boolean stripOutState = false;
	private static boolean errorState = false;
	private static boolean powerOffState = false;

	/**
	 * Rebuilt by buildFrame on every sendFrame or sendCode_new call; the send methods copy index
	 * ranges of it into their command payloads.
	 */
	private byte[] frameBuffer;
	
	/**
	 * Filled by identify from the device's ID reply, then written into every result record that
	 * buildResult makes.
	 */
	private String deviceId = "";
	
	/**
	 * Built from three ASCII replies joined in order during identify; reset to "" as soon as one
	 * of them fails.
	 */
	private String idps = "";
	
	Context context;
	public Subject_BG bg1Subject;

	/**
	 * Receives the authorization result that authenticate posts from its worker thread.
	 */
	Handler handler = new ControlHandler(this);

	public String getDeviceId() {
		return deviceId;
	}

	public String getIdps() {
		return idps;
	}

	public BG1Control() {
		bg1Subject = new Subject_BG();
	}
	
	/**
	 * 硬件连接
	 * @param context
	 * @param clientKey
	 */
	public void connect(Context context, String clientKey, String strUserId, String strAppKey) {
		// Both fields must be set before verification, because getAppID and result storage both
		// read context, and results are stored under clientKey.
		this.clientKey = clientKey;
		this.context = context;
		verify(this.context, strUserId, strAppKey);
	}

	/**
	 * 验证唯一标识
	 **/
	
	public void verify(final Context context, final String strUserId, final String strAppKey){
		// Verification runs on a fresh thread, so the caller returns at once and learns the
		// outcome only through whatever VerifyThread reports.
		new Thread(new VerifyThread(this, context, strUserId, strAppKey)).start();
	}
	
	boolean unusedFlag = false;
	/**
	 * authenticate sets busy to true and clears it again unless the authorization result is 33.
	 */
	boolean busy = false;
	boolean authorized = false;
	/**
	 * Old-protocol path, which needs start_old first. It returns true only when the handshake, the
	 * ID query and the app check succeed, plus the cipher check when the app state is "2", and
	 * every frame chunk gets a reply. Any null reply ends in false.
	 */
	public boolean identify(String info) {
		byte[] handshakeData = null;
		OldLink link = oldLink;
		// Up to three attempts. Each plays eight equal tones, then polls receive up to 1000 times
		// with a 1 ms sleep between polls, so one attempt waits about a second beyond the playback
		// time.
		for (int i = 3; i != 0; i--) {
			int[] tones = {16600, 16600, 16600, 16600, 16600, 16600, 16600, 16600};
			link.sender.play(tones);
			for (int poll = 1000; poll > 0; poll--) {
				handshakeData = link.receive(0);
				if (handshakeData != null)
					break;
				SystemClock.sleep(1);
			}
			if (handshakeData != null)
				break;
		}
		if (handshakeData != null) {
			// Only the first three bytes are set; the last two stay zero and are sent that way.
			byte[] cmd = new byte[5];
			cmd[0] = (byte)0xA2;
			cmd[1] = 0x4F;
			cmd[2] = 0x02;
			byte[] idReply;
			String replyId;
			if ((idReply = this.oldLink.sendCommand((byte)0xA0, cmd, 1)) == null) {
				replyId = "";
			} else {
				// The decoded ID is kept in deviceId so that later result records carry it.
				replyId = this.decodeResponse(idReply);
				deviceId = replyId;
			}
			// This reference comparison works only because every empty case in this method and in
			// decodeResponse uses the literal "". A decoded ID is a new String and is never
			// identical to it.
			if (replyId != "") {
				// checkAppState returns "0" on no reply, "1" when the reply starts with 0x2E, and
				// "2" otherwise. "1" sends the short two-chunk frame with no cipher check. "2"
				// reads idps and runs verifyCipher first. "0" falls through to false.
				String state = this.checkAppState(this.getAppID());
				if (state == "1") {
					return this.sendFrame(info, true);
				} else
					if (state == "2") {
						cmd = new byte[]{(byte)0xA2, 0x3F};
						byte[] idpsReply;
						// idps is read in three parts under command bytes 0xA0, 0xA1 and 0xA2, and
						// each part is stripped of its first and last byte. The first missing
						// reply leaves idps as "" and skips the rest.
						if ((idpsReply = this.oldLink.sendCommand((byte) 0xA0, cmd, 0x20)) == null) {
							idps = "";
							
						} else {
							this.idps = decodeAscii(idpsReply);
							cmd = new byte[]{(byte)0xA2, 0x3F};
							if ((idpsReply = this.oldLink.sendCommand((byte) 0xA1, cmd, 0x1F)) == null) {
								idps = "";
							} else {
								this.idps += decodeAscii(idpsReply);
								cmd = new byte[]{(byte)0xA2, 0x3F};
								if ((idpsReply = this.oldLink.sendCommand((byte) 0xA2, cmd, 0x1E)) == null) {
									idps = "";
								} else {
									this.idps += decodeAscii(idpsReply);
								}
							}
						}
						// After any successful read idps is a concatenated String and not the
						// literal, so this test passes only when all three parts arrived.
						if (idps != "") {
							boolean verified = this.verifyCipher();
							if (verified) {
								return this.sendFrame(info, false);
							}
						}
					}
			}
		}
		return false;
	}
	
	/**
	 * New-protocol path, which needs start_new first. A non-empty device ID from sendAPPId_new
	 * lets connect run with version 1. str_bottle must be a decimal int, or parseInt throws
	 * NumberFormatException.
	 */
	public boolean identify_new(String info,String str_bottle){
		if(!sendAPPId_new(getAppID()).equals("")){
			return connect(Integer.parseInt(str_bottle), 1, info);
		}else{
			return false;
		}
	}
	
	/**
	 * Replies of three or more bytes need at least 16 bytes. Bytes 1 through length-7 become the
	 * ID text and bytes 12..15 are appended as hex. For example, a 17-byte reply gives ID bytes
	 * 1..11 and eight hex digits from bytes 12..15, and bytes 0 and 16 are dropped.
	 */
	private String decodeResponse(byte[] returnData) {
		if (returnData.length > 2) {
			byte[] deviceIdBytes = new byte[returnData.length - 6];
			byte[] crcBytes = new byte[4];
			int i;
			for (i = 0; i < (returnData.length - 6); i++)
				deviceIdBytes[i] = returnData[i + 1];
			for (i = 0; i < 4; i++)
				crcBytes[i] = returnData[i + 12];
			return new String(deviceIdBytes)
					+ toHex(crcBytes, crcBytes.length);
		}
		return "";
	}
	
	/**
	 * The userId must give at least 8 bytes, since exactly the first eight are copied after the
	 * two header bytes.
	 */
	private String checkAppState(String userId) {
		byte[] cmd = new byte[10];
		cmd[0] = (byte)0xA2;
		cmd[1] = 0x2D;
		byte[] userIdBytes = userId.getBytes();
		for (int i2 = 0; i2 < 8; i2++) {
			cmd[i2 + 2] = userIdBytes[i2];
		}
		byte[] returnData = this.oldLink.sendCommand((byte) 0xA0, cmd, 2);
		String userState;
		if (returnData == null) {
			userState = "0";
		} else if (returnData[0] == (byte)0x2E) {
			userState = "1";
		} else {
			userState = "2";
		}
		return userState;
	}
	
	/**
	 * @Description 发送用户ID
	 * @param userid
	 * @return
	 */
	public String sendAPPId_new(String userid) {
		// Sends 0xD0 followed by the first two bytes of userid, so userid must give at least two
		// bytes. On a reply it sets the three protocol flags below and returns the 40-bit device
		// ID as a decimal string. A missing reply returns "".
		byte[] command = new byte[3];
		command[0] = (byte) 0xD0;
		byte[] userIdBytes = userid.getBytes();
		for (int i2 = 0; i2 < 2; i2++) {
			command[i2 + 1] = userIdBytes[i2];
		}
		byte[] decodedData = newLink.sendCommand((byte) 0x00, command, 2);
		String info = "";
		if (decodedData == null) {
			info = "";
		} else {
			byte[] returnDataFC = decodedData;

			// Bytes 1..5 form a big-endian 40-bit number; for example 00 00 00 01 02 gives 258.
			long bg1Id = (returnDataFC[1] & 255L) * 256 * 256 * 256 * 256 + (returnDataFC[2] & 255L) * 256 * 256 * 256 + (returnDataFC[3] & 255) * 256 * 256 + (returnDataFC[4] & 255) * 256 + (returnDataFC[5] & 255);

			int fwMajor = (returnDataFC[6] & 252) >> 2;
			// For example, if the low two bits of byte 6 are 01 and the top bit of byte 7 is set,
			// this gives (2 + 128) >> 7 = 1.
			int fwMinor = ((returnDataFC[6] & 3) * 2 + (returnDataFC[7] & 128)) >> 7;

			String fwNumber = "V " + fwMajor + "." + fwMinor + "." + ((returnDataFC[7] & 112) >> 4); // 软件版本
			String hdNumber = "V "
					+ ((returnDataFC[7] & 15) * 4 + ((returnDataFC[8] & 192) >> 6)) + "."
					+ ((returnDataFC[8] & 56) >> 3) + "."
					+ (returnDataFC[8] & 7); // 硬件版本
			// The last reply byte carries three flags: bit 0 is lockFlag, bit 1 is bottleInserted
			// and bit 2 is newProtocol. connect reads lockFlag and newProtocol.
			lockFlag = (returnDataFC[returnDataFC.length - 1] & 1) == 1;
			bottleInserted = (returnDataFC[returnDataFC.length - 1] & 2) == 2;
			newProtocol = (returnDataFC[returnDataFC.length - 1] & 4) == 4;
			info = String.valueOf(bg1Id);
		}
		return info;
	}
	
	boolean bottleInserted;
	private boolean newProtocol;
	
	private boolean lockFlag;

	/**
	 * Uses the flags left by the last sendAPPId_new. A locked device is refused at once. Otherwise
	 * the device's bottle reply picks the chunking: state 1 sends seven chunks, state 2 sends
	 * three, and state 3 counts as success with nothing sent.
	 */
	public boolean connect(int bottleId,int bg1Version,String info) {
		if(lockFlag){
			return false;
		}
		
		if(newProtocol){
			
			// The cipher check must pass before the bottle ID is sent, and a pass marks the bottle
			// as inserted.
			if(!identification_new()){
				return false;
			}else
				bottleInserted = true;
			
			int i = sendBottleIdAndVer(bottleId, bg1Version);
			
			// notReady is cleared when the ready frame A2 01 A3 arrives. While it is set,
			// observers get error 4 and the method returns false.
			if (!notReady) {
				if(i == 1){
					return sendCode_new(info, false);
				}else if(i == 2){
					return sendCode_new(info, true);
				}else if(i == 3){
					return true;
				}else{
					return false;
				}
				
			} else {
				bg1Subject.notifyObserverErrorMsg(4);
			}
		}else{
			// Without the new-protocol flag there is no cipher check and no readiness check, and
			// an unknown state falls through to false.
			int state = sendBottleIdAndVer(bottleId, bg1Version);
			if(state == 1){
				return sendCode_new(info, false);
			}else if(state == 2){
				return sendCode_new(info, true);
			}else if(state == 3){
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * @param info
	 * @param type
	 * @return
	 */
	public boolean sendCode_new(String info, boolean type) {
		// type true sends three chunks under command bytes 0x22..0x20; false sends seven under
		// 0x66..0x60. Each chunk waits 100 ms first. The first missing reply returns false, and
		// the chunks already sent stay sent.
		byte bs[];
		
		// Rebuilding here also updates bottleId from info, which later result records use.
		buildFrame(info);
		
		if (type){
			
			SystemClock.sleep(100);
			// The leading byte 0x50 takes the place of frameBuffer[0]. Bytes 13..27 are not sent
			// in this three-chunk form.
			byte[] code1 = {0x50, frameBuffer[1], frameBuffer[2], frameBuffer[3], frameBuffer[4], frameBuffer[5], frameBuffer[6], 
					frameBuffer[7], frameBuffer[8], frameBuffer[9], frameBuffer[10], frameBuffer[11], frameBuffer[12], frameBuffer[28], frameBuffer[29]};
			// 发送消息体，接收返回值
			if ((bs = this.newLink.sendCommand((byte) 0x22, code1, 0x34)) == null) {
				return false;
			}
			
			SystemClock.sleep(100);
			byte[] code2 = {frameBuffer[30], frameBuffer[31], frameBuffer[32], frameBuffer[33], frameBuffer[106],
					frameBuffer[107], frameBuffer[108], frameBuffer[109], frameBuffer[110], frameBuffer[111], frameBuffer[112], frameBuffer[113],
					frameBuffer[114], frameBuffer[115], frameBuffer[122]};
			// 发送消息体，接收返回值
			if ((bs = this.newLink.sendCommand((byte) 0x21, code2, 0x33)) == null) {
				return false;
			}
			
			SystemClock.sleep(100);
			byte[] code3 = {frameBuffer[123]};
			// 发送消息体，接收返回值
			if ((bs = this.newLink.sendCommand((byte) 0x20, code3, 0x32)) == null) {
				return false;
			}
			
			return true;
		}
		
		SystemClock.sleep(100);
		// The leading byte 0x25 marks the long form. Frame bytes 1..12, 28..33, 36..99, 106..115
		// and the CRC at 122..123 are sent, in that order, across the seven chunks.
		byte[] code1 = {0x25, frameBuffer[1], frameBuffer[2], frameBuffer[3], frameBuffer[4], frameBuffer[5], frameBuffer[6], 
				frameBuffer[7], frameBuffer[8], frameBuffer[9], frameBuffer[10], frameBuffer[11], frameBuffer[12], frameBuffer[28], frameBuffer[29]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x66, code1, 0x42)) == null) {
			return false;
		}
		
		SystemClock.sleep(100);
		byte[] code2 = {frameBuffer[30], frameBuffer[31], frameBuffer[32], frameBuffer[33], frameBuffer[36],
				frameBuffer[37], frameBuffer[38], frameBuffer[39], frameBuffer[40], frameBuffer[41], frameBuffer[42], frameBuffer[43], frameBuffer[44],
				frameBuffer[45], frameBuffer[46]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x65, code2, 0x41)) == null) {
			return false;
		}
		
		SystemClock.sleep(100);
		byte[] code3 = {frameBuffer[47], frameBuffer[48], frameBuffer[49], frameBuffer[50], frameBuffer[51],
				frameBuffer[52], frameBuffer[53], frameBuffer[54], frameBuffer[55], frameBuffer[56], frameBuffer[57], frameBuffer[58],
				frameBuffer[59], frameBuffer[60], frameBuffer[61]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x64, code3, 0x40)) == null) {
			return false;
		}
		
		SystemClock.sleep(100);
		byte[] code4 = {frameBuffer[62], frameBuffer[63], frameBuffer[64], frameBuffer[65], frameBuffer[66],
				frameBuffer[67], frameBuffer[68], frameBuffer[69], frameBuffer[70], frameBuffer[71], frameBuffer[72], frameBuffer[73], frameBuffer[74],
				frameBuffer[75], frameBuffer[76]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x63, code4, 0x3F)) == null) {
			return false;
		}
		
		SystemClock.sleep(100);
		byte[] code5 = {frameBuffer[77], frameBuffer[78], frameBuffer[79], frameBuffer[80], frameBuffer[81],
				frameBuffer[82], frameBuffer[83], frameBuffer[84], frameBuffer[85], frameBuffer[86], frameBuffer[87], frameBuffer[88],
				frameBuffer[89], frameBuffer[90], frameBuffer[91]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x62, code5, 0x3E)) == null) {
			return false;
		}
		
		SystemClock.sleep(100);
		byte[] code6 = {frameBuffer[92], frameBuffer[93], frameBuffer[94], frameBuffer[95], frameBuffer[96],
				frameBuffer[97], frameBuffer[98], frameBuffer[99], frameBuffer[106], frameBuffer[107], frameBuffer[108], frameBuffer[109],
				frameBuffer[110], frameBuffer[111], frameBuffer[112]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x61, code6, 0x3D)) == null) {
			return false;
		}
		
		SystemClock.sleep(100);
		byte[] code7 = {frameBuffer[113], frameBuffer[114], frameBuffer[115], frameBuffer[122], frameBuffer[123]};
		// 发送消息体，接收返回值
		if ((bs = this.newLink.sendCommand((byte) 0x60, code7, 0x3C)) == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @param bottleId
	 * @param bg1Version
	 * @return int 无应答：0，其余为设备应答：1、2、3
	 */
	public int sendBottleIdAndVer(int bottleId,int bg1Version) {
		
		// The payload is 0x53, then bottleId in big-endian order, then the version as one byte;
		// for example bottleId 0x01020304 becomes 01 02 03 04.
		byte[] DataDid = new byte[6];
		DataDid[0] = (byte) 0x53;
		DataDid[1] = (byte) (bottleId >> 24 & 0xFF);
		DataDid[2] = (byte) (bottleId >> 16 & 0xFF);
		DataDid[3] = (byte) (bottleId >> 8 & 0xFF);
		DataDid[4] = (byte) (bottleId & 0xFF);
		DataDid[5] = (byte) bg1Version;

		byte[] decodedData = newLink.sendCommand((byte) 0x00, DataDid, 3);
		if (decodedData == null) {
			return 0;
		} else {
			int state = 0;
			// A reply starting with any other byte returns 0, the same value as no reply.
			if (decodedData[0] == (byte) 0x54) {
				state = 1;
			} else if (decodedData[0] == (byte) 0x55) {
				state = 2;
			} else if (decodedData[0] == (byte) 0x56) {
				state = 3;
			}
			return state;
		}
	}
	
	/**
	 * Returns the last eight characters of the AppInfo ID, which needs the context set by connect.
	 * An ID shorter than eight characters throws StringIndexOutOfBoundsException.
	 */
	public String getAppID(){
		AppInfo appInfo = new AppInfo(context);
		String deviceId = appInfo.getId();
		
		String userId = deviceId.substring(deviceId.length()-8, deviceId.length());
		return userId;
	}
	
	/**
	 * Drops the first and last byte and decodes the rest with the platform charset; the reply must
	 * hold at least two bytes.
	 */
	private static String decodeAscii(byte[] returnData) {
		byte[] deviceIdBytes = new byte[returnData.length - 2];
		for (int i = 1; i < (returnData.length - 1); i++) {
			deviceIdBytes[i - 1] = returnData[i];
		}
		return new String(deviceIdBytes);
	}

	/**
	 * 密码验证
	 * @return
	 */
	private boolean verifyCipher() {
		byte[] randomBuffer = new byte[16];
		byte[] returnBuffer1 = new byte[16];
		byte[] returnBuffer2 = new byte[16];
		byte[] returnDataFC;
		byte[] returnDataFD;
		byte[] returnDataF9;
		byte[] KParameter = new byte[16];

		byte[] midKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

		// 产生随机数
		new SecureRandom().nextBytes(randomBuffer);
		// 负数取反
		for (int i = 0; i < 16; i++) {
			// Negating makes most negative bytes positive. -128 stays -128, since 128 does not fit
			// in a byte.
			if (randomBuffer[i] < 0) {
				randomBuffer[i] = (byte) (0 - randomBuffer[i]);
			}
		}
		byte[] userIdBytes = new byte[18];
		userIdBytes[0] = (byte) 0xA2;
		userIdBytes[1] = (byte) 0xFA;
		int i2;
		for (i2 = 0; i2 < randomBuffer.length; i2++) {
			userIdBytes[i2 + 2] = randomBuffer[i2];
		}
		// The random block goes out after the header bytes 0xA2 0xFA. The two following reads use
		// 0xFB under different command bytes, and each returns one 16-byte block.
		returnDataFC = this.oldLink.sendCommand((byte) 0xA0, userIdBytes, 43);
		if (returnDataFC == null) {
			return false;
		}
		returnDataFD = this.oldLink.sendCommand((byte) 0xA2, new byte[]{(byte) 0xA2, (byte) 0xFB}, 42);
		if (returnDataFD == null) {
			return false;
		}
		returnDataF9 = this.oldLink.sendCommand((byte) 0xA1, new byte[]{(byte) 0xA2, (byte) 0xFB}, 41);
		if (returnDataF9 == null) {
			return false;
		}

		// Bytes 1..16 of each reply are used, so each reply must hold at least 17 bytes.
		for (i2 = 0; i2 < 16; i2++) {
			KParameter[i2] = returnDataFC[i2 + 1];
			returnBuffer1[i2] = returnDataFD[i2 + 1];
			returnBuffer2[i2] = returnDataF9[i2 + 1];
		}

		// swapWords16 reverses each 4-byte group before the cipher call, and again on the result
		// where the output is compared or sent.
		byte[] key = CipherUtil.xxteaEncrypt(swapWords16(KParameter), midKey);
		byte[] returnDataF9B = swapWords16(CipherUtil.xxteaEncrypt(swapWords16(returnBuffer1), key));

		// Hex strings are compared, so the check is byte-for-byte over all 16 bytes.
		if (toHex(returnDataF9B, 16).equals(toHex(randomBuffer, 16))) {

			byte[] returnDataFDB = swapWords16(CipherUtil.xxteaEncrypt(
					swapWords16(returnBuffer2), key));

			userIdBytes = new byte[18];
			userIdBytes[0] = (byte) 0xA2;
			userIdBytes[1] = (byte) 0xFC;
			for (i2 = 0; i2 < returnDataFDB.length; i2++) {
				userIdBytes[i2 + 2] = returnDataFDB[i2];
			}

			returnDataFC = this.oldLink.sendCommand((byte) 0xA0, userIdBytes, 40);
			if (returnDataFC == null) {
				return false;
			}
			if (returnDataFC[0] == (byte) 0xFD) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * @Description 密码验证 新协议
	 * @return
	 */
	public boolean identification_new() {
		byte[] userTempBuffer = new byte[8];
		byte[] returnDataFC;
		byte[] returnDataFD;
		byte[] KParameter = null;
		byte[] returnDataF9 = new byte[8];
		byte[] returnBuffer2 = new byte[8];

		byte[] cipherData = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00 };

		// 产生随机数
		new SecureRandom().nextBytes(userTempBuffer);

		// 负数取反
		for (int i = 0; i < 8; i++) {
			if (userTempBuffer[i] < 0) {
				userTempBuffer[i] = (byte) (0 - userTempBuffer[i]);
			}
		}

		byte[] userIdBytes = new byte[9];
		userIdBytes[0] = (byte) 0xFA;
		int i2;
		for (i2 = 0; i2 < userTempBuffer.length; i2++) {
			userIdBytes[i2 + 1] = userTempBuffer[i2];
		}

		returnDataFC = newLink.sendCommand((byte) 0x00, userIdBytes, 42);
		if (returnDataFC == null) {
			return false;
		}

		returnDataFD = newLink
				.sendCommand((byte) 0xA1, new byte[] { (byte) 0xFB }, 41);
		if (returnDataFD == null) {
			return false;
		}
		
		KParameter = new byte[8];
		
		// The FC reply gives K from bytes 1..8 and check bytes 0..5 from bytes 9..14. The FD reply
		// gives check bytes 6 and 7 from its bytes 0 and 1, and returnBuffer2 from bytes 2..9. For
		// example, when i2 is 6, returnDataF9[6] comes from returnDataFD[0].
		for (i2 = 0; i2 < 8; i2++) {
			KParameter[i2] = returnDataFC[i2 + 1];
			if (i2 < 6) {
				returnDataF9[i2] = returnDataFC[i2 + 8 + 1];
			} else {
				returnDataF9[i2] = returnDataFD[i2 - 6];
			}
			returnBuffer2[i2] = returnDataFD[i2 + 2];
		}
		
		byte[] midKey = CipherUtil.xxteaEncrypt(swapWords8(KParameter), cipherData);
		
		byte[] initialKey = new byte[16];
		// Only the first eight output bytes become the key, and the other eight key bytes stay
		// zero.
		System.arraycopy(midKey, 0, initialKey, 0, 8);

		// 校验
		byte[] returnDataFB = CipherUtil
				.xxteaEncrypt(swapWords8(returnDataF9), initialKey);
		returnDataFB = swapWords8(returnDataFB);
		// The check covers all eight bytes of the random challenge, which are compared through
		// their hex strings.
		if (toHex(returnDataFB, 8).equals(toHex(userTempBuffer, 8))) {
			byte[] returnFCBuffer = CipherUtil
					.xxteaEncrypt(swapWords8(returnBuffer2), initialKey);
			
			returnFCBuffer = swapWords8(returnFCBuffer);
			
			userIdBytes = new byte[9];
			userIdBytes[0] = (byte) 0xFC;
			for (i2 = 0; i2 < returnFCBuffer.length; i2++) {
				userIdBytes[i2 + 1] = returnFCBuffer[i2];
			}

			returnDataFC = newLink.sendCommand((byte) 0xA0, userIdBytes, 40);

			if (returnDataFC == null) {
				return false;
			}
			if (returnDataFC[0] == (byte) 0xFD) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}
	
	/**
	 * Reverses the byte order inside each of four 4-byte groups, so 00 01 02 03 becomes 03 02 01
	 * 00. The input must hold at least 16 bytes.
	 */
	private static byte[] swapWords16(byte[] inputData) {
		byte[] swappedData = new byte[16];
		for (int i = 0; i < 4; i++) {
			swappedData[i] = inputData[3 - i];
			swappedData[i + 4] = inputData[7 - i];
			swappedData[i + 8] = inputData[11 - i];
			swappedData[i + 12] = inputData[15 - i];
		}
		return swappedData;
	}
	
	/**
	 * Same reversal over two 4-byte groups; the input must hold at least 8 bytes.
	 */
	private static byte[] swapWords8(byte[] inputData) {
		byte[] swappedData = new byte[8];
		for (int i = 0; i < 4; i++) {
			swappedData[i] = inputData[3 - i];
			swappedData[i + 4] = inputData[7 - i];
		}
		return swappedData;
	}
	
	/**
	 * Fixed hex blocks read by buildFrame: entry 1 supplies frame bytes 13..29, entry 2 supplies
	 * bytes 34..105, and the first byte of entry 3 goes to byte 116. Entries 0 and 4 are not read
	 * in this class.
	 */
	public String[] bloodStr = {
					"01", 
					"030168003C003C01F4025814015E3200A0",
					"032000320046005A006E0082009600AA00B400E60104011801400168017C0190019A04C604A8048B04700456043E0428041D03E803E803E803B303A3039D0399039810273D464E6F",
					"03",
					"0001"
					};
	/**
	 * info must be uppercase hex of at least 28 bytes, since index 0x1b is read. The frame mixes
	 * bytes copied from info, scaled timing values, fixed blocks and constants, and ends with a
	 * 16-bit CRC over bytes 0..121 followed by two trailing bytes.
	 */
	private void buildFrame(String info) {
		frameBuffer = new byte[126];
		byte[] encodeBytes = hexToBytes(info);
		// Bytes 26 and 27 form the high half and bytes 24 and 25 the low half; for example 00 01
		// and 02 03 give 0x00010203, which is 66051.
		bottleId = (encodeBytes[0x1a] & 0xff) * 0x1000000 + (encodeBytes[0x1b] & 0xff) * 0x10000 + (encodeBytes[0x18] & 0xff) * 0x100 + (encodeBytes[0x19] & 0xff);
		frameBuffer[0] = encodeBytes[0];
		frameBuffer[1] = encodeBytes[1];
		frameBuffer[2] = encodeBytes[2];
		frameBuffer[3] = encodeBytes[3];
		frameBuffer[4] = encodeBytes[4];
		frameBuffer[5] = encodeBytes[5];
		frameBuffer[6] = 1;
		
		// Each scaled value is the byte times 5, stored big-endian in two bytes; for example 200
		// gives 1000, which is 03 E8. The largest input, 255, gives 1275, which still fits.
		int i6 = (int)((encodeBytes[6] & 0xff)*0.1d*1000.0/20);
		
		frameBuffer[7] = (byte) ((i6 & 0xff00) >> 8);
		frameBuffer[8] = (byte) (i6 & 0xff);
		
		i6 = (int)((encodeBytes[7] & 0xff)*0.1d*1000.0/20);
		frameBuffer[9] = (byte) ((i6 & 0xff00) >> 8);	
		frameBuffer[10] = (byte) (i6 & 0xff);
		
		i6 = (int)((encodeBytes[8] & 0xff)*0.1d*1000.0/20);
		frameBuffer[11] = (byte) ((i6 & 0xff00) >> 8);	
		frameBuffer[12] = (byte) (i6 & 0xff);
		
		byte[] msg2Byte = hexToBytes(bloodStr[1]);
		for (int i = 13; i < 30; i++) {
			frameBuffer[i] = msg2Byte[i - 13];
		}
		
		i6 = (int)((encodeBytes[9] & 0xff)*0.1d*1000.0/20);
		frameBuffer[30] = (byte) ((i6 & 0xff00) >> 8);
		frameBuffer[31] = (byte) (i6 & 0xff);
		
		frameBuffer[32] = encodeBytes[10];
		frameBuffer[33] = encodeBytes[11];
		byte[] msg3Byte = hexToBytes(bloodStr[2]);
		for (int i = 34; i < 106; i++) {
			frameBuffer[i] = msg3Byte[i - 34];
		}

		frameBuffer[106] = encodeBytes[12];
		frameBuffer[107] = encodeBytes[13];
		frameBuffer[108] = encodeBytes[14];
		frameBuffer[109] = encodeBytes[15];
		frameBuffer[110] = encodeBytes[16];
		frameBuffer[111] = encodeBytes[17];
		frameBuffer[112] = encodeBytes[18];
		frameBuffer[113] = encodeBytes[19];
		frameBuffer[114] = encodeBytes[20];
		frameBuffer[115] = encodeBytes[21];
		
		// Bytes 116..121 are mostly fixed, and only byte 118 is taken from info, from index 23.
		frameBuffer[116] = hexToBytes(bloodStr[3])[0];
		frameBuffer[117] = 25;
		frameBuffer[118] = encodeBytes[23];
		frameBuffer[119] = 11;
		frameBuffer[120] = 7;
		frameBuffer[121] = 1;
		// The CRC covers the first 122 bytes as unsigned values. Only its low 16 bits are kept,
		// high byte first, at 122 and 123.
		CrcCalculator calculator = new CrcCalculator(toUnsignedInts(frameBuffer, 122));
		int result = calculator.calculate();
		frameBuffer[122] = (byte) ((result & 0xff00) >> 8);
		frameBuffer[123] = (byte) (result & 0xff);
		frameBuffer[124] = 0;
		frameBuffer[125] = 1;
	}
	
	/**
	 * Reads two characters per byte and ignores an odd trailing character. Any character outside
	 * 0-9 and A-F maps to -1, and ORing with -1 turns the whole byte into 0xFF, so lowercase hex
	 * does not decode. For example "3C" gives 3 << 4 | 12 = 60.
	 */
	private byte[] hexToBytes(String str) {
		int bytelen = str.length() / 2;
		byte[] bytes = new byte[bytelen];
		char[] chars = str.toCharArray();
		for (int i = 0; i < bytelen; i++) {
			bytes[i] = (byte) (hexCharToNibble(chars[i * 2]) << 4 | hexCharToNibble(chars[i * 2 + 1]));
		}
		return bytes;
	}
	
	private static byte hexCharToNibble(char symbol) {
		return (byte) "0123456789ABCDEF".indexOf(symbol);
	}
	
	/**
	 * Widens the first pLen bytes to values from 0 to 255; for example byte -1 becomes 255.
	 */
	private static int[] toUnsignedInts(byte[] pByte, int pLen) {
		int[] arrInt = new int[pLen];
		for (int i = 0; i < pLen; i++) {
			arrInt[i] = pByte[i];
			if (arrInt[i] < 0)
				arrInt[i] += 256;
		}
		return arrInt;
	}
	/**
	 * Old-link counterpart of sendCode_new. bgt true sends two chunks under 0x11 and 0x10; false
	 * sends six under 0x55..0x50. Each payload starts with 0xA2 and a form byte. Chunks go out
	 * back to back with no sleep, and the first missing reply returns false.
	 */
	private boolean sendFrame(String info, boolean bgt) {
		buildFrame(info);

		byte returnDataOK[];
		if (bgt) {
			byte[] code1 = {(byte) 0xA2, 0x50, frameBuffer[1], frameBuffer[2], frameBuffer[3], frameBuffer[4], frameBuffer[5], frameBuffer[6], 
					frameBuffer[7], frameBuffer[8], frameBuffer[9], frameBuffer[10], frameBuffer[11], frameBuffer[12], frameBuffer[28], frameBuffer[29], frameBuffer[30]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x11, code1, 0x33)) == null) {
				return false;
			}
			
			byte[] code2 = {(byte) 0xA2, 0x50, frameBuffer[31], frameBuffer[32], frameBuffer[33], frameBuffer[106], frameBuffer[107], frameBuffer[108],
					frameBuffer[109], frameBuffer[110], frameBuffer[111], frameBuffer[112], frameBuffer[113], frameBuffer[114], frameBuffer[115], frameBuffer[122], frameBuffer[123]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x10, code2, 0x32)) == null) {
				return false;
			}
			
			return true;
			
		} else {
			
			// On devices whose model string contains this text, the link's timeout is reset before
			// the long transfer.
			if (android.os.Build.MODEL.contains("HTC") == true) {
				this.oldLink.resetTimeout();
			}

			byte[] code1 = {(byte) 0xA2, 0x25, frameBuffer[1], frameBuffer[2], frameBuffer[3], frameBuffer[4], frameBuffer[5], frameBuffer[6], 
					frameBuffer[7], frameBuffer[8], frameBuffer[9], frameBuffer[10], frameBuffer[11], frameBuffer[12], frameBuffer[28], frameBuffer[29], frameBuffer[30]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x55, code1, 0x41)) == null) {
				return false;
			}
			
			byte[] code2 = {(byte) 0xA2, 0x25, frameBuffer[31], frameBuffer[32], frameBuffer[33], frameBuffer[106], frameBuffer[107], frameBuffer[108],
					frameBuffer[109], frameBuffer[110], frameBuffer[111], frameBuffer[112], frameBuffer[113], frameBuffer[114], frameBuffer[115], frameBuffer[122], frameBuffer[123]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x54, code2, 0x40)) == null) {
				return false;
			}
			
			byte[] code3 = {(byte) 0xA2, 0x25, frameBuffer[36], frameBuffer[37], frameBuffer[38], frameBuffer[39], frameBuffer[40], frameBuffer[41], 
					frameBuffer[42], frameBuffer[43], frameBuffer[44], frameBuffer[45], frameBuffer[46], frameBuffer[47], frameBuffer[48], frameBuffer[49], frameBuffer[50], frameBuffer[51]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x53, code3, 0x3F)) == null) {
				return false;
			}
			
			byte[] code4 = {(byte) 0xA2, 0x25, frameBuffer[52], frameBuffer[53], frameBuffer[54], frameBuffer[55], frameBuffer[56], frameBuffer[57], 
					frameBuffer[58], frameBuffer[59], frameBuffer[60], frameBuffer[61], frameBuffer[62], frameBuffer[63], frameBuffer[64], frameBuffer[65], frameBuffer[66], frameBuffer[67]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x52, code4, 0x3E)) == null) {
				return false;
			}
			
			byte[] code5 = {(byte) 0xA2, 0x25, frameBuffer[68], frameBuffer[69], frameBuffer[70], frameBuffer[71], frameBuffer[72], frameBuffer[73],
					frameBuffer[74], frameBuffer[75], frameBuffer[76], frameBuffer[77], frameBuffer[78], frameBuffer[79], frameBuffer[80], frameBuffer[81], frameBuffer[82], frameBuffer[83]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x51, code5, 0x3D)) == null) {
				return false;
			}
			
			byte[] code6 = {(byte) 0xA2, 0x25, frameBuffer[84], frameBuffer[85], frameBuffer[86], frameBuffer[87], frameBuffer[88], frameBuffer[89], 
					frameBuffer[90], frameBuffer[91], frameBuffer[92], frameBuffer[93], frameBuffer[94], frameBuffer[95], frameBuffer[96], frameBuffer[97], frameBuffer[98], frameBuffer[99]};
			// 发送消息体，接收返回值
			if ((returnDataOK = this.oldLink.sendCommand((byte) 0x50, code6, 0x3C)) == null) {
				return false;
			}
			
			return true;
		}
	}

	@Override
	public void msgByte(byte[] msgByte) {
		// Only lengths 3, 5 and 7 go to dispatchNewFrame, and length 10 goes to dispatchOldFrame. All
		// other lengths are dropped.
		if (msgByte.length == 3) {
			dispatchNewFrame(msgByte);
		}

		if (msgByte.length == 5) {
			dispatchNewFrame(msgByte);
		}

		if (msgByte.length == 7) {
			dispatchNewFrame(msgByte);
		}
		
		if(msgByte.length == 10){
			dispatchOldFrame(msgByte);
		}
	}

	/**
	 * Decoder errors are ignored.
	 */
	public void msgErr() {
	}

	/**
	 * A 3-byte ready frame clears notReady. A 5-byte frame is an error with its code in byte 4.
	 * For a 7-byte frame, the event code in byte 3 picks a worker thread to start and the observer
	 * call to make.
	 */
	private void dispatchNewFrame(byte[] frame) {
		if (frame == null) {
			return;
		}

		if (frame.length == 3 && frame[0] == (byte) 0xA2 && frame[1] == (byte) 0x01 && frame[2] == (byte) 0xA3) {
			notReady = false;
			bg1Subject.notifyObserverDeviceReady();
		}

		if (frame.length == 5) {
			switch (frame[3]) {
			case 0x2C: {
				new ErrorThread(this).start();
				// 错误
				bg1Subject.notifyObserverErrorMsg(frame[4]);
			}
				break;
			default:
				break;
			}
		}

		if (frame.length == 7) {
			switch (frame[3]) {
			case 0x33: {
				new StripInThread(this).start();
				// 试纸插入
				bg1Subject.notifyObserverStripIn();
			}
				break;
			case 0x34: {
				new BloodThread(this).start();
				// 获取血液
				bg1Subject.notifyObserverGetBlood();
			}
				break;
			case 0x36: {
				new ResultThread(this).start();
				// A repeat of the last result frame (its ack was lost) is acked again, but not stored
				// or reported twice.
				if (Arrays.equals(frame, lastResultFrame))
					break;
				// Keeps the array itself, so a later frame with equal bytes counts as a repeat.
				lastResultFrame = frame;
				// 显示测量结果
				int result = (frame[4] & 0xff) * 0x100 + (frame[5] & 0xff);
				BgResultRecord record = buildResult(clientKey, result);
				// The row needs the context that connect() sets.
				if (context != null) {
					BgDatabaseHelper helper = new BgDatabaseHelper(context);
					helper.insertRecord("TB_BGResult", record);

					BgResultUploader uploader = new BgResultUploader(context, clientKey);
					uploader.upload();
				}
				
				// The record is stored before this range check, so out-of-range values are saved
				// and then reported as error 1.
				if (result >= 20 && result <= 600) {
					bg1Subject.notifyObserverResult(result);
				} else {
					// 测试错误
					bg1Subject.notifyObserverErrorMsg(1); 
				}

				// A power-off worker starts after every new result.
				new PowerOffThread(this).start();
				
			}
				break;
			case 0x52: {
				new StripOutThread(this).start();
				// 试纸拔出
				bg1Subject.notifyObserverStripOut();
			}
				break;
			case 0x3B: {
				new ReadyThread(this).start();
				// 设备关闭
				bg1Subject.notifyObserverPowerOff();
			}
				break;
			case 0x59: {
				new StatusThread(this).start();
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Set both by buildFrame and by getBottleInfoByErWeiMa, and saved in each result record as
	 * text.
	 */
	private int bottleId = 0;
	
	/**
	 * msgByte passes only 10-byte frames here, so the length test passes only when byte 1 is 7.
	 * The event code sits at byte 5, and the result value sits at bytes 6 and 7.
	 */
	private void dispatchOldFrame(byte[] frame) {
		if (frame == null) {
			return;
		}
		if (frame[0] != (byte) 0xA0) {
			return;
		}
		if (frame.length != (frame[1] + 3)) {
			return;
		}
		
		if(frame[4] != (byte)0xA2){
			return;
		}
		
		
		switch (frame[5]) {
		case 0x33: {
			if (!stripInState) {
				// 试纸插入
				bg1Subject.notifyObserverStripIn();
				stripInState = true;
				getBloodState = false;
				resultState = false;
				stripOutState = false;
				errorState = false;
				powerOffState = false;

			}
		}
			break;
		case 0x34: {
			if (!getBloodState) {
				// 获取血液
				bg1Subject.notifyObserverGetBlood();
				getBloodState = true;
				stripInState = false;
				resultState = false;
				stripOutState = false;
				errorState = false;
				powerOffState = false;
			}
		}
			break;
		case 0x36: {
			if (!resultState) {
				// 显示测量结果
				int result = (frame[6] & 0xff) * 0x100 + (frame[7] & 0xff);
				BgResultRecord record = buildResult(clientKey, result);
				// The row needs the context that connect() sets.
				if (context != null) {
					BgDatabaseHelper helper = new BgDatabaseHelper(context);
					helper.insertRecord("TB_BGResult", record);

					BgResultUploader uploader = new BgResultUploader(context, clientKey);
					uploader.upload();
				}

				if(result >= 20 && result <= 600){
					bg1Subject.notifyObserverResult(result);
				}else{
					bg1Subject.notifyObserverErrorMsg(1);
				}
				resultState = true;
				stripInState = false;
				getBloodState = false;
				stripOutState = false;
				errorState = false;
				powerOffState = false;
			}
		}
			break;
		case 0x52: {
			if (!stripOutState) {
				// 试纸拔出
				bg1Subject.notifyObserverStripOut();
				stripOutState = true;
				stripInState = false;
				getBloodState = false;
				resultState = false;
				errorState = false;
				powerOffState = false;
			}
		}
			break;
		case 0x2C: {
			if (!errorState) {
				// 错误
				int error_code = 0;
				// Codes 0..10 pass through unchanged, and any other value is reported as 0.
				switch (frame[6] & 0xff) {
				case 0:
					error_code = 0;
					break;
				case 1:
					error_code = 1;
					break;
				case 2:
					error_code = 2;
					break;
				case 3:
					error_code = 3;
					break;
				case 4:
					error_code = 4;
					break;
				case 5:
					error_code = 5;
					break;
				case 6:
					error_code = 6;
					break;
				case 7:
					error_code = 7;
					break;
				case 8:
					error_code = 8;
					break;
				case 9:
					error_code = 9;
					break;	
				case 0x0A:
					error_code = 10;
					break;
				default:
					break;

				}				
				bg1Subject.notifyObserverErrorMsg(error_code);
				errorState = true;
				stripInState = false;
				getBloodState = false;
				resultState = false;
				stripOutState = false;
				powerOffState = false;
			}
		}
			break;
		case 0x3B: {
			if (!powerOffState) {
				// 设备关闭
				bg1Subject.notifyObserverPowerOff();
				powerOffState = true;
				errorState = false;
				stripInState = false;
				getBloodState = false;
				resultState = false;
				stripOutState = false;
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes two uppercase hex digits per byte for the first len bytes; for example 0x0A 0xFF
	 * gives "0AFF".
	 */
	private static String toHex(byte[] buffer, int len) {
		String hexString = "";
		for (int i = 0; i < len; i++) {
			String temp = Integer.toHexString(buffer[i] & 0xff);
			if (temp.length() == 1) {
				temp = '0' + temp;
			}
			hexString += temp.toUpperCase();
		}
		return hexString;
	}

	/**
	 * Read only by connect on the new-protocol path. dispatchNewFrame clears it when the ready
	 * frame arrives.
	 */
	private boolean notReady = false;

	/**
	 * The last 7-byte result frame, which dispatchNewFrame uses to spot a resend.
	 */
	private byte[] lastResultFrame;

	/**
	 * One timestamp from DateUtils serves as the change time, the creation time and part of the
	 * data ID. The measure time is the current time in seconds. Callers pass clientKey as userId.
	 */
	private BgResultRecord buildResult(String userId, int value) {
		long recordId = DateUtils.getTimestamp();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date(System.currentTimeMillis()));
		// The hour is taken from the formatted local time; for example a time part of 08:15:00
		// gives 8, which falls in period 1.
		int iHour = Integer.parseInt(date.split(" ")[1].split(":")[0]);
		
		BgResultRecord record = new BgResultRecord();
		record.setChangeType(1);
		record.setLastChangeTime(recordId);
		record.setDataId(DateUtils.makeDataId(deviceId, recordId, value));
		record.setCreateTime(recordId);
		record.setLatitude(0.0);
		record.setLongitude(0.0);
		record.setTimeZone(DateUtils.getTimeZone());
		
		record.setBgValue(value);

		record.setMedication(0);

		// Hours 4..9 give period 1, hours 10..15 give 3, hours 16..21 give 5, and hours 22..3 give
		// 7.
		if ((iHour >= 4) & (iHour < 7)) {
			record.setTimePeriod(1);
		} else if ((iHour >= 7) & (iHour < 10)) {
			record.setTimePeriod(1);
		} else if ((iHour >= 10) & (iHour < 13)) {
			record.setTimePeriod(3);
		} else if ((iHour >= 13) & (iHour < 16)) {
			record.setTimePeriod(3);
		} else if ((iHour >= 16) & (iHour < 19)) {
			record.setTimePeriod(5);
		} else if ((iHour >= 19) & (iHour < 22)) {
			record.setTimePeriod(5);
		} else {
			record.setTimePeriod(7);
		}

		record.setMeasureType(2);

		record.setOwnerFlag(1);
		record.setSourceFlag(1);

		record.setMeasureTime(System.currentTimeMillis() / 1000L);
		
		record.setNote("");
		record.setDeviceType("BG1");
		record.setDeviceId(deviceId);

		record.setUserFlag(1);
		record.setBottleId(bottleId + "");
		record.setUserId(userId);

		return record;
	}

	/**
	 * Must run before identify_new, since newLink is null until here. The decoder gets this object
	 * both as its listener and as an added listener.
	 */
	public void start_new() {
		tunnerThread = new TunnerThread(1);
		this.newLink = new NewLink(this.tunnerThread);
		this.tunnerThread.decoder.setListener(this);
		this.tunnerThread.decoder.addListener(this);
	}

	/**
	 * Must run before identify, which reads oldLink. Mode 0 selects the old protocol's decoder
	 * thread.
	 */
	public void start_old() {
		tunnerThread = new TunnerThread(0);
		this.oldLink = new OldLink(this.tunnerThread);
		this.tunnerThread.decoder.setListener(this);
		this.tunnerThread.decoder.addListener(this);
	}

	/**
	 * Closes and drops the decoder thread and stops whichever senders exist. The link objects stay
	 * assigned.
	 */
	public void cancel() {
		if (tunnerThread != null) {
			tunnerThread.close();
			tunnerThread = null;
		}
		if (newLink != null) {
			newLink.sender.stop();
		}
		if (oldLink != null) {
			oldLink.sender.stop();
		}
	}

	/**
	 * The decoded bottle code must be exactly 30 bytes, or "" is returned. bottleId uses the same
	 * byte order as buildFrame. The expiry comes from bytes 24 and 25: seven bits of year, four of
	 * month and five of day.
	 */
	public String getBottleInfoByErWeiMa(String hex){
		String strJson= "";
        byte[] byteBuffer = QrDecoder.decode(hex);
        if (byteBuffer == null || byteBuffer.length != 30) {
            return strJson;
        }
        bottleId = (byteBuffer[26] & 0xff) * 0x1000000 + (byteBuffer[27] & 0xff) * 0x10000
                + (byteBuffer[24] & 0xff) * 0x100 + (byteBuffer[25] & 0xff);
        // For example, byte 24 = 0x0A and byte 25 = 0x45 give year 5, month 0 * 8 + 2 = 2 and day
        // 5.
        int iYear = (byteBuffer[24] & 0xFE) >> 1;
        int iMonth = (byteBuffer[24] & 0x01) * 8 + ((byteBuffer[25] & 0xE0) >> 5);
        int iDate = (byteBuffer[25] & 0x1f);
        int stripNum = byteBuffer[22] & 0xff;
        // This one year, month and day combination forces a strip count of 10. Any other code is
        // capped at 25 strips.
        if (iYear == 0x000F && iMonth == 0x0001 && iDate == 0x000F) {// 年、日为15且月为1时，试纸数固定为10
        	stripNum = 10;
        } else {
	    	if (stripNum>25) {
	    		stripNum = 25;
	    	}
        }
        
        // The year is prefixed with "20", and month and day are padded to two digits.
        String TnurseWarnDate = "20" + iYear + "-" + (iMonth >= 10 ? iMonth : "0" + iMonth) + "-"
                + (iDate >= 10 ? iDate : "0" + iDate);
        
        strJson = JsonBuilder.buildJsonObject(
                "bottleInfo",
                new String[]{bottleId + "", TnurseWarnDate, stripNum + ""},
                new String[]{"bottleId", "overDate", "stripNum"});
        
        return strJson;
	}

	static void startAuthThread(BG1Control control, Context context, String clientId, String clientSecret) {
		new IdentifyThread(control, clientId, clientSecret, context).start();
	}

	/**
	 * Runs on the caller's thread and sets busy for the whole check. The AccountStore result
	 * becomes the message's what, the context becomes its obj, and the IDs and API name travel in
	 * the bundle to handler.
	 */
	static void authenticate(BG1Control control, Context context, String clientId, String clientSecret) {
		control.busy = true;
		String[] apiNames = {"OpenApiBG"};
		String key = control.clientKey;
		AccountStore client = new AccountStore();
		int result = client.checkAuthorization(control.context, apiNames, clientId, clientSecret, key);
		Message message = new Message();
		message.what = result;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", apiNames[0]);
		message.setData(bundle);
		control.handler.sendMessage(message);
		if (result != 33) {
			control.busy = false;
		}
	}

	static void saveClientKey(BG1Control control, String key) {
		new UserIdentifier(control.context, key).identify();
	}

	static void resetBusy(BG1Control control, boolean busy) {
		control.busy = false;
	}

	static void setBottleInserted(BG1Control control, boolean inserted) {
		control.bottleInserted = true;
	}
	
}
