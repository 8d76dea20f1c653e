/*
 * Keeps one process-wide instance that wires up the per-family comm managers, registers a
 * DeviceActionReceiver and drives device scanning. Callers run initDeviceManager first, which
 * stores the context, prefixes the action strings with the package name and creates the managers.
 * Then come the init*StateCallback methods, and then initReceiver, which registers the broadcasts.
 * unReceiver tears everything down. scanDevice runs timed classic discovery, and the receiver
 * answers found, connected, disconnected and idle broadcasts by calling back into scanDevice,
 * cancelScanDevice or the bound LPCBTService. The getters look up connected devices in the comm
 * managers' static maps, and setEE/getEE keep a BG5 value per MAC in SharedPreferences.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brivaza.android.sdk.abi.bluetooth.ABICommManager;
import com.brivaza.android.sdk.abi.bluetooth.ABIControl;
import com.brivaza.android.sdk.abi.observer_comm.CommMsgDispatcher;
import com.brivaza.android.sdk.abi.observer_comm.Interface_Observer_CommMsg_ABI;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AMCommManager;
import com.brivaza.android.sdk.am.observer_comm.AmMsgSubject;
import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.comm.BG_CommManager;
import com.brivaza.android.sdk.bg.observer.BgMsgSubject;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.ble.manager.BaseDevice;
import com.brivaza.android.sdk.ble.manager.ConnectCallback;
import com.brivaza.android.sdk.ble.manager.LPCBT422Service;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.ServiceControl;
import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.bp.bluetooth.BPControl;
import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP;
import com.brivaza.android.sdk.hs.bluetooth.HS3Control;
import com.brivaza.android.sdk.hs.bluetooth.HS5Control;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.hs.observer_comm.CommSubject;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.CommManager;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.po.observer_comm.ObserverRegistry;
import com.brivaza.lpcbt.LPCBT;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
	/**
	 * These are not final because initDeviceManager prepends the package name to each one, again
	 * on every call. They must therefore be read, as initReceiver does, after that call.
	 */
	public static String MSG_BLE_CONNECTING_DEVICE = "msg.ble.connecting.device";
	public static String MSG_BT_CONNECTING_DEVICE = "msg.bt.connecting.device";
	public static String MSG_CONNECTED_DEVICE = "msg.connected.device";
	public static String MSG_DISCONNECT_DEVICE = "msg.disconnect.device";

	public static String MSG_BT_IDLE = "msg.bt.idle";
	public static String MSG_BLE_IDLE = "msg.ble.idle";

	/**
	 * Each flag is a distinct power of two so they combine with OR, e.g. AM3 | PO3 = 1 | 4 = 5.
	 */
	public static final int FLAG_BLE_LINK_AM3_PERMISSION = 1;
	public static final int FLAG_BLE_LINK_AM3S_PERMISSION = 2;
	public static final int FLAG_BLE_LINK_PO3_PERMISSION = 4;
	public static final int FLAG_BLE_LINK_HS4_PERMISSION = 8;
	public static final int FLAG_BLE_LINK_XXX1_PERMISSION = 16;
	public static final int FLAG_BLE_LINK_XXX2_PERMISSION = 32;
	public static final int FLAG_BLE_LINK_XXX3_PERMISSION = 64;
	public static final int FLAG_BLE_LINK_XXX4_PERMISSION = 128;

	BG_CommManager bgCommManager = null;

	BPCommManager bpCommManager;

	private BPDeviceManager bpDeviceManager = BPDeviceManager.getInstance();

	private AMCommManager amCommManager;

	HSCommManager hsCommManager;
	WiFiCommManager wifiCommManager;
	private CommManager poManager;

	ABICommManager abiCommManager;
	Context context;
	/**
	 * Set once in the constructor. The scan methods dereference it without a check, so they need a
	 * phone that has a Bluetooth adapter.
	 */
	BluetoothAdapter bluetoothAdapter;

	/**
	 * initDeviceManager sets this to false and unReceiver sets it to true. scanDevice and the
	 * receiver check it so that no new scan starts after teardown.
	 */
	public static boolean destroy = false;
	CommSubject hsMsgSubject;
	ObserverRegistry poMsgSubject;

	Subject_CommMsg_BP bpMsgSubject;
	AmMsgSubject amMsgSubject;
	private BgMsgSubject bgMsgSubject;
	private CommMsgDispatcher abiMsgSubject;

	/**
	 * Replaced by whichever bind method ran last, and that connection is what unReceiver unbinds.
	 */
	ServiceConnection serviceConnection = null;
	/**
	 * Stays null until setLpcbtService is called, and the receiver and cancelScanDevice test for
	 * that.
	 */
	LPCBTService lpcbtService = null;

	ServiceControl bleHelper = null;

	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	/**
	 * Pending classic connections, with the MAC as both key and value; the receiver adds to this
	 * map and removes from it.
	 */
	Map btConnecting = new ConcurrentHashMap();
	
	Map bleConnecting = new ConcurrentHashMap();

	private BroadcastReceiver receiver;

	public static DeviceManager getInstance() {
		// The holder class is initialised on the first call, which gives lazy creation that the
		// JVM makes thread-safe.
		return DeviceManagerHolder.instance;
	}

	private static class DeviceManagerHolder {
		static DeviceManager instance = new DeviceManager();
	}

	DeviceManager() {
		// The receiver is created here but only registered by initReceiver.
		this.receiver = new DeviceActionReceiver(this);
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void initDeviceManager(final Context context, String userId) {
		String packageName = context.getPackageName();
		
		// Prefixing makes the action strings differ from one host app to another.
		MSG_BLE_IDLE = packageName + MSG_BLE_IDLE;
		MSG_BT_IDLE = packageName + MSG_BT_IDLE;
		MSG_BLE_CONNECTING_DEVICE = packageName + MSG_BLE_CONNECTING_DEVICE;
		MSG_BT_CONNECTING_DEVICE = packageName + MSG_BT_CONNECTING_DEVICE;
		MSG_CONNECTED_DEVICE = packageName + MSG_CONNECTED_DEVICE;
		MSG_DISCONNECT_DEVICE = packageName + MSG_DISCONNECT_DEVICE;
		
		Hs4sControl.MSG_HS4S_CONNECTED = packageName + Hs4sControl.MSG_HS4S_CONNECTED;
		Hs4sControl.MSG_HS4S_DISCONNECT = packageName + Hs4sControl.MSG_HS4S_DISCONNECT;
		// Extra keys are prefixed too, so the receiver reads the HS4S MAC under the prefixed name.
		Hs4sControl.MSG_HS4S_MAC = packageName + Hs4sControl.MSG_HS4S_MAC;
		Hs4sControl.MSG_HS4S_OFFLINE_DATA = packageName + Hs4sControl.MSG_HS4S_OFFLINE_DATA;
		Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA = packageName + Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA;
		Hs4sControl.MSG_HS4S_REALTIME_DATA = packageName + Hs4sControl.MSG_HS4S_REALTIME_DATA;
		Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA = packageName + Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA;
		Hs4sControl.MSG_HS4S_USER_DATA = packageName + Hs4sControl.MSG_HS4S_USER_DATA;
		Hs4sControl.MSG_HS4S_USER_DATA_EXTRA = packageName + Hs4sControl.MSG_HS4S_USER_DATA_EXTRA;
		
		this.context = context;
		// Clearing both destroy flags lets scanning work again after an earlier unReceiver.
		LPCBT.destroy = false;
		destroy = false;

		bgCommManager = new BG_CommManager(context);

		bpCommManager = new BPCommManager(context, userId);
		bpDeviceManager.initDeviceManager(userId, context);
		bpDeviceManager.initUsbCommHost();

		amCommManager = AMCommManager.getInstance();
		amCommManager.init(context);
		hsCommManager = HSCommManager.getInstance();
		hsCommManager.init(context);
		wifiCommManager = WiFiCommManager.getInstance();
		wifiCommManager.init(context);
		poManager = CommManager.getInstance();
		poManager.init(context);

		abiCommManager = new ABICommManager(context, userId);

	}

	public void initABIStateCallback(Interface_Observer_CommMsg_ABI callback) {
		// Every init*StateCallback dereferences a manager made in initDeviceManager, so it must
		// come after that call. Each one also fills the matching *MsgSubject field.
		abiCommManager.msgSubject.addObserver(callback);
		abiMsgSubject = abiCommManager.msgSubject;
	}

	public void initBgStateCallback(Interface_Observer_BGCoomMsg callback) {
		bgCommManager.msgSubject.addObserver(callback);
		bgMsgSubject = bgCommManager.msgSubject;
	}

	public void initBpStateCallback(Interface_Observer_CommMsg_BP callback) {
		bpCommManager.msgSubject.attach(callback);
		bpMsgSubject = bpCommManager.msgSubject;
	}

	public void initAmStateCallback(Interface_Observer_CommMsg_AM callback) {
		amCommManager.msgSubject.addObserver(callback);
		amMsgSubject = amCommManager.msgSubject;
	}

	public void initHsStateCallback(Interface_Observer_CommMsg_HS callback) {
		hsCommManager.msgSubject.addObserver(callback);
		hsMsgSubject = hsCommManager.msgSubject;
		// The same HS observer is also attached to the Wi-Fi manager, so it gets events from both.
		wifiCommManager.msgSubject.addObserver(callback);
	}

	public void initPoStateCallaback(Interface_Observer_CommMsg_PO callback)
	{
		poManager.observer.addObserver(callback);
		poMsgSubject = poManager.observer;
	}
	
	public void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(MSG_BLE_CONNECTING_DEVICE);
		filter.addAction(MSG_BT_CONNECTING_DEVICE);
		filter.addAction(MSG_CONNECTED_DEVICE);
		filter.addAction(MSG_DISCONNECT_DEVICE);
		filter.addAction(Hs4sControl.MSG_HS4S_DISCONNECT);
		
		filter.addAction(MSG_BT_IDLE);
		filter.addAction(MSG_BLE_IDLE);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		// Uses the context stored by initDeviceManager, so that call has to come first.
		context.registerReceiver(receiver, filter);

		if (isBluetoothLeSupported()) {
			// The thread only starts on phones that pass isBluetoothLeSupported, the same test
			// unReceiver uses before unbinding.
			SdkVersionCheckThread checkThread = new SdkVersionCheckThread(
					this);
			checkThread.start();
		}
	}

	public void closeUdp() {
		wifiCommManager.cancelWifi_timer();
		wifiCommManager.closeUdpSoket();
	}

	public void reStartUdp() {
		if (wifiCommManager != null) {
			wifiCommManager.restartUdp();
		}
	}

	/**
	 * 判断当前手机SDK和系统是否支持bluetooth low energy (蓝牙 4.0，即 BLE）
	 * 
	 * @return if the device supports Bluetooth Low Energy
	 */
	final boolean isBluetoothLeSupported() {
		// A phone must have the BLE system feature and an OS version of at least 17. On version
		// 18, a phone whose manufacturer is exactly "samsung" is also rejected. For example,
		// version 17 with the feature gives true, while version 18 from that maker gives false.
		boolean ret = false;
		// First check to see if the android.hardware.bluetooth_le package is
		// available.
		ret = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
		if (!ret) {
			return ret;
		}

		// Check what Android version the user is currently running.
		if (Build.VERSION.SDK_INT < 17) {
			return false;
		}
		if (Build.VERSION.SDK_INT == 18
				&& Build.MANUFACTURER.equals("samsung")) {
			return false;
		}
		return ret;
	}

	public void unReceiver() {
		// The destroy flags are set first, so any scan requested while teardown runs returns
		// early.
		LPCBT.destroy = true;
		destroy = true;

		cancelScanDevice();

		if (bpCommManager != null) {
			bpCommManager.unReceiver();
		}

		if (bgCommManager != null) {
			bgCommManager.unRegister();
		}

		if (hsCommManager != null) {
			hsCommManager.unRegister();
		}

		// Android throws if this receiver was never registered, so initReceiver must have run.
		context.unregisterReceiver(receiver);

		if (isBluetoothLeSupported()) {
			context.unbindService(serviceConnection);
		}

		if (wifiCommManager != null) {
			wifiCommManager.unReceiver();
		}
	}

	public void setEE(String mac, String ee) {
		/*
		 * 与Android手机内部文件系统中的/data/data/PACKAGE_NAME/shared_prefs/目录相对应
		 */
		prefs = context.getSharedPreferences("bg5_ee", 0);
		// Mode 0 is MODE_PRIVATE, and commit() writes to disk synchronously before it returns.
		prefsEditor = prefs.edit();
		prefsEditor.putString(mac, ee);
		/*
		 * 调用了Editor类的方法后，需要调用commit()方法才可以真正修改SharedPreference中的数据。
		 */
		prefsEditor.commit();
	}

	public String getEE(String mac) {
		// A 12-character MAC without separators is rewritten into colon form, e.g. "AABBCCDDEEFF"
		// becomes "AA:BB:CC:DD:EE:FF", so it finds values stored under getAddress-style keys. A
		// null mac throws here.
		if (mac.length() == 12) {
			mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
					+ mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
					+ mac.substring(8, 10) + ":" + mac.substring(10, 12);
		}

		prefs = context.getSharedPreferences("bg5_ee", 0);
		/*
		 * 在SharedPreference中没找到相应的key的话就会使用传入的默认值
		 */
		return prefs.getString(mac, "0");
	}

	/**
	 * Set on a Home press; in the code here setHomeKey is only ever called with true.
	 */
	static boolean homeKeyPressed = false;

	public static boolean isHomeKey() {
		return homeKeyPressed;
	}

	public static void setHomeKey(boolean key) {
		DeviceManager.homeKeyPressed = key;
	}

	public ConnectCallback lpcbtconnectCall = new BleConnectCallback(this);

	public void cancelScanDevice() {

		// With Bluetooth off this returns before stopping the BLE scan, and it never cancels the
		// idle timer.
		if (!bluetoothAdapter.isEnabled()) {
			return;
		}

		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		if (lpcbtService != null) {
			lpcbtService.stopLpcbtDevice();
		}

	}

	/**
	 * Length in milliseconds that classic discovery runs before IdleTimerTask is scheduled to
	 * fire.
	 */
	private long scanPeriod = 4000;// 扫描时长

	Timer scanTimer;

	TimerTask scanTask;

	public void scanDevice() {

		// After unReceiver has set destroy, scan requests from late broadcasts are ignored.
		if (destroy) {
			return;
		}

		if (!bluetoothAdapter.isEnabled()) {
			return;
		}

		// A discovery that is still running is cancelled and started fresh, which restarts the
		// full scanPeriod.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		bluetoothAdapter.startDiscovery();
		// A scan started again drops the earlier timer, which would end this one early.
		if (scanTimer != null) scanTimer.cancel();
		scanTimer = new Timer();
		// The task receives this manager. The found-device branch of the receiver cancels both the
		// timer and the task and sets them to null.
		scanTask = new IdleTimerTask(this);
		scanTimer.schedule(scanTask, scanPeriod);
	}

	void bindLpcbt422Service() {
		// Each bind method replaces serviceConnection. BIND_AUTO_CREATE starts the service if it
		// is not already running.
		serviceConnection = new ManagerServiceConnection422(this);
		Intent intent = new Intent(context, LPCBT422Service.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void bindLpcbt43Service() {
		serviceConnection = new ManagerServiceConnection(this);
		Intent intent = new Intent(context, LPCBT43Service.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void setLpcbtService(LPCBTService service) {
		lpcbtService = service;
	}

	public ABIControl getABIDevice() {
		return ABICommManager.abiControl;
	}

	public BPControl getBpDevice(String mac) {
		// Map.get returns null for a MAC that is not connected, and the getters below do the same.
		return (BPControl) BPCommManager.mapBPDeviceConnected.get(mac);
	}

	public BaseDevice getPoDevice(String mac) {
		// The PO, AM and HS4 getters read the same map, so each returns whatever device is stored
		// under that MAC.
		return (BaseDevice) LPCBTService.mapBluetooth40DeviceConnected
				.get(mac);
	}

	public BaseDevice getAmDevice(String mac) {
		return (BaseDevice) LPCBTService.mapBluetooth40DeviceConnected
				.get(mac);
	}

	public BaseDevice getHs4Device(String mac) {
		return (BaseDevice) LPCBTService.mapBluetooth40DeviceConnected
				.get(mac);
	}

	public HS3Control getHs3Device(String mac) {
		return (HS3Control) HSCommManager.mapHS3DeviceConnected.get(mac);
	}

	public Hs4sControl getHs4sDevice(String mac) {
		return (Hs4sControl) HSCommManager.mapHS4SDeviceConnected.get(mac);
	}

	public HS5Control getHs5Device(String mac) {
		return (HS5Control) HSCommManager.mapHS5DeviceConnected.get(mac);
	}

	public BG5Control getBg5Device(String mac) {
		return BG_CommManager.getBG5Control(mac);
	}

}
