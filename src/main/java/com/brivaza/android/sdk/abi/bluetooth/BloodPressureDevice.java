/*
 * Drives a Bluetooth blood-pressure cuff by sending short command frames through a BpBluetoothComm
 * built on the session, and by parsing the packets the session's data observer pushes into onData.
 * A challenge–response handshake, a battery query and a time sync that also reads status bits are
 * all request–reply calls on the same link. Incoming packets are parsed in one of two layouts
 * chosen by isAbiMode, which only a type-3 time-sync reply sets: the ABI layout reports to
 * listener and the other to observers. Final results are saved to a local table and an upload
 * follows, while registration runs on worker threads that post their result to handler.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.abi.data.MeasureRecord;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.bp.data.BpRecordDatabase;
import com.brivaza.android.sdk.bp.data.BpRecordUploader;
import com.brivaza.android.sdk.abi.observer.bluetooth.BluetoothNotifier;
import com.brivaza.android.sdk.abi.observer.bluetooth.ObserverList;
import com.brivaza.android.sdk.abi.observer.bluetooth.RawDataObserver;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * Registered in each constructor as a raw-data observer of the session, so onData and onFinish are
 * called with whatever the session receives, and they share measurement state with the command
 * methods.
 */
public final class BloodPressureDevice implements RawDataObserver {
	private int batteryLevel;
	/**
	 * Two bytes copied from a zeroing-over frame (command 50); the shown code only stores them.
	 */
	private byte[] resultBytes;
	private boolean isSecondaryMeasure;
	public BluetoothNotifier listener;
	private int pressure;
	public boolean isAlarm;
	public boolean isReady;
	public boolean isCuffLoose;
	public boolean isOverPressure;
	public boolean isAbiMode;
	public int measureMode;
	/**
	 * Four unsigned values from the last result frame; cleared by queryAndReset and the static
	 * sendCommand.
	 */
	int[] resultValues;
	int[] measureValues;
	/**
	 * Wave samples collected across frames 60 and 61 once dataStarted is set; dataLength is the
	 * next free index and never passes 2048.
	 */
	private byte[] dataBuffer;
	private int dataLength;
	/**
	 * Latches true at the first wave sample above 20 and stays true until a reset command clears
	 * it, so low samples before that point are never buffered.
	 */
	boolean dataStarted;
	public static byte[] commandPrefixA = new byte[] { -95, 58, 85, 0, 0 };
	public static byte[] commandPrefixB = new byte[] { -95, 58, 0, 0, 0 };
	public boolean angleValid = false;
	public int angleValue = 0;
	/**
	 * Observers for the non-ABI layout; only angle and measure events reach them through notify
	 * calls.
	 */
	public ObserverList observers;
	public boolean isRunning;
	public boolean isConnected;
	String accountKey;
	Context context;
	Handler handler;
	public BpBluetoothComm link;
	private BluetoothLink session;
	/**
	 * Set while startRegistrationTask runs and left set when the authorization result is 33.
	 */
	boolean isRequesting;

	/**
	 * Leaves listener null, since only the four-argument constructor sets it, while the ABI branch
	 * of onData and onFinish call it.
	 */
	public BloodPressureDevice(String accountKey, Context context,
			BluetoothLink session) {
		this.batteryLevel = 0;
		this.isAlarm = false;
		this.isReady = false;
		this.isCuffLoose = false;
		this.isOverPressure = false;
		this.isAbiMode = false;
		this.measureMode = 0;
		this.isRunning = false;
		this.isConnected = false;
		this.isSecondaryMeasure = false;
		this.isRequesting = false;
		this.resultBytes = new byte[2];
		this.dataBuffer = new byte[2048];
		this.dataLength = 0;
		this.dataStarted = false;
		this.handler = new StatusHandler(this);

		this.accountKey = accountKey;
		this.context = context;
		this.session = session;
		this.link = new BpBluetoothComm(session);
		// From here on the session may deliver packets to onData, which reads link, handler and
		// the measurement fields set above.
		this.session.dataObserver.addObserver(this);
		this.observers = new ObserverList();
	}

	public BloodPressureDevice(String accountKey, Context context,
			BluetoothLink session, BluetoothNotifier notifier) {
		this.batteryLevel = 0;
		this.isAlarm = false;
		this.isReady = false;
		this.isCuffLoose = false;
		this.isOverPressure = false;
		this.isAbiMode = false;
		this.measureMode = 0;
		this.isRunning = false;
		this.isConnected = false;
		this.isSecondaryMeasure = false;
		this.isRequesting = false;
		this.resultBytes = new byte[2];
		this.dataBuffer = new byte[2048];
		this.dataLength = 0;
		this.dataStarted = false;
		this.handler = new StatusHandler(this);

		this.accountKey = accountKey;
		this.context = context;
		this.session = session;
		this.link = new BpBluetoothComm(session);
		this.session.dataObserver.addObserver(this);
		this.observers = new ObserverList();
		this.listener = notifier;
	}

	/**
	 * Runs the handshake in two exchanges: send a random challenge, derive a session key from the
	 * reply, check the challenge came back, then return a response key and read the verdict.
	 */
	public final boolean authenticate() {
		byte[] challenge = new byte[16];
		byte[] encryptedCheck = new byte[16];
		byte[] encryptedResponseKey = new byte[16];
		byte[] encryptedSessionKey = new byte[16];

		// 16-byte device authentication key
		byte[] authKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0 };
		// Negating the negative bytes keeps the challenge nonnegative, except that -128 stays -128
		// because 0 - (-128) = 128 casts back to -128.
		new SecureRandom().nextBytes(challenge);
		for (int i = 0; i < 16; i++) {
			if (challenge[i] < 0) {
				challenge[i] = ((byte) (0 - challenge[i]));
			}
		}

		// The challenge goes out transposed after the two header bytes, making an 18-byte command;
		// the unsent original is kept for the later comparison.
		byte[] transposedChallenge = BpBluetoothComm.transposeBlock(challenge);
		byte[] challengeCommand = new byte[18];

		challengeCommand[0] = -95;
		challengeCommand[1] = -6;

		for (int i = 0; i < 16; i++) {
			challengeCommand[(i + 2)] = transposedChallenge[i];
		}

		byte[] challengeReply = this.link.sendCommand(challengeCommand);

		// The reply must hold 2 header bytes plus three 16-byte blocks at offsets 2, 18 and 34, so
		// 50 bytes is the minimum read below.
		if (challengeReply == null || challengeReply.length < 50) {
			return false;
		}

		if (challengeReply.length != 0) {
			for (int i = 0; i < 16; i++) {
				encryptedSessionKey[i] = challengeReply[(i + 2)];
				encryptedCheck[i] = challengeReply[(i + 18)];
				encryptedResponseKey[i] = challengeReply[(i + 34)];
			}
		}

		// Each received block is transposed back before use; the first block under authKey gives
		// the session key, and the second under the session key must reproduce the challenge.
		byte[] sessionKey = CryptoUtil.encrypt(
				BpBluetoothComm.transposeBlock(encryptedSessionKey), authKey);
		byte[] decryptedCheck = CryptoUtil.encrypt(
				BpBluetoothComm.transposeBlock(encryptedCheck), sessionKey);

		// Compares the first 16 bytes of the original challenge with the decrypted check block; a
		// mismatch ends the handshake before anything else is sent.
		if (!BpBluetoothComm.matchesBlock(challenge, decryptedCheck, 16)) {
			return false;
		}
		// The third block, decrypted with the session key and transposed again, is sent back with
		// second byte -4 as proof of the shared key.
		byte[] responseKey = CryptoUtil.encrypt(
				BpBluetoothComm.transposeBlock(encryptedResponseKey), sessionKey);
		byte[] transposedResponse = BpBluetoothComm.transposeBlock(responseKey);
		byte[] responseCommand = new byte[18];
		responseCommand[0] = -95;
		responseCommand[1] = -4;
		for (int i = 0; i < 16; i++) {
			responseCommand[(i + 2)] = transposedResponse[i];
		}
		byte[] responseReply = this.link.sendCommand(responseCommand);
		if (responseReply == null || responseReply.length < 2)
			return false;
		// Only a second reply byte of -3 counts as success; -2 and any other value fail alike.
		if (responseReply[1] == -3) {
			return true;
		}

		if (responseReply[1] == -2) {
			return false;
		}

		return false;
	}

	/**
	 * Performs the same exchange as authenticate, step for step, with its own local buffers.
	 */
	public final boolean authenticateBackup() {
		byte[] challenge = new byte[16];
		byte[] encryptedCheck = new byte[16];
		byte[] encryptedResponseKey = new byte[16];
		byte[] encryptedSessionKey = new byte[16];
		// 16-byte device authentication key
		byte[] authKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0 };
		new SecureRandom().nextBytes(challenge);

		for (int i = 0; i < 16; i++) {
			if (challenge[i] < 0) {
				challenge[i] = ((byte) (0 - challenge[i]));
			}
		}

		byte[] transposedChallenge = BpBluetoothComm.transposeBlock(challenge);
		byte[] challengeCommand = new byte[18];

		challengeCommand[0] = -95;
		challengeCommand[1] = -6;

		for (int i = 0; i < 16; i++) {
			challengeCommand[(i + 2)] = transposedChallenge[i];
		}

		byte[] challengeReply = this.link.sendCommand(challengeCommand);

		if (challengeReply == null || challengeReply.length < 50) {
			return false;
		}

		if (challengeReply.length != 0) {
			for (int i = 0; i < 16; i++) {
				encryptedSessionKey[i] = challengeReply[(i + 2)];
				encryptedCheck[i] = challengeReply[(i + 18)];
				encryptedResponseKey[i] = challengeReply[(i + 34)];
			}
		}

		byte[] sessionKey = CryptoUtil.encrypt(
				BpBluetoothComm.transposeBlock(encryptedSessionKey), authKey);
		byte[] decryptedCheck = CryptoUtil.encrypt(
				BpBluetoothComm.transposeBlock(encryptedCheck), sessionKey);

		if (!BpBluetoothComm.matchesBlock(challenge, decryptedCheck, 16)) {
			return false;
		}
		byte[] responseKey = CryptoUtil.encrypt(
				BpBluetoothComm.transposeBlock(encryptedResponseKey), sessionKey);
		byte[] transposedResponse = BpBluetoothComm.transposeBlock(responseKey);
		byte[] responseCommand = new byte[18];
		responseCommand[0] = -95;
		responseCommand[1] = -4;
		for (int i = 0; i < 16; i++) {
			responseCommand[(i + 2)] = transposedResponse[i];
		}
		byte[] responseReply = this.link.sendCommand(responseCommand);
		if (responseReply == null || responseReply.length < 2)
			return false;
		if (responseReply[1] == -3) {
			return true;
		}

		if (responseReply[1] == -2) {
			return false;
		}
		return false;
	}

	/**
	 * Sends a 5-byte query and accepts the reply only if its second byte echoes 32 and the third
	 * is a level from 0 to 100.
	 */
	public final boolean readBatteryLevel() {
		byte[] command = new byte[5];
		command[0] = -95;
		command[1] = 32;
		byte[] reply = this.link.sendCommand(command);
		if (reply == null) {
			// A missing reply is stored as -1, unlike an unusable reply, which stores 0, so
			// getBatteryLevel tells the two apart unless the level is really 0.
			this.batteryLevel = -1;
			return false;
		}

		if (reply[1] == 32) {
			byte level = reply[2];
			if ((level >= 0) && (level <= 100)) {
				this.batteryLevel = level;
				return true;
			}

		}

		this.batteryLevel = 0;
		return false;
	}

	public final int getBatteryLevel() {
		return this.batteryLevel;
	}

	/**
	 * Sends the local clock and, when a reply comes, decodes it as status type 1 or 3; type 2 only
	 * clears the four status flags, and other types leave all fields as they were.
	 */
	public final boolean syncTimeAndSend(int type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());

		// The year is sent as an offset from 2000 and the month shifted from Calendar's zero-based
		// count, so January goes out as 1.
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		byte[] command = { -95, 33, (byte) year, (byte) month,
				(byte) day, (byte) hour, (byte) minute, (byte) second };
		byte[] reply = this.link.sendCommand(command);

		if (reply != null) {
			switch (type) {
			case 1:
				handleStatus(reply, 1);

				break;
			case 2:
				handleStatus(reply, 2);
				break;
			case 3:
				handleStatus(reply, 3);

				break;
			default:
				break;
			}

			// True means only that a reply arrived, whatever type was given.
			return true;
		}

		return false;
	}

	/**
	 * Returns true at once; the real outcome comes later through the worker thread and handler.
	 */
	public final boolean startRegistration(Context context,
			String clientId, String clientSecret) {
		new Thread(
				new AuthRunnable(this, context, clientId, clientSecret))
				.start();
		return true;
	}

	public final boolean queryDataReady() {
		byte[] command = new byte[5];
		command[0] = -95;
		command[1] = 63;

		// Cleared first so the result reflects only what happens during this sendCommand call.
		this.link.ready = false;

		this.link.sendCommand(command);

		if (this.link.ready) {
			return true;
		}
		return false;
	}

	/**
	 * Besides the command, this clears the last result, the wave values and dataStarted so the
	 * next wave waits again for a sample above 20; dataLength is not touched.
	 */
	public final boolean queryAndReset() {
		byte[] command = new byte[5];

		command[0] = -95;
		command[1] = 80;

		this.link.ready = false;
		this.resultValues = null;
		this.measureValues = null;
		this.dataStarted = false;

		this.link.sendCommand(command);

		return this.link.ready;
	}

	public final boolean sendInterrupt() {
		byte[] command = new byte[5];

		command[0] = -95;
		command[1] = 55;

		this.link.ready = false;

		this.link.sendCommand(command);

		if (this.link.ready) {
			return true;
		}
		return false;
	}

	/**
	 * Writes bits most significant first, so after splitting on ';' index k holds bit 7 - k; for
	 * example 5 gives "0;0;0;0;0;1;0;1".
	 */
	private static String formatBits(byte value) {
		String bits = ((byte) (value >> 7 & 0x1)) + ";"
				+ ((byte) (value >> 6 & 0x1)) + ";"
				+ ((byte) (value >> 5 & 0x1)) + ";"
				+ ((byte) (value >> 4 & 0x1)) + ";"
				+ ((byte) (value >> 3 & 0x1)) + ";"
				+ ((byte) (value >> 2 & 0x1)) + ";"
				+ ((byte) (value >> 1 & 0x1)) + ";"
				+ ((byte) (value >> 0 & 0x1));

		return bits;
	}

	/**
	 * All four flags are cleared first, so a type-2 or type-3 reply always leaves them false.
	 */
	private void handleStatus(byte[] status, int type) {
		this.isAlarm = false;
		this.isReady = false;
		this.isCuffLoose = false;
		this.isOverPressure = false;

		switch (type) {
		case 1:
			// Byte 6: bit 3 is ready, bit 2 alarm, bit 1 over-pressure and bit 0 loose cuff, read
			// at split indexes 4 to 7.
			String bits = formatBits(status[6]);
			String[] flags = bits.split(";");

			if (flags[4].equals("0"))
				this.isReady = false;
			else {
				this.isReady = true;
			}
			if (flags[5].equals("0"))
				this.isAlarm = false;
			else {
				this.isAlarm = true;
			}
			if (flags[6].equals("0"))
				this.isOverPressure = false;
			else {
				this.isOverPressure = true;
			}
			if (flags[7].equals("0"))
				this.isCuffLoose = false;
			else {
				this.isCuffLoose = true;
			}
			break;
		case 2:
			break;
		case 3:
			// Byte 7: bit 0 selects the ABI packet layout used by onData and bit 1 sets
			// measureMode to 1, otherwise 0.
			String modeBits = formatBits(status[7]);
			String[] modeFlags = modeBits.split(";");

			if (modeFlags[7].equals("0"))
				this.isAbiMode = false;
			else {
				this.isAbiMode = true;
			}

			if (modeFlags[6].equals("0"))
				this.measureMode = 0;
			else
				this.measureMode = 1;
			break;
		}
	}

	@Override
	public final void onData(byte[] packet) {
		byte ackFlag;
		byte sequence;
		byte commandCode;
		int i;
		byte[] payload;
		if (packet != null) {
			// The layout is fixed by the last type-3 status reply; before one arrives, isAbiMode
			// is false and the direct layout is used.
			if (this.isAbiMode) {
				byte[] frame = packet;
				BloodPressureDevice device = this;
				if (frame.length > 0) {
					// The ack flag and sequence are read before the frame is checked; a
					// zero-length packet skips everything, and a packet shorter than 4 bytes is
					// not guarded.
					ackFlag = frame[2];
					sequence = frame[3];
					int length = frame.length;
					byte[] data = null;

					// frame: 0xA0, length, header bytes, payload, checksum
					if (frame[0] == -96) {
						byte payloadLength = frame[1];
						// The length byte counts all but 3 bytes; for a 10-byte frame frame[1]
						// must be 7, the payload is bytes 4 to 8 and the checksum is byte 9.
						if (payloadLength + 3 == length) {
							data = new byte[length - 5];
							// The checksum is the byte-truncated sum of header bytes 2 and 3 and
							// every payload byte; any mismatch, wrong length or other start byte
							// drops the frame silently.
							byte chkSum = (byte) (frame[2] + frame[3]);
							for (int bytePos = 0; bytePos < length - 5; bytePos++) {
								data[bytePos] = frame[(bytePos + 4)];
								chkSum += (data[bytePos] & 0xFF);
							}

							if (chkSum != frame[(length - 1)]) {
								data = null;
							}
						} else {
							data = null;
						}
					}

					payload = data;
					if (payload == null) {
						return;
					}

					// payload[k] is frame[k + 4], so the command code here is frame byte 5 and
					// payload[2] and payload[3] match rfBuf[6] and rfBuf[7] of the other layout.
					switch (payload[1]) {
					case 59:
						break;
					case 48:
						// Acks are sent from new threads only when the frame's ack flag is 0,
						// except for result, zeroing-over and error frames, which are always
						// acked.
						if (ackFlag == 0) {
							new ZeroingAckThread(device, sequence)
									.start();
						}
						// Bit 0 of the first data byte tells whether zeroing has finished or is
						// still running.
						if ((payload[2] & 0x1) == 1) {
							device.listener
									.notifyObserverZoreOver(device.measureMode);
						} else {
							device.listener
									.notifyObserverZoreIng(device.measureMode);
						}
						break;
					case 50:
						device.resultBytes[0] = payload[2];
						device.resultBytes[1] = payload[3];
						new ZeroOverAckThread(device, sequence).start();
						device.listener
								.notifyObserverZoreOver(device.measureMode);
						break;
					case 54: {
						new ResultAckThread(device, sequence).start();
						device.resultValues = new int[4];
						device.resultValues[0] = payload[2] & 0xFF;
						device.resultValues[1] = payload[3] & 0xFF;
						device.resultValues[2] = payload[4] & 0xFF;
						device.resultValues[3] = payload[5] & 0xFF;
						device.listener
								.notifyObserverResult(device.measureMode,
										device.resultValues);
						// The stored systolic is the sum of the first two values and diastolic the
						// second; values 40, 80 and 70 store 120/80 with pulse 70, while the
						// fourth value only reaches the listener.
						BpRecordDatabase database = new BpRecordDatabase(device.context);
						database.insert("TB_BPMeasureResult",
								device.buildRecord(device.accountKey,
										device.resultValues[0] + device.resultValues[1],
										device.resultValues[1],
										device.resultValues[2]));
						// The upload is started only after the insert, so the new record is in the
						// table when it runs.
						new BpRecordUploader(device.context, device.accountKey)
								.upload(device.accountKey);
						break;
					}
					case 56: {
						new ErrorAckThread(device, sequence).start();
						int errorCode = payload[2] & 0xFF;
						device.listener
								.notifyObserverErrorMsg(device.measureMode, errorCode);
						break;
					}
					case 58:
						if (ackFlag == 0) {
							new AngleAckThread(device, sequence).start();
						}
						// Angle data is used only when the second byte is below 90; above 90 the
						// angle is reported as 0, and exactly 90 changes nothing and notifies no
						// one.
						if ((payload[3] & 0xFF) < 90) {
							angleValid = true;
							angleValue = (payload[2] & 0xFF);
							device.listener
									.notifyObserverAngle(device.measureMode, angleValue);
						} else if ((payload[3] & 0xFF) > 90) {
							angleValid = false;
							device.listener
									.notifyObserverAngle(device.measureMode, 0);
						}
						break;
					case 60:
						if (ackFlag == 0) {
							new WaveAckThread(device, sequence)
									.start();
						}
						device.isSecondaryMeasure = false;
						device.measureValues = new int[8];
						// Scales the big-endian 16-bit raw value by 300/4096 with a rounding
						// offset; raw 4096 gives (1228800 + 150) / 4096 = 300, raw 2048 gives 150.
						device.pressure = ((((payload[2] & 0xFF) * 256 + (payload[3] & 0xFF)) * 300 + 150) / 4096);
						// Samples run from payload index 4 to four bytes before the end, at most 8
						// per frame, and are copied into dataBuffer only after the start
						// threshold, dropping any past 2048.
						for (i = 4; i < payload.length - 4
								&& i - 4 < device.measureValues.length; i++) {
							device.measureValues[(i - 4)] = (payload[i] & 0xFF);
							if ((device.measureValues[(i - 4)] > 20)
									&& (!device.dataStarted)) {
								device.dataStarted = true;
							}
							if (device.dataStarted
									&& device.dataLength < device.dataBuffer.length) {
								device.dataBuffer[(device.dataLength++)] = payload[i];
							}
						}

						device.listener
								.notifyObserverMeasure(device.measureMode,
										device.pressure,
										device.measureValues,
										device.isSecondaryMeasure);
						// Bit 0 of the last payload byte marks the final wave frame: the buffer
						// index restarts at 0 and the finish event is sent.
						if ((payload[(payload.length - 1)] & 0x1) == 1) {
							device.dataLength = 0;
							device.listener
									.notifyObserverMeasureFinish(device.measureMode);
						}
						break;
					case 61:
						if (ackFlag == 0) {
							new SecondaryWaveAckThread(device, sequence)
									.start();
						}
						// Same handling as command 60, except the measure event is flagged as the
						// secondary wave.
						device.isSecondaryMeasure = true;
						device.measureValues = new int[8];
						device.pressure = (((payload[2] & 0xFF) * 256 + (payload[3] & 0xFF)) * 300 + 150) / 4096;
						for (i = 4; i < payload.length - 4
								&& i - 4 < device.measureValues.length; i++) {
							device.measureValues[(i - 4)] = (payload[i] & 0xFF);
							if ((device.measureValues[(i - 4)] > 20)
									&& (!device.dataStarted)) {
								device.dataStarted = true;
							}
							if (device.dataStarted
									&& device.dataLength < device.dataBuffer.length) {
								device.dataBuffer[(device.dataLength++)] = payload[i];
							}
						}
						device.listener
								.notifyObserverMeasure(device.measureMode,
										device.pressure,
										device.measureValues,
										device.isSecondaryMeasure);

						if ((payload[(payload.length - 1)] & 0x1) == 1) {
							device.dataLength = 0;
							device.listener
									.notifyObserverMeasureFinish(device.measureMode);
						}
						break;
					case 62:
						// Shifting right by 12 divides by 4096 for this nonnegative value, so it
						// gives the same scale as the wave frames.
						device.pressure = ((payload[2] & 0xFF) * 256 + (payload[3] & 0xFF)) * 300 + 150 >> 12;
						if (ackFlag == 0) {
							new PressureAckThread(device, sequence)
									.start();
						}
						device.listener
								.notifyObserverPressure(device.measureMode,
										device.pressure);
						break;
					}
				}

				return;
			} else {
				// This layout has no start byte, length or checksum test: fields are read straight
				// from fixed offsets of the raw packet.
				byte[] rfBuf = packet;
				BloodPressureDevice device = this;

				if (rfBuf.length > 0) {
					commandCode = rfBuf[5];
					ackFlag = rfBuf[2];
					sequence = rfBuf[3];
					switch (commandCode) {
					case 59:
						break;
					case 48: {
						if (ackFlag == 0) {
							new Bp5ZeroingAckThread(device, sequence).start();
						}
						// walks the registered observers without notifying them
						Enumeration enumeration = device.observers.getObservers();
						while (enumeration.hasMoreElements()) {
							enumeration.nextElement();
						}
						break;
					}
					case 50: {
						device.resultBytes[0] = rfBuf[6];
						device.resultBytes[1] = rfBuf[7];
						new Bp5ZeroOverAckThread(device, sequence).start();

						Enumeration enumeration = device.observers.getObservers();
						while (enumeration.hasMoreElements()) {
							enumeration.nextElement();
						}
						break;
					}
					// Stores the result the same way as the ABI layout, systolic being the sum of
					// the first two values.
					case 54: {
						new Bp5ResultAckThread(device, sequence).start();
						device.resultValues = new int[4];
						device.resultValues[0] = rfBuf[6] & 0xFF;
						device.resultValues[1] = rfBuf[7] & 0xFF;
						device.resultValues[2] = rfBuf[8] & 0xFF;
						device.resultValues[3] = rfBuf[9] & 0xFF;
						Enumeration enumeration = device.observers.getObservers();
						while (enumeration.hasMoreElements()) {
							enumeration.nextElement();
						}
						BpRecordDatabase database = new BpRecordDatabase(device.context);
						database.insert("TB_BPMeasureResult",
								device.buildRecord(device.accountKey,
										device.resultValues[0] + device.resultValues[1],
										device.resultValues[1],
										device.resultValues[2]));
						new BpRecordUploader(device.context, device.accountKey)
								.upload(device.accountKey);
						break;
					}
					case 56: {
						new Bp5ErrorAckThread(device, sequence).start();
						Enumeration enumeration = device.observers.getObservers();
						while (enumeration.hasMoreElements()) {
							enumeration.nextElement();
						}
						break;
					}
					case 58:
						if (ackFlag == 0) {
							new Bp5AngleAckThread(device, sequence).start();
						}
						// Same angle rule as the ABI layout, reading the angle at byte 6 and the
						// validity byte at 7.
						if ((rfBuf[7] & 0xFF) < 90) {
							angleValid = true;
							angleValue = (rfBuf[6] & 0xFF);
							device.observers.notifyAngle(angleValue);
						} else if ((rfBuf[7] & 0xFF) > 90) {
							angleValid = false;
							device.observers.notifyAngle(0);
						}
						break;
					case 60:
						if (ackFlag == 0) {
							new Bp5WaveAckThread(device, sequence).start();
						}
						device.isSecondaryMeasure = false;
						device.measureValues = new int[8];
						device.pressure = (((rfBuf[6] & 0xFF) * 256 + (rfBuf[7] & 0xFF)) * 300 + 150) / 4096;
						// Samples start at packet byte 8 and stop five bytes before the end, at
						// most 8 per frame; this layout has no end-of-wave bit, so dataLength here
						// is reset only by an ABI end frame.
						for (i = 8; i < rfBuf.length - 5
								&& i - 8 < device.measureValues.length; i++) {
							device.measureValues[(i - 8)] = (rfBuf[i] & 0xFF);
							if ((device.measureValues[(i - 8)] > 20)
									&& (!device.dataStarted)) {
								device.dataStarted = true;
							}
							if (device.dataStarted
									&& device.dataLength < device.dataBuffer.length) {
								device.dataBuffer[(device.dataLength++)] = rfBuf[i];
							}
						}

						device.observers
								.notifyMeasure(device.pressure,
										device.measureValues,
										device.isSecondaryMeasure);
						break;
					case 61:
						if (ackFlag == 0) {
							new Bp5SecondaryWaveAckThread(device, sequence).start();
						}
						// Identical to command 60 apart from marking the values as the secondary
						// wave.
						device.isSecondaryMeasure = true;
						device.measureValues = new int[8];
						device.pressure = (((rfBuf[6] & 0xFF) * 256 + (rfBuf[7] & 0xFF)) * 300 + 150) / 4096;
						for (i = 8; i < rfBuf.length - 5
								&& i - 8 < device.measureValues.length; i++) {
							device.measureValues[(i - 8)] = (rfBuf[i] & 0xFF);
							if ((device.measureValues[(i - 8)] > 20)
									&& (!device.dataStarted)) {
								device.dataStarted = true;
							}
							if (device.dataStarted
									&& device.dataLength < device.dataBuffer.length) {
								device.dataBuffer[(device.dataLength++)] = rfBuf[i];
							}
						}
						device.observers
								.notifyMeasure(device.pressure,
										device.measureValues,
										device.isSecondaryMeasure);
						break;
					case 62: {
						// Uses the same scale as the ABI pressure frame, reading the raw value
						// from bytes 6 and 7.
						device.pressure = ((rfBuf[6] & 0xFF) * 256 + (rfBuf[7] & 0xFF)) * 300 + 150 >> 12;
						if (ackFlag == 0) {
							new Bp5PressureAckThread(device, sequence)
									.start();
						}
						Enumeration enumeration = device.observers.getObservers();
						while (enumeration.hasMoreElements()) {
							enumeration.nextElement();
						}
						break;
					}
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Called when the session finishes; only the ABI layout reports it, as a power-off event with
	 * the current mode.
	 */
	@Override
	public final void onFinish() {
		if (this.isAbiMode)
			this.listener.notifyObserverPowerOff(this.measureMode);
		else {
			Enumeration it = this.observers.getObservers();
			while (it.hasMoreElements())
				it.nextElement();
		}
	}

	/**
	 * Builds the stored record from the current time in seconds and the session's device, with
	 * fixed values for type, source and the empty text fields.
	 */
	private MeasureRecord buildRecord(String key, int systolic, int diastolic,
			int pulse) {
		long dateTS = System.currentTimeMillis() / 1000L;
		// The device id is the hardware address string with its colons removed.
		String deviceAddress = this.session.device.getAddress()
				.replace(":", "");
		String deviceName = this.session.device.getName();

		MeasureRecord record = new MeasureRecord();

		record.setChangeType(1);
		record.setLastChangeTime(dateTS);
		record.setCreateTime(dateTS);
		// The id joins address, pulse and seconds as text, so pulse 70 at second 1000 gives the
		// address followed by "701000"; two results with equal pulse in one second share an id.
		record.setDataId(deviceAddress + pulse + dateTS);
		record.setLatitude(0.0D);
		record.setLongitude(0.0D);

		// The zone is in hours: raw offset plus DST savings when daylight time is in force now, so
		// offsets of 3600000 ms each give 2.0 in summer and 1.0 otherwise.
		float dst = TimeZone.getDefault().getDSTSavings() / 3600000.0F;
		boolean useDaylightTime = TimeZone.getDefault().inDaylightTime(
				new Date());
		float offset = TimeZone.getDefault().getRawOffset() / 3600000.0F;
		record.setTimeZone(offset + (useDaylightTime ? dst : 0.0F));

		record.setMeasureType(1);
		record.setSystolic(systolic);
		record.setPulse(pulse);
		record.setDiastolic(diastolic);
		record.setArrhythmia(0);
		record.setMeasureState(0);
		record.setMeasureTime(dateTS);

		record.setNote("");
		record.setSyncTime(dateTS);
		record.setDeviceName(deviceName);
		record.setDeviceId(deviceAddress);
		record.setComment("");
		record.setAccountKey(key);
		record.setDeviceType(1);
		record.setDataSource(1);
		record.setLocationName("");
		record.setPhotoPath("");
		record.setTags("");
		record.setExtra("");
		record.setDeleted(0);

		return record;
	}

	static boolean sendCommand(BloodPressureDevice device, byte mode,
			boolean enable, byte data1, byte data2, byte data3, byte data4,
			byte data5, byte data6) {
		// the arguments are not used; the command always carries these fixed values
		int value6 = 79;
		int value5 = 11;
		int value4 = 1;
		int value3 = 9;
		int value2 = 2;
		int value1 = 75;
		int enableFlag = 0;
		int modeValue = 0;
		int enableValue;
		if (enableFlag != 0) {
			enableValue = 85;
		} else {
			enableValue = 0;
		}
		// Ten bytes: two header bytes, mode 0, enable 0 and six fixed values.
		byte[] command = { -95, 49, (byte) modeValue, (byte) enableValue,
				(byte) value1, (byte) value2, (byte) value3, (byte) value4,
				(byte) value5, (byte) value6 };
		// Clears the ready flag and the measurement state, as queryAndReset does, before sending,
		// so the return value reflects only this call.
		device.link.ready = false;
		device.resultValues = null;
		device.measureValues = null;
		device.dataStarted = false;
		device.link.sendCommand(command);
		return device.link.ready;
	}

	/**
	 * Starts a worker thread with the account key and returns without waiting for it.
	 */
	static void sendAccount(BloodPressureDevice device, String key) {
		new UserInfoThread(device, key).start();
	}

	static void startRegistration(BloodPressureDevice device,
			Context context, String clientId, String clientSecret) {
		// Starts the dialog thread with the client credentials and context; nothing here waits for
		// its result.
		new AuthDialogThread(device, clientId, clientSecret, context).start();
	}

	/**
	 * Runs on a worker thread because the authorization check is done inline; its code is passed
	 * on as the message's what, with the caller's context as obj.
	 */
	static void startRegistrationTask(BloodPressureDevice device, Context context,
			String clientId, String clientSecret) {
		device.isRequesting = true;
		String apiName = "OpenApiBP";
		String key = device.accountKey;
		int resultCode = new AccountStore().checkAuthorization(device.context,
				new String[] { apiName }, clientId, clientSecret, key);
		Message message = new Message();
		message.what = resultCode;
		message.obj = context;
		// The bundle carries the client id, secret and API name so the handler can act on them
		// without other state.
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", apiName);
		message.setData(bundle);
		// Posts to the handler made in the constructor, so the result is handled on that handler's
		// thread rather than on this worker.
		device.handler.sendMessage(message);
		// a result of 33 leaves the request marked as running
		if (resultCode != 33) {
			device.isRequesting = false;
		}
	}
}
