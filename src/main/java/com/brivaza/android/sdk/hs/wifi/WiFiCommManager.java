/*
 * Finds HS5 scales on the local network over UDP and tracks which ones are online. init binds a
 * shared static DatagramSocket, posts a UdpReceiveThread to a HandlerThread's looper, registers
 * this manager for IDPS frames and starts a Timer with a ManagerCheckTask that is given this
 * manager. parseFrame adds an unknown MAC to mapHS5Online with an HS5WiFiControl, or resets the
 * countdown of a known one. checkOnlineAndBroadcast counts each MAC down, drops it at zero with a
 * disconnect notice and broadcasts a search packet. Both need init first, since context and
 * msgSubject are set there.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.brivaza.android.sdk.hs.e.IdpsByteListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联网秤管理器
 * 
 */
public class WiFiCommManager implements IdpsByteListener {

	/** 上下文 */
	private Context context;

	/** udpSocket */
	public static DatagramSocket udpSocket;

	/** 接收线程 */
	public static UdpReceiveThread receiveThread;

	/**
	 * Set to true by cancelWifi_timer and to false by init and restartUdp.
	 */
	public static boolean timerCancelled;

	/** 搜索广播的目标地址 */
	public static String broadcastHost = "255.255.255.255";

	/** 本地绑定地址，"0.0.0.0" 为所有网卡 */
	public static String bindHost = "0.0.0.0";

	/** 本地端口 */
	public static int localPort = 8000;

	/** 秤的端口 */
	public static int devicePort = 10000;

	/**
	 * Control built for the most recently discovered new MAC; getControl returns it.
	 */
	private HS5WiFiControl hs5Control;

	private Handler handler;

	/**
	 * Replaced by each startTimer call; cancelWifi_timer cancels and nulls the current timer and
	 * task.
	 */
	Timer timer;

	TimerTask timerTask;

	InetAddress broadcastAddress;

	DatagramPacket broadcastPacket;

	/**
	 * MAC to HS5WiFiControl for every scale seen and not yet timed out; it is static, so
	 * getHs5Device reads it without an instance.
	 */
	public static Map mapHS5Online = new ConcurrentHashMap();

	/**
	 * MAC to the checks left before the scale is dropped; parseFrame sets 5 and
	 * checkOnlineAndBroadcast counts down.
	 */
	Map onlineCounters = new ConcurrentHashMap();

	boolean logEnabled = true;

	String tag = "WiFiConnect";

	HandlerThread handlerThread;

	/**
	 * Carries HS5WIFI connect and disconnect notices; init builds a new one on every call,
	 * dropping observers added to the old one.
	 */
	public com.brivaza.android.sdk.hs.observer_comm.CommSubject msgSubject;

	/** 设备MAC */
	private String deviceMac;

	/** 设备广播的名称 */
	private String deviceName;

	/** ip */
	private String ipAddress;

	/** 类型 */
	private String model;

	/** 厂商 */
	private String producer;

	/** 序列号 */
	private String sequenceNum;

	/** 硬件版本号 */
	private String hardwareVersion;

	/** 硬件代码版本号 */
	private String hardwareCodeVersion;

	/** 签名 */
	private String signature;

	/** 协议版本号 */
	private String protocolVersion;

	WiFiCommManager() {
	}

	/**
	 * Holder idiom: the JVM initializes ManagerHolder, and so builds the instance, only on the
	 * first getInstance call, which makes creation lazy and thread-safe.
	 */
	private static class ManagerHolder {

		private static WiFiCommManager manager = new WiFiCommManager();
	}

	public static WiFiCommManager getInstance() {
		return WiFiCommManager.ManagerHolder.manager;
	}

	/**
	 * 初始化UDP和接收线程，并开启计时器
	 */
	public void init(Context context) {

		// Every step runs on each call, but the socket, HandlerThread, handler and posted receiver
		// are only created when absent or stopped.
		this.context = context;

		// 若udpsoket不存在，创建一个端口号
		if (udpSocket == null) {
			try {

				// Binds localPort on bindHost. If binding fails the socket stays null and the
				// broadcast step later returns early.
				udpSocket = new DatagramSocket(new InetSocketAddress(bindHost, localPort));
			} catch (SocketException localSocketException1) {
				localSocketException1.printStackTrace();
			}
		}

		// HandlerThread 未运行时新建并启动
		if ((this.handlerThread != null) && (this.handlerThread.isAlive())) {

			if (this.logEnabled) {

				String localStringBuilder = this.tag;
			}
		} else {

			this.handlerThread = new HandlerThread("MyHandlerThread");

			this.handlerThread.start();
		}

		// 设定handler绑定线程和looper
		if (this.handler == null) {

			// Built once on the looper of the HandlerThread alive at that moment; getLooper blocks
			// until that thread's looper is ready.
			this.handler = new Handler(this.handlerThread.getLooper());
		} else {

			if (this.logEnabled) {

				String localStringBuilder1 = this.tag;
			}
		}

		// 创建UDP线程，运行Handler
		// The task is posted, never started, so stopped tells whether its loop has ended. The
		// same object is posted again and keeps the listeners registered on its dispatchers.
		if ((receiveThread == null) || UdpReceiveThread.stopped) {

			if (receiveThread == null) {

				// Registering only when the object is new keeps this manager from being added
				// twice to statusHandler.
				receiveThread = new UdpReceiveThread();

				// 对接收信息的包进行处理
				receiveThread.statusHandler.addListener(this);
			}

			UdpReceiveThread.stopped = false;

			if (this.handler != null) {

				this.handler.post(receiveThread);
			}
		} else {

			if (this.logEnabled) {

				String localStringBuilder2 = this.tag;
			}
		}

		// Observers must be added after init returns, since this replaces any earlier CommSubject.
		this.msgSubject = new com.brivaza.android.sdk.hs.observer_comm.CommSubject();

		timerCancelled = false;

		// Runs last so the first check, 1 s later, finds the socket and msgSubject in place.
		startTimer();

	}

	/**
	 * Creates a fresh Timer and ManagerCheckTask and schedules it with fixed delay: first run 1000
	 * ms later, then 5000 ms after each run ends. Any earlier pair is overwritten without being
	 * cancelled.
	 */
	private void startTimer() {

		this.timer = new Timer();

		this.timerTask = new ManagerCheckTask(this);
		try {

			this.timer.schedule(this.timerTask, 1000L, 5000L);
		} catch (IllegalStateException localIllegalStateException) {
			localIllegalStateException.printStackTrace();

		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		}

	}

	/**
	 * 停止UDP连接
	 */
	public void closeUdpSoket() {

		// Marks the receiver stopped and removes it if still queued, so a later init or restartUdp
		// posts it again; the timer keeps running.
		if ((receiveThread != null) && (handler != null)) {

			UdpReceiveThread.stopped = true;

			this.handler.removeCallbacks(receiveThread);
		}
		if (udpSocket != null) {

			udpSocket.close();

			udpSocket = null;
		}

		// Maps are cleared without notifyDisconnect, so observers get no disconnect for scales
		// online at this point.
		this.onlineCounters.clear();

		mapHS5Online.clear();
	}

	/**
	 * 重新开启udp线程
	 */
	public void restartUdp() {
		// If udpSocket is still open only the timer is restarted; a failed bind is printed and the
		// timer still starts.
		if (udpSocket == null) {
			try {

				udpSocket = new DatagramSocket(new InetSocketAddress(bindHost, localPort));

				if (udpSocket != null) {

					// 接收线程未运行时重新创建
					if ((receiveThread != null)
							&& (UdpReceiveThread.stopped == false)) {

						if (this.logEnabled) {
							String localStringBuilder1 = this.tag;
						}

					} else {

						// The same object is reused, so the controls stay registered on it.
						if (receiveThread == null) {

							receiveThread = new UdpReceiveThread();

							receiveThread.statusHandler.addListener(this);
						}

						receiveThread.stopped = false;

						if (this.msgSubject == null) {

							this.msgSubject = new com.brivaza.android.sdk.hs.observer_comm.CommSubject();
						}

					}

					// 设定handler绑定线程和looper
					if (this.handler != null) {

						this.handler.post(receiveThread);
					}
				}

			} catch (SocketException localSocketException1) {
				localSocketException1.printStackTrace();
			}
		}

		timerCancelled = false;

		startTimer();
	}

	/**
	 * 取消定时器接收功能
	 */
	public void unReceiver() {
		// onlineCounters is kept; since parseFrame tests mapHS5Online, a scale still counted is
		// reported connected again on its next frame.
		cancelWifi_timer();
		mapHS5Online.clear();
	}

	/**
	 * 取消定时器
	 */
	public void cancelWifi_timer() {

		timerCancelled = true;

		// 停止定时任务和计时器
		if (this.timerTask != null) {

			this.timerTask.cancel();

			this.timerTask = null;
		}

		// Timer.cancel lets a run already in progress finish but starts no later runs.
		if (this.timer != null) {

			this.timer.cancel();

			this.timer = null;
		}
	}

	/**
	 * 解析设备广播的IDPS帧，新设备加入在线列表，已在线设备重置计数
	 */
	private void parseFrame(byte[] frame) {

		// Needs at least 135 bytes; offsets 0 to 134 are read and any extra bytes are ignored.
		if ((frame == null) || (frame.length < 135)) {
			return;
		}

		// Fixed marker bytes at offsets 0, 1, 4 and 5 must match; bytes 2 and 3 are not tested but
		// enter the checksum.
		if ((frame[0] != -96) || (frame[1] != -124)
				|| (frame[4] != -87) || (frame[5] != -16)) {
			return;
		}

		// Sum of bytes 2 to 133 kept in a wrapping byte, compared with byte 134; e.g. bytes
		// summing to 300 give (byte) 300 = 44, so byte 134 must be 44.
		byte checksum = 0;
		for (int k = 2; k < 134; k++) {

			checksum = (byte) (checksum + frame[k]);
		}
		if (checksum != frame[134]) {
			return;
		}

		// Fields lie back to back from offset 6 to 133: 16, 16, 3, 3, 16, 16, 16 and 32 bytes,
		// then 4 for the IP and 6 for the MAC. Every valid frame overwrites these fields, even
		// from a scale already online.
		this.protocolVersion = HexUtils.bytesToHexRange(frame, 6, 16);

		this.signature = HexUtils.bytesToHexRange(frame, 22, 16);

		this.hardwareCodeVersion = HexUtils.bytesToHexRange(frame,
				38, 3);

		this.hardwareVersion = HexUtils.bytesToHexRange(frame, 41, 3);

		this.producer = HexUtils.bytesToHexRange(frame, 44, 16);

		this.model = HexUtils.bytesToHexRange(frame, 60, 16);

		this.sequenceNum = HexUtils.bytesToHexRange(frame, 76, 16);

		this.deviceName = HexUtils.bytesToHexRange(frame, 92, 32);

		String ipHex = HexUtils.bytesToHexRange(frame, 124, 4);

		// Reads ipHex two characters at a time as base-16 octets joined by dots; e.g. "C0A80105"
		// gives 192.168.1.5.
		this.ipAddress = (Integer.valueOf(ipHex.substring(0, 2), 16).intValue()
				+ "." + Integer.valueOf(ipHex.substring(2, 4), 16).intValue()
				+ "." + Integer.valueOf(ipHex.substring(4, 6), 16).intValue()
				+ "." + Integer.valueOf(ipHex.substring(6), 16).intValue());

		this.deviceMac = HexUtils.bytesToHexRange(frame, 128, 6);

		// A device counts as new only when mapHS5Online lacks its MAC.
		if (!mapHS5Online.containsKey(this.deviceMac)) {


			// "wifi" is the value of Context.WIFI_SERVICE.
			WifiManager wifiManager = (WifiManager) this.context
					.getSystemService("wifi");
			
			if (!wifiManager.isWifiEnabled()) {
				
				wifiManager.setWifiEnabled(true);
			}

			// 重新连接当前网络
			wifiManager.reconnect();

			this.hs5Control = new HS5WiFiControl(this.context,
					wifiManager, this.ipAddress);

			this.hs5Control.setDeviceIP(this.ipAddress);
			this.hs5Control.setDeviceMac(this.deviceMac);
			this.hs5Control.setDeviceName(this.deviceName);
			this.hs5Control.setHardwareVersion(this.hardwareVersion);
			this.hs5Control.setModel(this.model);
			this.hs5Control.setProducer(this.producer);
			this.hs5Control.setProtocoleVersion(this.protocolVersion);
			this.hs5Control.setSequnceNum(this.sequenceNum);
			this.hs5Control.setSignature(this.signature);
			// The offset-38 value goes to setSoftwareVersion.
			this.hs5Control.setSoftwareVersion(this.hardwareCodeVersion);

			// 将新数据存入HS5map中
			mapHS5Online.put(this.deviceMac, this.hs5Control);
			// 将设备接入到队列里面
			this.onlineCounters.put(this.deviceMac, Integer.valueOf(5));

			// Sent after both maps hold the scale, so an observer calling getHs5Device from the
			// callback finds it.
			this.msgSubject.notifyConnect(this.deviceMac, "HS5WIFI");
		} else {
			// A known device keeps its existing control, so a changed IP or name in this frame is
			// not applied to it.
			// 已在线设备重置计数
			this.onlineCounters.put(this.deviceMac, Integer.valueOf(5));
		}

	}

	/**
	 * Returns the control of the last new MAC parsed, or null before the first; getHs5Device looks
	 * up a specific MAC.
	 */
	public HS5WiFiControl getControl() {

		return this.hs5Control;
	}

	/**
	 * Receives frames through the registration made in init and hands each to parseFrame.
	 */
	@Override
	public void idpsByte(byte[] bytes) {
		parseFrame(bytes);
	}

	/**
	 * Starts one CloseConnectionThread per entry in mapHS5Online, giving each this manager and
	 * that entry; the map is not changed here.
	 */
	public void stop() {
		Set<Map.Entry> set;
		for (Map.Entry entry : set = mapHS5Online.entrySet()) {
			new CloseConnectionThread(this, entry).start();
		}
	}

	/**
	 * Returns null for a MAC not online, including one just dropped by checkOnlineAndBroadcast.
	 */
	public static HS5WiFiControl getHs5Device(
			String mac) {
		return (HS5WiFiControl) mapHS5Online.get(mac);
	}

	/**
	 * 在线计数递减，计数归零的设备移出在线列表并通知断开，然后广播搜索设备的报文
	 */
	void checkOnlineAndBroadcast() {

		// Trace: a frame sets 5; five checks bring it to 0 and the sixth removes it, so a scale
		// silent for six checks, about 30 s at one check per 5 s, is dropped. Removing and putting
		// during iteration is allowed because ConcurrentHashMap iterators never throw
		// ConcurrentModificationException.
		Iterator iterator = this.onlineCounters.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry entry = (Map.Entry) iterator.next();

			if (((Integer) entry.getValue()).intValue() == 0) {

				mapHS5Online.remove(entry.getKey());

				this.onlineCounters.remove(entry.getKey());

				this.msgSubject.notifyDisconnect((String) entry.getKey(), "HS5WIFI");
				continue;
			}

			this.onlineCounters.put((String) entry.getKey(),
					Integer.valueOf(((Integer) entry.getValue()).intValue() - 1));
		}

		try {
			try {

				// Failures in this setup close and null the shared socket, which only init or
				// restartUdp reopen.
				udpSocket.setBroadcast(true);

				this.broadcastAddress = InetAddress.getByName(broadcastHost);
			} catch (SecurityException localSecurityException) {
				localSecurityException.printStackTrace();
				if (udpSocket != null) {
					udpSocket.close();
					udpSocket = null;
				}
				return;
			} catch (SocketException localSocketException) {
				localSocketException.printStackTrace();
				if (udpSocket != null) {
					udpSocket.close();
					udpSocket = null;
				}
				return;
			} catch (UnknownHostException localUnknownHostException) {
				localUnknownHostException.printStackTrace();
				if (udpSocket != null) {
					udpSocket.close();
					udpSocket = null;
				}
				return;
			} catch (NullPointerException localNullPointerException) {
				// Reached when udpSocket is null, as after closeUdpSoket or a failed bind:
				// counters were already decremented, but nothing is sent.
				localNullPointerException.printStackTrace();
				return;
			}

			// 搜索设备的广播报文
			byte[] searchBytes = new byte[7];
			// Bytes 2 and 3 stay 0 from array creation.
			searchBytes[0] = -80;
			searchBytes[1] = 4;
			searchBytes[4] = -1;
			searchBytes[5] = -48;
			searchBytes[6] = -49;

			// Sent to devicePort, while the local socket is bound to localPort.
			this.broadcastPacket = new DatagramPacket(searchBytes, 7,
					this.broadcastAddress, devicePort);

			// The loop runs exactly once; a larger sendCount repeats the same packet.
			int sendCount = 1;
			while (sendCount-- > 0) {

				udpSocket.send(this.broadcastPacket);
			}
		} catch (SocketException localSocketException1) {
			// Send failures are only printed and the socket is kept, unlike the setup failures
			// above.
			localSocketException1.printStackTrace();
		} catch (UnknownHostException localUnknownHostException1) {
			localUnknownHostException1.printStackTrace();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}
}
