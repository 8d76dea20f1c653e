/*
 * Speaks the HS4 framing over an LPCBTCommAnalyser: the send methods put a command byte and its
 * arguments after the 0xA6 header, and handleResponse parses each notification, acknowledges it
 * and hands the content to HS4Control. Multi-frame replies are assembled in three buffers, each
 * with its own flag: prefix for the 48-byte identification block, infoBuffer for the upgrade
 * information and offlineBuffer for offline records. measureMode and unit are remembered so the
 * 0x39 reply can choose the next link. The build overrides let BaseCommand make the upgrade bytes
 * and send them at once.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.ble.manager.LPCBTCommAnalyser;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.List;

/**
 * HS4 commands over LPCBTCommAnalyser. Each request is [0xA6, command, arguments...]:
 * 0xFA key and 0xFC answer (identification), 0x39 measure mode (1 history, 2 measure, 0 leave
 * the current link), 0x32 date + measure flag + unit (measure link), 0x33 date (history link),
 * 0x41 offline-data query, 0x42 offline-data request, 0x36 stable-weight request, and the
 * upgrade commands 0xD0 to 0xD6 of BaseCommand. Dates go out as year-2000, month, day, hour,
 * minute, second, one byte each.
 * The scale answers each request with the same command byte: 0x39 with the mode it is now in,
 * 0x41 with the number of offline records, 0x42 with the records as one block (16 bytes each,
 * split over frames whose index counts down to 0). After a measure link it pushes 0x35 (live
 * weight) and 0x36 (result weight), both 2 bytes big-endian in tenths.
 * Upgrade: D0 reply (frames 0x22, 0x21, 0x20) starts the update, D1 reply sends the update
 * information, D3 asks for a packet, D4 ends the transfer (reset follows), D5 reply sends the
 * sleep command.
 */
final class LpcbtProtocol extends BaseCommand {
	/**
	 * Key for the first unwrap of the identification block; the key that unwrap yields decodes the
	 * other two blocks.
	 */
	private static byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * -90 is 0xA6, the first byte of every request and the second argument of every
	 * acknowledgement.
	 */
	private static byte frameHeader = -90;
	/** 测量时只称体重 */
	private static final int MEASURE_WEIGHT = 0;
	private LPCBTCommAnalyser bleCommander;
	HS4Control hs4Control;
	private boolean setupPhase = false;
	private byte[] prefix;
	private boolean waitingInfo = false;
	private byte[] infoBuffer;
	/**
	 * While true, a frame whose index equals offlineIndex is taken as offline data before any
	 * other test runs.
	 */
	private boolean offlineReceiving = false;
	private byte offlineIndex;
	private byte[] offlineBuffer;
	/** 最近一次发送的测量模式 */
	private int measureMode = 0;
	/** 单位 */
	private int unit = 0;

	LpcbtProtocol(LPCBTService service, BluetoothDevice device,
			HS4Control control) {
		bleCommander = new LPCBTCommAnalyser(service, device, this);
		hs4Control = control;
	}

	/**
	 * Builds [0xA6, command, arguments...]; an empty argument array gives the two-byte query
	 * frames, e.g. 0x41 sends A6 41.
	 */
	private void sendCommand(byte command, byte[] arguments) {
		byte[] frame = new byte[arguments.length + 2];
		frame[0] = frameHeader;
		frame[1] = command;
		for (int i = 0; i < arguments.length; i++) {
			frame[i + 2] = arguments[i];
		}
		bleCommander.send(frame);
	}

	/** 身份验证：发送随机密钥 */
	public void sendBaseFrame() {
		sendCommand((byte) -6, super.generateKey());
	}

	/** 身份验证：发送解密结果 */
	public void sendFrame(byte[] data) {
		sendCommand((byte) -4, data);
	}

	/** 建立历史数据上传链接（只发日期） */
	public void sendMeasureSettingsBasic(int year, int month, int day,
			int hour, int minute, int second) {
		sendCommand((byte) 0x33, new byte[] { (byte) year, (byte) month,
				(byte) day, (byte) hour, (byte) minute, (byte) second });
	}

	/** 建立测量链接（日期、测量方式、单位） */
	public void sendMeasureSettings(int year, int month, int day, int hour,
			int minute, int second, int weightOrImpedance, int unit) {
		sendCommand((byte) 0x32, new byte[] { (byte) year, (byte) month,
				(byte) day, (byte) hour, (byte) minute, (byte) second,
				(byte) weightOrImpedance, (byte) unit });
	}

	/** 查询离线数据条数 */
	public void sendOfflineDataQuery() {
		sendCommand((byte) 0x41, new byte[0]);
	}

	/** 下载离线数据 */
	public void sendHistoryDataQuery() {
		sendCommand((byte) 0x42, new byte[0]);
	}

	/**
	 * Remembered for the 0x39 reply: once the scale confirms it, 2 leads to createMeasureLink and
	 * 1 to createHistoryUploadLink.
	 */
	public void sendMeasureMode(int mode) {
		this.measureMode = mode;
		sendCommand((byte) 0x39, new byte[] { (byte) mode });
	}

	/** 稳定体重已收到 */
	public void sendStableWeightRequest() {
		sendCommand((byte) 0x36, new byte[0]);
	}

	/**
	 * Only stored here; it goes out through createMeasureLink when the scale confirms measure mode
	 * 2.
	 */
	public void setUnit(int unit) {
		this.unit = unit;
	}

	private void sendAck(byte ack) {
		bleCommander.sendControl(ack, frameHeader);
	}

	@Override
	public void handleResponse(byte[] data) {
		// frame[0] is the frame index and frame[1] the command; a one-byte frame keeps command 0,
		// so only the index tests can match it.
		byte[] frame = this.bleCommander.parseResponse(data);
		// A reply that does not parse is dropped without an acknowledgement.
		if ((frame == null) || (frame.length == 0))
			return;
		byte index = frame[0];
		byte command = 0;
		if (frame.length != 1)
			command = frame[1];

		// 离线数据分包接收，包序号逐包递减
		if (this.offlineReceiving && (index == this.offlineIndex)) {
			// The ack is 0xA0 plus the index's low nibble, e.g. index 0x12 gives 160 + 2 = 162,
			// which is 0xA2.
			sendAck((byte) (160 + (index & 0xF)));
			this.offlineBuffer = concat(this.offlineBuffer, stripFirstByte(frame));
			endOfflinePart(index);
			return;
		}

		// 身份验证：48 字节分 0x33 到 0x30 四包
		if (command == -5) {
			// -5 is 0xFB, the scale's answer to the key; its frames are collected by the index
			// tests below.
			this.setupPhase = true;
		}
		if (this.setupPhase && (index == 51)) {
			sendAck((byte) -93);
			this.prefix = stripHeader(frame);
			return;
		}
		if (this.setupPhase && (index == 50)) {
			sendAck((byte) -94);
			this.prefix = concat(this.prefix, stripFirstByte(frame));
			return;
		}
		if (this.setupPhase && (index == 49)) {
			sendAck((byte) -95);
			this.prefix = concat(this.prefix, stripFirstByte(frame));
			return;
		}
		if (this.setupPhase && (index == 48)) {
			sendAck((byte) -96);
			this.setupPhase = false;
			this.prefix = concat(this.prefix, stripFirstByte(frame));
			// A block of any other length skips decoding, and prefix is still cleared, so the next
			// 0xFB starts fresh.
			if ((this.prefix != null) && (this.prefix.length == 48)) {
				// Splits the 48 bytes into three 16-byte blocks: bytes 0 to 15, 16 to 31 and 32 to
				// 47.
				for (int i = 0; i < 16; i++) {
					this.tempBuffer3[i] = this.prefix[i];
					this.keyBuffer[i] = this.prefix[(i + 16)];
					this.tempBuffer1[i] = this.prefix[(i + 32)];
				}
				// Each step unwraps a word-reversed block; the first result is the key for the
				// other two, and the third block, reversed back, is the answer.
				this.tempBuffer4 = XxteaCipher.xxteaTransform(
						reverseWords(this.tempBuffer3), keyBytes);
				this.ivBuffer = XxteaCipher.xxteaTransform(
						reverseWords(this.keyBuffer), this.tempBuffer4);
				this.tempBuffer2 = XxteaCipher.xxteaTransform(
						reverseWords(this.tempBuffer1), this.tempBuffer4);
				final byte[] decoded = reverseWords(this.tempBuffer2);
				// The answer is sent from its own thread, not from the notification callback.
				new Thread() {
					@Override
					public void run() {
						hs4Control.deciphering(decoded);
					}
				}.start();
			}
			this.prefix = null;
			return;
		}

		// 升级信息分包：0x22、0x21、0x20
		if ((command == -48) && (frame.length == 15) && (index == 34)) {
			sendAck((byte) -94);
			this.waitingInfo = true;
			this.infoBuffer = stripHeader(frame);
			return;
		}
		if (this.waitingInfo && (frame.length == 15) && (index == 33)) {
			sendAck((byte) -95);
			this.infoBuffer = concat(this.infoBuffer, stripFirstByte(frame));
			return;
		}
		if (this.waitingInfo && (frame.length == 6) && (index == 32)) {
			sendAck((byte) -96);
			this.waitingInfo = false;
			this.infoBuffer = concat(this.infoBuffer, stripFirstByte(frame));
			hs4Control.queryInformation(this.infoBuffer);
			return;
		}

		// -3 is 0xFD, the scale accepting the answer; -2, which is 0xFE, is only acknowledged.
		if ((command == -3) && (frame.length == 2)) {
			sendAck((byte) -96);
			hs4Control.authenticationOk();
			return;
		}
		if ((command == -2) && (frame.length == 2)) {
			sendAck((byte) -96);
			return;
		}

		// 测量模式应答：秤所在模式与请求不同时先退出当前链接
		if ((command == 0x39) && (frame.length == 3)) {
			sendAck((byte) -96);
			// E.g. asking for mode 2 while the scale reports 1: isOverCurrentLink is set and
			// OverCurrentThread runs instead of a link being opened.
			if (frame[2] != this.measureMode) {
				hs4Control.isOverCurrentLink = true;
				new OverCurrentThread(this).start();
			} else if (this.measureMode == 2) {
				hs4Control.createMeasureLink(this.unit, MEASURE_WEIGHT);
			} else if (this.measureMode == 1) {
				hs4Control.createHistoryUploadLink();
			}
			// A confirmed mode 0 reaches here without opening any link.
			return;
		}
		if ((command == 0x32) && (frame.length == 2)) {
			sendAck((byte) -96);
			return;
		}
		if ((command == 0x33) && (frame.length == 2)) {
			sendAck((byte) -96);
			hs4Control.uploadDataParam();
			return;
		}
		if ((command == 0x41) && (frame.length == 3)) {
			sendAck((byte) -96);
			// frame[2] is the number of stored records; any non-zero count starts the download on
			// UploadDataThread.
			if (frame[2] == 0) {
				hs4Control.haveNoOfflineData();
			} else {
				new UploadDataThread(this).start();
			}
			return;
		}
		// The first offline part is taken at any length, and a part whose low nibble is already 0
		// completes the block at once.
		if (command == 0x42) {
			sendAck((byte) (160 + (index & 0xF)));
			this.offlineReceiving = true;
			this.offlineBuffer = stripHeader(frame);
			endOfflinePart(index);
			return;
		}
		// 实时体重
		if ((command == 0x35) && (frame.length == 4)) {
			sendAck((byte) -96);
			hs4Control.getCurrentData(stripHeader(frame));
			return;
		}
		// 测量结果
		if ((command == 0x36) && (frame.length == 4)) {
			sendAck((byte) -96);
			// The result weight also ends the online session through endOnLineData.
			hs4Control.getOnLineData(stripHeader(frame));
			hs4Control.endOnLineData();
			return;
		}
		if ((command == 0x36) && (frame.length == 2)) {
			sendAck((byte) -96);
			return;
		}

		// -47 to -43 are 0xD1 to 0xD5, the upgrade replies; each is matched by command and exact
		// frame length.
		if ((command == -47) && (frame.length == 3)) {
			sendAck((byte) -96);
			hs4Control.readyUpdate();
			return;
		}
		if ((command == -46) && (frame.length == 2)) {
			sendAck((byte) -96);
			return;
		}
		if ((command == -45) && (frame.length == 4)) {
			sendAck((byte) -96);
			hs4Control.queryData(stripHeader(frame));
			return;
		}
		if ((command == -44) && (frame.length == 2)) {
			sendAck((byte) -96);
			hs4Control.upDateReturn();
			return;
		}
		// Last test: a frame that matches none of them gets no acknowledgement.
		if ((command == -43) && (frame.length == 2)) {
			sendAck((byte) -96);
			hs4Control.stopUpdate();
		}
	}

	/**
	 * The part with low nibble 0 is the last one: the whole block then goes to getOffLineData.
	 */
	private void endOfflinePart(byte index) {
		// E.g. parts 0x13, 0x12, 0x11, 0x10: after 0x13 the next expected index is 0x12, and 0x10
		// hands over the whole buffer and ends offline receiving.
		if ((index & 0xF) == 0) {
			byte[] records = this.offlineBuffer;
			this.offlineReceiving = false;
			this.offlineBuffer = null;
			hs4Control.getOffLineData(records);
		} else {
			// A part whose index differs from offlineIndex is not taken as offline data, and
			// offlineReceiving stays set.
			this.offlineIndex = (byte) (index - 1);
		}
	}

	@Override
	public byte[] buildQueryCommand() {
		// BaseCommand builds the bytes; each override sends them at once and returns them
		// unchanged.
		byte[] query = super.buildQueryCommand();
		bleCommander.send(query);
		return query;
	}

	@Override
	public byte[] buildInfoCommand() {
		byte[] info = super.buildInfoCommand();
		bleCommander.send(info);
		return info;
	}

	@Override
	public byte[] buildDataCommand(byte[] data) {
		byte[] command = super.buildDataCommand(data);
		bleCommander.send(command);
		return command;
	}

	@Override
	public byte[] buildPacketCommand(FirmWare firmWare, List list, int index) {
		byte[] packet = super.buildPacketCommand(firmWare, list, index);
		bleCommander.sendLong(packet);
		return packet;
	}

	@Override
	public byte[] buildResetCommand() {
		byte[] reset = super.buildResetCommand();
		bleCommander.send(reset);
		return reset;
	}

	@Override
	public byte[] buildSleepCommand() {
		byte[] sleep = super.buildSleepCommand();
		bleCommander.send(sleep);
		return sleep;
	}
}
