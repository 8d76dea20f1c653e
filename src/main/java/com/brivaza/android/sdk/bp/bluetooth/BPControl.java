/*
 * Drives one BP5/BP7 over a socket owned by BluetoothReaderThread. Commands go out through
 * CommBluetoothForBP, which waits for replies from the reader's raw-data subject. Frames the
 * device pushes unasked reach msgByte through the byte subject. A session runs IdentifyDevice,
 * then start; msgByte acknowledges each frame on a short-lived thread, turns it into values for
 * controlSubject's observers and stores final results in SQLite before uploading them. stop closes
 * the socket, which ends the reader thread and leads to msgErr.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.abi.bluetooth.BpBluetoothComm;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.bp.data.BpRecord;
import com.brivaza.android.sdk.bp.data.BpRecordDatabase;
import com.brivaza.android.sdk.bp.data.BpRecordUploader;
import com.brivaza.android.sdk.bp.observer_bp.ByteObserver;
import com.brivaza.android.sdk.bp.observer_bp.Subject_BP;
import com.brivaza.android.sdk.util.DateUtils;

import java.security.SecureRandom;

/**
 * BP5/BP7 控制类: identifies the device, runs the licence check before a measurement, starts the
 * measurement and passes the device's frames on to the attached Interface_Observer_BP.
 */
public class BPControl implements ByteObserver {
	public Subject_BP controlSubject;
	public CommBluetoothForBP commBlueTooth;
	private BluetoothReaderThread readerThread;
	String userId;
	Context context;
	Handler uiHandler;
	/**
	 * Set true at the start of requestAuthorization and left true only when the result code is 33.
	 */
	boolean isRequesting;

	/**
	 * Must be built on a thread with a Looper: uiHandler uses the no-argument Handler constructor.
	 */
	public BPControl(String userId, Context context, BluetoothReaderThread thread) {
		this.isRequesting = false;
		this.uiHandler = new BPMessageHandler(this);
		this.userId = userId;
		this.context = context;
		this.readerThread = thread;
		this.commBlueTooth = new CommBluetoothForBP(thread);
		// Registers for frames the device pushes; the CommBluetoothForBP built just above
		// registers for raw replies, so both of the reader's subjects feed objects owned here.
		this.readerThread.byteSubject.observers.add(this);
		this.controlSubject = new Subject_BP();
	}

	/**
	 * 设备认证: sends A1 FA with a random R1, checks the device's answer with the key derived from
	 * its ID, then sends A1 FC with the decoded R2. True when the device answers FD.
	 */
	public boolean IdentifyDevice() {
		byte[] R1 = new byte[16];
		byte[] ID = new byte[16];
		byte[] R1s = new byte[16];
		byte[] R2s = new byte[16];

		// 16-byte device authentication key
		byte[] authKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0 };
		new SecureRandom().nextBytes(R1);
		// Negative bytes are negated, so the challenge keeps to 0..127; -128 negates back to
		// itself and stays -128.
		for (int i = 0; i < 16; i++) {
			if (R1[i] < 0) {
				R1[i] = ((byte) (0 - R1[i]));
			}
		}

		// Every 16-byte block passes through transposeBlock before it is sent or encoded, so R1 on
		// the wire differs from R1 as generated.
		byte[] temp = BpBluetoothComm.transposeBlock(R1);
		byte[] send = new byte[18];
		send[0] = (byte) 0xA1;
		send[1] = (byte) 0xFA;
		for (int i = 0; i < 16; i++) {
			send[i + 2] = temp[i];
		}

		byte[] reply = commBlueTooth.sendCommand(send);
		// The reply must hold at least 50 bytes: ID at 2..17, the echoed R1 at 18..33 and R2 at
		// 34..49.
		if (reply == null || reply.length < 50) {
			return false;
		}
		for (int i = 0; i < 16; i++) {
			ID[i] = reply[i + 2];
			R1s[i] = reply[i + 18];
			R2s[i] = reply[i + 34];
		}

		// 由ID生成密钥
		byte[] key = XxteaCodec.encrypt(BpBluetoothComm.transposeBlock(ID), authKey);
		byte[] R1st = XxteaCodec.encrypt(BpBluetoothComm.transposeBlock(R1s), key);
		// 比较自产的R1和设备返回的R1是否一致
		if (!BpBluetoothComm.matchesBlock(R1, R1st, 16)) {
			return false;
		}
		byte[] R2st = XxteaCodec.encrypt(BpBluetoothComm.transposeBlock(R2s), key);
		temp = BpBluetoothComm.transposeBlock(R2st);
		send = new byte[18];
		send[0] = (byte) 0xA1;
		send[1] = (byte) 0xFC;
		for (int i = 0; i < 16; i++) {
			send[i + 2] = temp[i];
		}
		reply = commBlueTooth.sendCommand(send);
		if (reply == null || reply.length < 2) {
			return false;
		}
		// FD 认证成功, FE 认证失败
		return reply[1] == (byte) 0xFD;
	}

	/**
	 * 开始测量: runs the licence check on its own thread; a pass sends the start command.
	 */
	public boolean start(Context context, String clientId, String clientSecret) {
		// Returns true at once, before any licence check or device reply; true only says that the
		// thread was started.
		new Thread(new ConnectIfIdleTask(this, context, clientId, clientSecret)).start();
		return true;
	}

	/**
	 * First-stage licence check. The status goes to uiHandler (BPMessageHandler) as msg.what.
	 */
	void requestAuthorization(Context context, String clientId, String clientSecret) {
		isRequesting = true;
		String apiName = "OpenApiBP";
		// The check uses the context given to the constructor; the context passed in here travels
		// to the handler in msg.obj.
		int resultCode = new AccountStore().checkAuthorization(this.context,
				new String[] { apiName }, clientId, clientSecret, userId);
		Message message = new Message();
		message.what = resultCode;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", apiName);
		message.setData(bundle);
		// The handler runs the message on its own Looper thread, so this method may run on a
		// worker thread.
		uiHandler.sendMessage(message);
		// 33 shows the authorization dialog; the request stays marked as running until its result
		if (resultCode != 33) {
			isRequesting = false;
		}
	}

	/**
	 * 登录及授权: shows the authorization dialog on its own thread.
	 */
	void authAndLogin(Context context, String clientId, String clientSecret) {
		new AuthInfoDialogThread(this, clientId, clientSecret, context).start();
	}

	/**
	 * 发送测量启动指令 A1 31 mode enable d1..d6. True when the device answered.
	 */
	boolean writeProtocol(byte mode, boolean enable, byte d1, byte d2, byte d3, byte d4,
			byte d5, byte d6) {
		// Example: mode 1, enable true and d1..d6 all zero give A1 31 01 55 00 00 00 00 00 00;
		// true means a checksummed reply came back, whatever its content.
		byte[] command = { (byte) 0xA1, 0x31, mode, (byte) (enable ? 0x55 : 0x00),
				d1, d2, d3, d4, d5, d6 };
		return commBlueTooth.sendCommand(command) != null;
	}

	/**
	 * Frames [A0, len, flag, seq, A1, cmd, data..., sum] pushed by the device during a measurement.
	 */
	@Override
	public void msgByte(byte[] b) {
		// The reader thread passes malformed frames as null.
		if (b == null) {
			return;
		}
		// Cases 0x30, 0x3A, 0x3C, 0x3D and 0x3E send an acknowledgement only when flag is 0; cases
		// 0x32, 0x36 and 0x38 always send one.
		byte flag = b[2];
		byte seq = b[3];
		switch (b[5]) {
		case 0x30: // 正在归零
			if (flag == 0) {
				new ZeroingAckThread(this, seq).start();
			}
			// Bit 0 of b[6] set means zeroing has finished, so a 0x30 frame can report either
			// state.
			if ((b[6] & 0x1) == 1) {
				controlSubject.notifyObserverZoreOver();
			} else {
				controlSubject.notifyObserverZoreIng();
			}
			break;
		case 0x32: // 归零成功
			new ZeroOverAckThread(this, seq).start();
			controlSubject.notifyObserverZoreOver();
			break;
		case 0x36: { // 最终结果 SYS-DIA DIA PULSE LEVEL
			new ResultAckThread(this, seq).start();
			int[] measureResult = new int[4];
			measureResult[0] = b[6] & 0xFF;
			measureResult[1] = b[7] & 0xFF;
			measureResult[2] = b[8] & 0xFF;
			measureResult[3] = b[9] & 0xFF;
			// b[6] holds systolic minus diastolic: b[6] = 40 and b[7] = 80 give sys 120 and dia
			// 80, while observers still receive the four raw values.
			int sys = measureResult[0] + measureResult[1];
			int dia = measureResult[1];
			int pulse = measureResult[2];
			// A new helper opens the database on this thread for every result, and the upload
			// starts right after the insert.
			BpRecordDatabase database = new BpRecordDatabase(context);
			database.insert("TB_BPMeasureResult", buildRecord(sys, dia, pulse));
			new BpRecordUploader(context, userId).upload(userId);
			controlSubject.notifyObserverResult(measureResult);
			break;
		}
		case 0x38: // 发生错误
			new ErrorAckThread(this, seq).start();
			controlSubject.notifyObserverErrorMsg(b[6] & 0xFF);
			break;
		case 0x3A: // 测量前检查角度
			if (flag == 0) {
				new AngleAckThread(this, seq).start();
			}
			// A b[7] below 90 reports the angle in b[6], a value above 90 reports 0, and exactly
			// 90 reports nothing.
			if ((b[7] & 0xFF) < 90) {
				controlSubject.notifyObserverAngle(b[6] & 0xFF);
			} else if ((b[7] & 0xFF) > 90) {
				controlSubject.notifyObserverAngle(0);
			}
			break;
		case 0x3C: // 无心跳
			if (flag == 0) {
				new NoHeartBeatAckThread(this, seq).start();
			}
			notifyMeasure(b, false);
			break;
		case 0x3D: // 有心跳
			if (flag == 0) {
				new HeartBeatAckThread(this, seq).start();
			}
			notifyMeasure(b, true);
			break;
		case 0x3E: // 实时压力
			if (flag == 0) {
				new PressureAckThread(this, seq).start();
			}
			// Raw pressure is b[6]*256 + b[7], scaled by 300/4096 with rounding: raw 1000 gives
			// (300000 + 150) >> 12 = 73. Because + binds before >>, this matches the / 4096 in
			// notifyMeasure.
			controlSubject.notifyObserverPressure(((b[6] & 0xFF) * 256 + (b[7] & 0xFF)) * 300 + 150 >> 12);
			break;
		default:
			break;
		}
	}

	// 压力在 b[6..7], 波形从 b[8] 起 (末尾 5 字节除外), 最多 8 个
	private void notifyMeasure(byte[] b, boolean heartBeat) {
		int pressure = (((b[6] & 0xFF) * 256 + (b[7] & 0xFF)) * 300 + 150) / 4096;
		int[] measureData = new int[8];
		// Copies from b[8] up to the sixth-last byte, at most 8 values; a short frame leaves the
		// remaining slots at 0, so a 15-byte frame fills only slots 0 and 1.
		for (int i = 8, len = 0; i < b.length - 5 && len < measureData.length; i++) {
			measureData[len++] = b[i] & 0xFF;
		}
		controlSubject.notifyObserverMeasure(pressure, measureData, heartBeat);
	}

	private BpRecord buildRecord(int sys, int dia, int pulse) {
		long now = DateUtils.getTimestamp();
		// readerThread.device and its name must be non-null; the colon-free MAC also serves as
		// code, address and device ID.
		String address = readerThread.device.getAddress().replace(":", "");
		String deviceName = readerThread.device.getName();

		BpRecord record = new BpRecord();
		record.setSource(1);
		record.setMeasureTime(now);
		record.setUpdateTime(now);
		record.setRecordId(DateUtils.makeDataId(address, now, pulse));
		record.setLatitude(0.0);
		record.setLongitude(0.0);
		record.setZone(DateUtils.getTimeZone());
		record.setStatus(1);
		record.setSys(sys);
		record.setPulse(pulse);
		record.setDia(dia);
		record.setUploadFlag(0);
		record.setDeleted(0);
		record.setSyncTime(now);
		record.setRemark("");
		record.setCreateTime(now);
		// Any name containing BP7 is stored as Bp7; every other name, BP5 or not, is stored as
		// Bp5.
		record.setDeviceType(deviceName.contains("BP7") ? "Bp7" : "Bp5");
		record.setCode(address);
		record.setNote("");
		record.setOwner(userId);
		record.setSync(1);
		record.setValid(1);
		record.setSerial("");
		record.setAddress(address);
		record.setDeviceId(address);
		record.setDeviceName(deviceName);
		record.setState(0);
		return record;
	}

	/**
	 * The reader thread ended (socket closed or lost).
	 */
	@Override
	public void msgErr() {
		controlSubject.notifyObserverPowerOff();
	}

	/**
	 * 断开: closing the socket ends the reader thread.
	 */
	public void stop() {
		readerThread.close();
	}
}
