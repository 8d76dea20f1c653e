/*
 * Sends command frames over the LPCBT link and dispatches each parsed response by its command and
 * index bytes, acknowledging it and forwarding data to PO3Control. Every outgoing frame starts
 * with frameHeader followed by a command byte. Multi-packet replies (history records, the 48-byte
 * handshake prefix and the info block) are rebuilt across calls in instance fields, so responses
 * must be fed to handleResponse in the device's order. Slower follow-up work is handed to small
 * Thread subclasses that call back into po3Control.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.ble.manager.LPCBTCommAnalyser;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.List;

public final class PO3CommandHandler extends BaseCommand {
	private static String TAG = "LPCBTCommandPO";
	/**
	 * Collects the handshake payload across setup packets indexed 51 down to 48.
	 */
	private byte[] prefix;
	private static byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Only the three-argument constructor sets this and po3Control; the no-argument constructor
	 * leaves both null.
	 */
	private LPCBTCommAnalyser bleCommander;
	PO3Control po3Control;
	private static byte frameHeader = -84;
	/**
	 * Set by a -5 frame and never cleared in this class, so later frames with index 48 to 51 keep
	 * taking the setup branches.
	 */
	private boolean setupPhase = false;

	/**
	 * historyIndex is the packet index expected next and counts down, while historyBuffer gathers
	 * the payload of the record being received.
	 */
	private boolean historyReceiving = false;
	private boolean pending = false;
	private byte[] historyBuffer;
	private int historyIndex;
	/**
	 * Info reassembly is open between the index-34 packet and the index-32 packet.
	 */
	private boolean waitingInfo = false;
	private byte[] infoBuffer;
	/**
	 * Package-visible because QueryDataThread reads the frame after handleResponse has returned.
	 */
	byte[] lastFrame;

	public PO3CommandHandler() {

	}

	public PO3CommandHandler(LPCBTService service,
			BluetoothDevice device, PO3Control control) {
		bleCommander = new LPCBTCommAnalyser(service,
				device, this);
		po3Control = control;
	}

	/**
	 * Returns a new array of prefix followed by payload, e.g. prefix [1,2] and payload [3] give
	 * [1,2,3]; prefix must not be null.
	 */
	private byte[] prependPrefix(byte[] payload) {
		byte[] result = new byte[prefix.length + payload.length];
		int i = 0;
		while (i < prefix.length) {
			result[i] = prefix[i];
			i += 1;
		}
		i = 0;
		while (i < payload.length) {
			result[(i + prefix.length)] = payload[i];
			i += 1;
		}
		return result;
	}

	/**
	 * Frame layout is frameHeader, then -6, then the bytes generated by BaseCommand.generateKey.
	 */
	public void sendPayloadFrame() {
		byte[] payload = super.generateKey();
		int i = 0;
		byte[] frame = new byte[payload.length + 2];
		frame[0] = PO3CommandHandler.frameHeader;
		frame[1] = -6;
		i = 2;
		while (i < frame.length) {
			frame[i] = payload[i - 2];
			i += 1;
		}
		bleCommander.send(frame);
	}

	/**
	 * Same layout as sendPayloadFrame but with command byte -4 and the caller's data, so a 3-byte
	 * input gives a 5-byte frame.
	 */
	public void sendFrame(byte[] data) {
		int i = 0;
		byte[] frame = new byte[data.length + 2];
		frame[0] = PO3CommandHandler.frameHeader;
		frame[1] = -4;
		i = 2;
		while (i < frame.length) {
			frame[i] = data[(i - 2)];
			i++;
		}
		bleCommander.send(frame);
	}

	public void sendRequestVersion() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -95;
		bleCommander.send(command);
	}

	/**
	 * Each value keeps only its low 8 bits, so callers must pass values below 256; for example,
	 * 300 would be sent as 44.
	 */
	public void sendParameters(int year, int month, int day,
			int hour, int minute, int second) {
		byte[] command = new byte[8];
		command[0] = frameHeader;
		command[1] = -94;
		command[2] = (byte) (year & 0xFF);
		command[3] = (byte) (month & 0xFF);
		command[4] = (byte) (day & 0xFF);
		command[5] = (byte) (hour & 0xFF);
		command[6] = (byte) (minute & 0xFF);
		command[7] = (byte) (second & 0xFF);
		bleCommander.send(command);
	}

	public void sendRequestStatus() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -91;
		bleCommander.send(command);
	}

	public void sendRequestHistory() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -87;
		bleCommander.send(command);
	}

	public void sendRequestHistoryData() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -84;
		bleCommander.send(command);
	}

	public void sendEndHistory() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -83;
		bleCommander.send(command);
	}

	public void sendRequestUpdate() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -86;
		bleCommander.send(command);
	}

	public void sendRequestBattery() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -63;
		bleCommander.send(command);
	}

	public void sendRequestInfo() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -91;
		bleCommander.send(command);
	}

	public void sendRequestRealTime() {
		byte[] command = new byte[2];
		command[0] = frameHeader;
		command[1] = -88;
		bleCommander.send(command);
	}

	/**
	 * Acks go through sendControl with frameHeader. Since (byte)(160 + n) equals -96 + n, an ack
	 * for packet 0 is the same -96 used for single-frame replies.
	 */
	private void sendAck(byte ack) {
		bleCommander.sendControl(ack, frameHeader);
	}

	@Override
	public void handleResponse(byte[] data) {
		this.lastFrame = null;
		// lastFrame is replaced on every call, and a null or empty parse ends processing.
		this.lastFrame = this.bleCommander.parseResponse(data);
		if ((this.lastFrame == null) || (this.lastFrame.length == 0))
			return;
		// Byte 0 is the packet index and byte 1 the command; a one-byte frame gets command 0.
		byte index = this.lastFrame[0];
		byte command = 0;
		if (this.lastFrame.length != 1)
			command = this.lastFrame[1];
		// The version reply returns right after its ack. Most other single-frame checks fall
		// through, so one frame can match several branches below.
		if ((command == -95) & (this.lastFrame.length == 4)) {
			sendAck((byte) -96);
			return;
		}
		if ((command == -94) & (this.lastFrame.length == 2)) {
			sendAck((byte) -96);
		}
		if ((command == -91) & (this.lastFrame.length == 2)) {
			sendAck((byte) -96);
		}
		if ((command == -90) & (this.lastFrame.length == 2)) {
			sendAck((byte) -96);
			// After acknowledging -90, the same command is echoed back to the device.
			bleCommander.send(new byte[] { frameHeader, -90 });
		}
		// A 15-byte -89 frame carries a real-time sample, which is passed on without its header.
		if ((command == -89) & (this.lastFrame.length == 15)) {
			sendAck((byte) -96);
			po3Control.realTimeData(stripHeader(this.lastFrame));
		}
		if ((command == -88) & (this.lastFrame.length == 2)) {
			sendAck((byte) -96);
			new RealTimeDataThread(this).start();
		}
		// A 3-byte -87 frame starts a history transfer, and the whole frame, header included, goes
		// to startHistoryDatas.
		if ((command == -87) & (this.lastFrame.length == 3)) {
			sendAck((byte) -96);
			po3Control.startHistoryDatas(this.lastFrame);
		}
		// A -86 frame with index 0 only arms history reception and returns.
		if ((command == -86) & (index == 0)) {
			sendAck((byte) -96);
			this.historyReceiving = true;
			return;
		}
		// 历史数据分包接收，包序号逐包递减
		if (command == -85) {
			// A -85 frame starts a new record, and its index sets the count-down. For example,
			// index 3 expects continuation packets 2, 1 and 0, each acked as 160 plus its low
			// nibble. Any record still buffered is flushed to po3Control before this one is
			// buffered.
			this.historyIndex = index;
			historyReceiving = true;
			sendAck((byte) (160 + (this.historyIndex & 0xF)));
			if ((this.historyBuffer == null)
					|| (this.historyBuffer.length == 0)) {
				this.historyBuffer = stripHeader(this.lastFrame);
			} else {
				po3Control.getHistoryDatas(this.historyBuffer);
				this.historyBuffer = stripHeader(this.lastFrame);
			}
			this.historyIndex--;
		} else if ((this.historyReceiving) && (index == this.historyIndex)) {
			// A continuation packet must match the expected index, and its bytes after the index
			// are appended. Packet 0 completes the record: it is forwarded, LastHistoryThread is
			// started, and the buffer is cleared.
			byte packetNo = (byte) (historyIndex & 0xF);
			sendAck((byte) (160 + packetNo));
			byte[] payload = stripFirstByte(this.lastFrame);
			this.historyBuffer = concat(this.historyBuffer, payload);
			if (packetNo == 0) {
				po3Control.getHistoryDatas(this.historyBuffer);
				new LastHistoryThread(this).start();
				this.historyBuffer = null;
			}
			this.historyIndex--;
		} else if ((!this.historyReceiving) || (index <= this.historyIndex)) {
			// A -83 frame with index 0 ends history. All history state is reset before
			// EndHistoryThread runs, so a later -85 frame starts fresh.
			if ((command == -83) & (index == 0)) {
				sendAck((byte) -96);
				this.historyBuffer = null;
				this.historyReceiving = false;
				this.historyIndex = 0;
				new EndHistoryThread(this).start();
				return;
			}
			// A 3-byte -63 frame carries battery data, which is passed on without its header.
			if ((command == -63) & (this.lastFrame.length == 3)) {
				sendAck((byte) -96);
				po3Control.getBattery(stripHeader(this.lastFrame));
			}
			if ((command == -37) & (this.lastFrame.length == 2)) {
				sendAck((byte) -96);
			}
			if ((command == -82) & (this.lastFrame.length == 5)) {
				sendAck((byte) -96);
			}
			if ((command == -81) & (this.lastFrame.length == 7)) {
				sendAck((byte) -96);
			}
			// A -5 frame opens the setup phase. The handshake then arrives as packets indexed 51,
			// 50, 49 and 48, acked with -93, -94, -95 and -96.
			if (command == -5) {
				this.setupPhase = true;
			}
			if ((this.setupPhase) && (index == 51)) {
				sendAck((byte) -93);
				// Index 51 restarts prefix from an empty array, so a repeated handshake does not
				// stack onto the previous one.
				this.prefix = new byte[0];
				this.prefix = prependPrefix(stripHeader(this.lastFrame));
			}
			if ((this.setupPhase) && (index == 50)) {
				sendAck((byte) -94);
				this.prefix = prependPrefix(stripFirstByte(this.lastFrame));
			}
			if ((this.setupPhase) && (index == 49)) {
				sendAck((byte) -95);
				this.prefix = prependPrefix(stripFirstByte(this.lastFrame));
			}
			if ((this.setupPhase) && (index == 48)) {
				sendAck((byte) -96);
				this.prefix = prependPrefix(stripFirstByte(this.lastFrame));
				// Only a 48-byte prefix is split into three 16-byte blocks: bytes 0 to 15 go to
				// tempBuffer3, 16 to 31 to keyBuffer, and 32 to 47 to tempBuffer1.
				if (prefix.length == 48) {
					for (int i = 0; i < 16; i++) {
						this.tempBuffer3[i] = this.prefix[i];
						this.keyBuffer[i] = this.prefix[(i + 16)];
						this.tempBuffer1[i] = this.prefix[(i + 32)];
					}
				}
				// The first block, transformed with keyBytes, gives tempBuffer4, which then keys
				// the transforms of the other two blocks. Only the third result, word-reversed
				// again, goes on to deciphering; the second is kept in ivBuffer.
				this.tempBuffer4 = XxteaCipher.xxteaTransform(
						reverseWords(this.tempBuffer3),
						PO3CommandHandler.keyBytes);
				this.ivBuffer = XxteaCipher.xxteaTransform(
						reverseWords(this.keyBuffer),
						this.tempBuffer4);
				this.tempBuffer2 = XxteaCipher.xxteaTransform(
						reverseWords(this.tempBuffer1),
						this.tempBuffer4);
				byte[] decoded = reverseWords(this.tempBuffer2);
				// Deciphering runs on its own thread rather than inside handleResponse.
				new DecipherThread(this, decoded).start();
			}
			if ((command == -3) & (this.lastFrame.length == 2)) {
				sendAck((byte) -96);
				// A 2-byte -3 frame is acked and then passed to po3Control.inden.
				po3Control.inden();
			}
			if ((command == -2) & (this.lastFrame.length == 2)) {
				sendAck((byte) -96);
			}
			// Info arrives as three packets: a 15-byte -48 frame with index 34, a 15-byte frame
			// with index 33, and a 6-byte frame with index 32. Only the first checks the command
			// byte.
			if ((command == -48) && (this.lastFrame.length == 15) && (index == 34)) {
				sendAck((byte) -94);
				this.waitingInfo = true;
				this.infoBuffer = stripHeader(this.lastFrame);
			}
			if ((this.waitingInfo) && (this.lastFrame.length == 15)
					&& (index == 33)) {
				sendAck((byte) -95);
				this.infoBuffer = concat(this.infoBuffer, stripFirstByte(this.lastFrame));
			}
			if ((this.waitingInfo) && (this.lastFrame.length == 6)
					&& (index == 32)) {
				sendAck((byte) -96);
				this.waitingInfo = false;
				this.infoBuffer = concat(this.infoBuffer, stripFirstByte(this.lastFrame));
				// The joined info buffer is handed to queryInformation only after the index-32
				// packet has cleared waitingInfo.
				po3Control.queryInformation(this.infoBuffer);
			}
			if ((command == -47) && (this.lastFrame.length == 3)) {
				sendAck((byte) -96);
			}
			if ((command == -46) && (this.lastFrame.length == 2)) {
				sendAck((byte) -96);
				new ReadyUpdateThread(this).start();
			}
			if ((command == -45) && (this.lastFrame.length == 4)) {
				sendAck((byte) -96);
				// The 4-byte -45 frame is not passed to the thread; QueryDataThread reads
				// lastFrame itself.
				new QueryDataThread(this).start();
			}
		}
	}

	/**
	 * Each build override takes the frame from BaseCommand, sends it at once and returns it. Only
	 * buildPacketCommand uses sendLong, for the firmware packet chosen by ind.
	 */
	@Override
	public byte[] buildQueryCommand() {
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
		byte[] comand = super.buildDataCommand(data);
		bleCommander.send(comand);
		return comand;
	}

	@Override
	public byte[] buildPacketCommand(FirmWare firmWare, List list, int ind) {
		byte[] packet = super.buildPacketCommand(firmWare, list, ind);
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
		byte[] reset = super.buildSleepCommand();
		bleCommander.send(reset);
		return reset;
	}

	/**
	 * Static bridge that gives this package's helper threads access to stripHeader.
	 */
	static byte[] stripHeaderOf(PO3CommandHandler handler, byte[] frame) {
		return stripHeader(frame);
	}

}
