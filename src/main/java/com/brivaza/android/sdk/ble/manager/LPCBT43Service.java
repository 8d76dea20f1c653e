/*
 * Android service that manages BLE accessories through an LPCBT library object and receives that
 * library's callbacks. scanLpcbtDevice starts a library scan and schedules an IdleTimerTask43
 * after scanPeriod. A scan result whose name matches a permitted type stops scanning and posts
 * message 12 to the handler. A connected event builds the matching control, discovery success
 * calls discoverService, the descriptor write asks the library for identity data, and each read
 * fills idps until the serial number calls identify(). A disconnect removes the device from the
 * shared map, notifies listeners and scans again if no scan timer is pending.
 */
package com.brivaza.android.sdk.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.lpcbt.LPCBT;
import com.brivaza.lpcbt.callback.LPCBTCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LPCBT43Service extends Service implements LPCBTService,
		LPCBTCallBack {

	private ServiceBinder43 binder = new ServiceBinder43(this);
	Context context;
	DeviceInfo idps;
	LPCBT lpcbt;
	BluetoothDevice myDevice;
	/**
	 * Scan timeout in milliseconds, used to schedule the idle task in scanLpcbtDevice.
	 */
	private long scanPeriod = 3000;
	DeviceManager deviceManager = DeviceManager.getInstance();
	public int flagBleLink = 0;

	// Bit flags: 1 = AM3, 2 = AM3S, 4 = PO3, 8 = HS4
	public void setLinkDevieType(int type) {
		this.flagBleLink = type;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each control still in the shared map is told to disconnect before the map is cleared.
		// The map is an interface field, so this empties it for every implementation.
		for (Iterator iterator = mapBluetooth40DeviceConnected.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			BaseDevice basedevice = (BaseDevice) entry.getValue();
			basedevice.disconnect();
		}

		mapBluetooth40DeviceConnected.clear();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public DeviceInfo getiDPS() {
		return idps;
	}

	public void setiDPS(DeviceInfo idps) {
		this.idps = idps;
	}

	BaseDevice lpcbtDevice;
	private BaseCommand command;
	private String lastValue = "";

	/**
	 * This listener is handed to each device control built in onConnectionStateChange.
	 */
	ConnectionListener callback = new DeviceConnectListener43(this);

	@Override
	public void scanLpcbtDevice() {
		// While DeviceManager.isHomeKey() is true, no scan starts and no timeout is scheduled.
		if (DeviceManager.isHomeKey()) {
			return;
		}
		setScanning(true);

		scanTimer = new Timer();// 扫描超时器
		scanTask = new IdleTimerTask43(this);// 扫描超时器
		scanTimer.schedule(scanTask, scanPeriod); // 设置扫描时间
	}

	private Timer scanTimer = null; // 扫描设备定时器
	private TimerTask scanTask = null; // 扫描超时Task

	/**
	 * 停止扫描并取消扫描超时器
	 */
	final void stopScanning() {
		setScanning(false);
		if (scanTask != null) {
			scanTask.cancel();
			scanTask = null;
		}
		// Nulling scanTimer matters because onConnectionStateChange starts a new scan on
		// disconnect only when scanTimer is null.
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	private synchronized void selectDevice(BluetoothDevice device) {

		// Scanning is stopped before the device is recorded. Message 12 is then posted to the
		// handler, so the connection happens later from the message queue rather than inside the
		// scan callback.
		stopLpcbtDevice();
		myDevice = device;
		handler.sendEmptyMessage(12);

	}

	@Override
	public void onConnectionStateChange(BluetoothDevice device, int status,
			int newState) {
		// The name checks are separate ifs, so when several match, the last one decides the control
		// type. A device without a name matches none.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			myDevice = device;
			if (device.getName() != null && device.getName().contains(BLE_AM3S_NAME)) {
				lpcbtDevice = new AM3SControl(callback, this, device);
				lpcbt.setLpcbtdevice(lpcbtDevice);
			}
			if (device.getName() != null && device.getName().contains(BLE_AM3_NAME)) {
				lpcbtDevice = new AM3Control(callback, this, device);
				lpcbt.setLpcbtdevice(lpcbtDevice);
			}
			if (device.getName() != null && device.getName().contains(BLE_PO3_NAME)) {
				lpcbtDevice = new PO3Control(callback, this, device);
				lpcbt.setLpcbtdevice(lpcbtDevice);
			}
			if (device.getName() != null && device.getName().contains("Body")) {
				lpcbtDevice = new HS4Control(callback, this, device);
				lpcbt.setLpcbtdevice(lpcbtDevice);
			}
		}
		// A disconnect of any device removes it by colon-free MAC and reports state 0. It then
		// starts a new scan unless a scan timer is still pending.
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			String mac = device.getAddress().replace(":", "");
			mapBluetooth40DeviceConnected.remove(mac);
			deviceManager.lpcbtconnectCall.notifyConnected(device, 0);
			if (scanTimer == null) {
				scanLpcbtDevice();
			}
		}

	}

	@Override
	public void onCharacteristicChanged(BluetoothDevice device, byte[] value) {
		BaseDevice baseLpcbtDevice;
		BaseCommand lpcbtCommand;
		// Replies go to the registered control's command when the device is in the shared map;
		// otherwise they go to the command last passed to sendData.
		if ((baseLpcbtDevice = (BaseDevice) mapBluetooth40DeviceConnected
				.get(device.getAddress().replace(":", ""))) == null) {
			command.handleResponse(value);
		} else {
			lpcbtCommand = baseLpcbtDevice.getLcbtCommand();
			lpcbtCommand.handleResponse(value);
		}
	}

	@Override
	public void onCharacteristicRead(byte[] value, UUID uuid, int status,
			boolean result) {
		// A failed read disconnects the current device, but the UUID checks below still run.
		if (!result) {
			lpcbt.disconnect(myDevice.getAddress().replace(":", ""));
		}
		// The field values come from the library's getters, not from value. Each UUID that matches
		// copies one field into idps.
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_PROTOCOL_STRING()))) {
			idps.setProtocol(lpcbt.getProtocol());
		}
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_NAME()))) {
			idps.setAccessoryName(lpcbt.getAcceName());
		}
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_FIRMWARE_VERSION()))) {
			idps.setFirmVersion(lpcbt.getAcceFirm());
		}
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_HARDWARE_VERSION()))) {
			idps.setHardwareVersion(lpcbt.getAcceHard());
		}
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_MANUFA()))) {
			idps.setManufacturer(lpcbt.getAcceManu());
		}
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_MODEL()))) {
			idps.setModel(lpcbt.getAcceMode());
		}
		// Only the serial number read calls identify() on the listener.
		if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_SERIAL()))) {
			idps.setSerialNumber(lpcbt.getAcceSeri());
			callback.identify();
		}

		// After any read, the firmware version in idps is cached under the full MAC with colons,
		// unlike the colon-free keys used elsewhere. getFirmVersion must be called with that same
		// form.
		firmVersions.put(myDevice.getAddress(), idps.getFirmVersion());
	}

	private Map firmVersions = new HashMap();

	@Override
	public String getFirmVersion(String mac) {
		return (String) firmVersions.get(mac);
	}

	@Override
	public void onDescriptorRead(byte[] value, UUID uuid, int status) {

	}

	@Override
	public void onScanResult(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		// This is an else-if chain tested in the order Pulse, Body Scale, Activity, AM3S, so each
		// name is checked against one type only. The device is selected only if that type's bit is
		// set in flagBleLink, so with flagBleLink 0 nothing is selected.
		if ((device.getName() != null)
				&& device.getName().contains(BLE_PO3_NAME)) {
			if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_PO3_PERMISSION) != 0) {
				selectDevice(device);
			}
		} else if ((device.getName() != null)
				&& device.getName().contains(BLE_HS4_NAME)) {
			if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_HS4_PERMISSION) != 0) {
				selectDevice(device);
			}
		} else if ((device.getName() != null)
				&& device.getName().contains(BLE_AM3_NAME)) {
			if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_AM3_PERMISSION) != 0) {
				selectDevice(device);
			}

		} else if ((device.getName() != null)
				&& device.getName().contains(BLE_AM3S_NAME)) {
			if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_AM3S_PERMISSION) != 0) {
				selectDevice(device);
			}

		}
	}

	@Override
	public void onServicesDiscovered(BluetoothDevice device, int status) {
		// Status 0 means success; any other status disconnects the device.
		if (status == 0) {
			discoverService();
		} else {
			lpcbt.disconnect(device.getAddress().replace(":", ""));
		}
	}

	/**
	 * 开始或停止扫描设备
	 *
	 * @param enable
	 *            - true or false
	 */
	private void setScanning(boolean enable) {
		if (enable) {
			lpcbt.startScanDevice();
		} else {
			lpcbt.stopScanDevice();
		}
	}

	@Override
	public void connect(BluetoothDevice device, boolean autoConnect) {
		// The same home key guard as scanning applies here: no scan stop, broadcast or connect
		// happens.
		if (DeviceManager.isHomeKey()) {
			return;
		}
		stopScanning();

		// The connecting broadcast carries the colon-free MAC, while the library connects with the
		// full address.
		sendBroadcast(new Intent(DeviceManager.MSG_BLE_CONNECTING_DEVICE)
				.putExtra("mac", device.getAddress().replace(":", "")));

		myDevice = device;
		lpcbt.connectDevice(device.getAddress());

	}

	@Override
	public void disconnect(BluetoothDevice device) {
		lpcbt.disconnect(device.getAddress().replace(":", ""));
	}

	@Override
	public Context getContext() {
		return this;
	}

	Handler handler = new ConnectHandler43(this);

	@Override
	public void discoverService() {
		// Any exception from the library's discovery disconnects the current device instead of
		// propagating.
		try {
			lpcbt.discoverService();
		} catch (Exception e) {
			lpcbt.disconnect(myDevice.getAddress().replace(":", ""));
		}
	}

	@Override
	public void sendData(BluetoothDevice device, byte[] data,
			BaseCommand command) {
		// The command is stored so that onCharacteristicChanged can hand it replies from a device
		// not yet in the shared map.
		this.command = command;
		lpcbt.sendData(device, data);
	}

	@Override
	public void onDescriptorWrite() {
		// Once the notification descriptor is written, the service asks the library for identity
		// data, which comes back through onCharacteristicRead.
		lpcbt.getIDPS();
	}

	Timer timer;
	TimerTask timerTask;

	/**
	 * Uses the same uppercase two-digit hex encoding as BaseDevice.Bytes2HexString, so {0x01,
	 * 0xAB} gives "01AB".
	 */
	private static String bytesToHex(byte[] bytes) {
		String str = "";
		for (int i = 0; i < bytes.length; i++) {
			String tmp = Integer.toHexString(0xFF & bytes[i]);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			str += tmp.toUpperCase();
		}
		return str;
	}

	@Override
	public void stopLpcbtDevice() {
		// Only the scan and its timeout are stopped; connected devices are left as they are.
		stopScanning();
	}

	// Cancels the periodic timer and its task, if one was started
	static void cancelTimer(LPCBT43Service service) {
		if (service.timerTask != null) {
			service.timerTask.cancel();
			service.timer.cancel();
		}
	}
}
