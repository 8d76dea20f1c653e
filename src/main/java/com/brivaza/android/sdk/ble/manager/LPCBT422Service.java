/*
 * Runs one Samsung GATT client for the SDK. onCreate requests the proxy. scanLpcbtDevice starts a
 * scan, and stopLpcbtDevice or ScanTimeoutTask ends it. connect, disconnect, sendData and
 * enableNotification all act on the one bluetoothGatt. After a notification descriptor is written,
 * onDescriptorWritten starts a chain of single IDPS reads in which each static on...Read step
 * issues the next, so only one read is outstanding at a time. Only scan, connect, disconnect and
 * onDestroy check bluetoothGatt for null; discoverService, sendData, enableNotification and the
 * read chain assume it is set.
 */
package com.brivaza.android.sdk.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.android.sdk.device.DeviceManager;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound Android service for SDK 17 Samsung phones, on the Samsung BLE SDK. The GATT profile proxy
 * arrives through GattServiceListener and its events go to GattCallback, which picks the control,
 * enables notifications and reads the identity (IDPS) values in turn through the static steps
 * below. Connected devices are kept in the shared map keyed by MAC without colons.
 */
public class LPCBT422Service extends Service implements LPCBTService {

	/**
	 * Every onBind call returns this same binder, so all clients bind to this one service
	 * instance.
	 */
	private ServiceBinder422 binder = new ServiceBinder422(this);
	Context context;
	DeviceInfo idps;
	BluetoothGatt bluetoothGatt;
	BluetoothDevice currentDevice;
	BluetoothDevice selectedDevice;
	BaseDevice baseDevice;
	BaseDevice lpcbtDevice;
	ConnectionListener callback = new ConnectionCallback(this);
	BaseCommand command;
	boolean ignoreDisconnect = false;
	boolean useSecondaryUuids = false;
	Map mapLpcbtDevice = new ConcurrentHashMap();
	Map mapGattService = new ConcurrentHashMap();
	/**
	 * Holds the transmit characteristic for each device, looked up by sendData with the MAC
	 * address minus its colons.
	 */
	Map mapTransmitCharacteristic = new ConcurrentHashMap();
	DeviceManager deviceManager = DeviceManager.getInstance();
	GattCallback gattCallback = new GattCallback(this);
	Handler handler = new ConnectHandler(this);

	/**
	 * These fields are static, so every instance shares them and each IDPS read overwrites the
	 * previous device's value; onFirmwareVersionRead copies firmwareVersion into firmVersions
	 * before the next read replaces it.
	 */
	static String protocol;
	static String accessoryName;
	static String firmwareVersion;
	static String hardwareVersion;
	static String manufacturer;
	static String model;
	static String serialNumber;

	/**
	 * Scan length in milliseconds, as in LPCBT43Service.
	 */
	private long scanPeriod = 3000;
	/**
	 * scanLpcbtDevice sets both fields and stopLpcbtDevice clears them; null means no timeout is
	 * pending.
	 */
	private Timer scanTimer = null;
	private TimerTask scanTask = null;
	/**
	 * Holds the firmware version per device, filled in onFirmwareVersionRead; its keys are
	 * device.getAddress() as given, colons included, unlike the colon-free keys of the maps above.
	 */
	private Map firmVersions = new HashMap();

	// Bit flags: 1 = AM3, 2 = AM3S, 4 = PO3, 8 = HS4. Not kept: GattCallback.onScanResult selects
	// only "Pulse" devices.
	public void setLinkDevieType(int type) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until bluetoothGatt is set, scan, connect and disconnect do nothing, and onDestroy skips
		// unregistering.
		BluetoothGattAdapter.getProfileProxy(this, new GattServiceListener(this), BluetoothGattAdapter.GATT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each connected device is told to disconnect before the shared map is emptied and the
		// GATT app and proxy are released.
		for (Iterator iterator = mapBluetooth40DeviceConnected.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			((BaseDevice) entry.getValue()).disconnect();
		}
		mapBluetooth40DeviceConnected.clear();
		if (bluetoothGatt != null) {
			bluetoothGatt.unregisterApp();
			BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT, bluetoothGatt);
		}
	}

	@Override
	public DeviceInfo getiDPS() {
		return idps;
	}

	@Override
	public String getFirmVersion(String mac) {
		return (String) firmVersions.get(mac);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * true starts the Samsung GATT scan (results in GattCallback.onScanResult), false stops it.
	 */
	void scan(boolean enable) {
		if (bluetoothGatt == null) {
			return;
		}
		if (enable) {
			bluetoothGatt.startScan();
		} else {
			bluetoothGatt.stopScan();
		}
	}

	@Override
	public void scanLpcbtDevice() {
		// Nothing starts while DeviceManager.isHomeKey() is true, and no timer is created either.
		if (DeviceManager.isHomeKey()) {
			return;
		}
		scan(true);
		scanTimer = new Timer();
		scanTask = new ScanTimeoutTask(this);
		// ScanTimeoutTask fires once after scanPeriod (3000 ms) unless stopLpcbtDevice cancels it
		// first.
		scanTimer.schedule(scanTask, scanPeriod);
	}

	@Override
	public void stopLpcbtDevice() {
		scan(false);
		// Works with no scan pending: each object is cancelled only when set, then nulled, so a
		// second call does nothing more than stop the GATT scan.
		if (scanTask != null) {
			scanTask.cancel();
			scanTask = null;
		}
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	synchronized void selectDevice(BluetoothDevice device) {
		stopLpcbtDevice();
		selectedDevice = device;
		// Message 12 carries no device; the choice is held in selectedDevice.
		handler.sendEmptyMessage(12);
	}

	/**
	 * An advertisement is in broadcast mode when its flags (AD type 0x01) set neither LE Limited
	 * nor LE General Discoverable, or when it has no flags at all.
	 */
	boolean checkIfBroadcastMode(byte[] scanRecord) {
		if (scanRecord == null) {
			return false;
		}
		int index = 0;
		// Walks the length-prefixed AD structures (length byte, type byte, data); the loop guard
		// keeps the type read inside the array.
		while (index + 1 < scanRecord.length) {
			int length = scanRecord[index] & 0xff;
			if (length == 0) {
				break;
			}
			if (scanRecord[index + 1] == 0x01 && index + 2 < scanRecord.length) {
				// Bits 0 and 1 are the discoverable flags: flags 0x06 gives 0x02, so false; flags
				// 0x04 gives 0, so true.
				return (scanRecord[index + 2] & 0x03) == 0;
			}
			index += length + 1;
		}
		// A record with no flags structure, including an empty array or one that starts with a
		// zero length, counts as broadcast mode; only null gives false.
		return true;
	}

	@Override
	public void connect(BluetoothDevice device, boolean autoConnect) {
		if (DeviceManager.isHomeKey() || device == null) {
			return;
		}
		stopLpcbtDevice();
		// The broadcast goes out even when bluetoothGatt is null and no connection attempt
		// follows; the mac extra has its colons removed, the same key form the device maps use.
		sendBroadcast(new Intent(DeviceManager.MSG_BLE_CONNECTING_DEVICE)
				.putExtra("mac", device.getAddress().replace(":", "")));
		if (bluetoothGatt != null) {
			bluetoothGatt.connect(device, autoConnect);
		}
	}

	@Override
	public void disconnect(BluetoothDevice device) {
		if (bluetoothGatt != null) {
			bluetoothGatt.cancelConnection(device);
		}
	}

	@Override
	public void discoverService() {
		// Assumes that both bluetoothGatt and currentDevice are set.
		bluetoothGatt.discoverServices(currentDevice);
	}

	@Override
	public void sendData(BluetoothDevice device, byte[] data, BaseCommand command) {
		this.command = command;
		BluetoothGattCharacteristic transmit = (BluetoothGattCharacteristic) mapTransmitCharacteristic
				.get(device.getAddress().replace(":", ""));
		// With no transmit characteristic for this device, nothing is written and the caller gets
		// no signal; command has still been replaced.
		if (transmit == null) {
			return;
		}
		transmit.setValue(data);
		bluetoothGatt.writeCharacteristic(transmit);
	}

	/**
	 * Enables (or disables) notifications on the characteristic and writes its client
	 * characteristic configuration descriptor; GattCallback.onDescriptorWrite follows.
	 */
	void enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
		bluetoothGatt.setCharacteristicNotification(characteristic, enable);
		// lpcbtDevice must be set because it supplies the descriptor UUID; a characteristic
		// without that descriptor only gets the local notification setting.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
				.fromString(lpcbtDevice.get_CLIENT_CHARACTERISTIC_CONFIG()));
		if (descriptor == null) {
			return;
		}
		descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[] { 0, 0 });
		bluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Reads one identity characteristic of the IDPS service; the value arrives in
	 * GattCallback.onCharacteristicRead, which calls the next step.
	 */
	private static void readIdps(LPCBT422Service service, BluetoothDevice device, String uuid) {
		// Every step looks up the IDPS service again on the given device; a missing service or
		// characteristic issues no read, so no callback arrives and the chain stops there.
		BluetoothGattService idpsService = service.bluetoothGatt.getService(device,
				UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
		if (idpsService == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = idpsService.getCharacteristic(UUID.fromString(uuid));
		if (characteristic != null) {
			service.bluetoothGatt.readCharacteristic(characteristic);
		}
	}

	static void onDescriptorWritten(LPCBT422Service service) {
		// This is the first step after the descriptor write; the chain reads protocol, accessory
		// name, firmware, hardware, manufacturer, model and then serial.
		readIdps(service, service.currentDevice, service.lpcbtDevice.get_PROTOCOL_STRING());
	}

	static void onProtocolRead(LPCBT422Service service, BluetoothDevice device) {
		readIdps(service, device, service.lpcbtDevice.get_ACCESSORY_NAME());
	}

	static void onAccessoryNameRead(LPCBT422Service service, BluetoothDevice device) {
		readIdps(service, device, service.lpcbtDevice.get_FIRMWARE_VERSION());
	}

	static void onFirmwareVersionRead(LPCBT422Service service, BluetoothDevice device) {
		// Relies on the static firmwareVersion already holding the value from this read.
		service.firmVersions.put(device.getAddress(), firmwareVersion);
		readIdps(service, device, service.lpcbtDevice.get_HARDWARE_VERSION());
	}

	static void onHardwareVersionRead(LPCBT422Service service, BluetoothDevice device) {
		readIdps(service, device, service.lpcbtDevice.get_ACCESSORY_MANUFA());
	}

	static void onManufacturerRead(LPCBT422Service service, BluetoothDevice device) {
		readIdps(service, device, service.lpcbtDevice.get_ACCESSORY_MODEL());
	}

	static void onModelRead(LPCBT422Service service, BluetoothDevice device) {
		// This is the last read of the chain; no step follows the serial number.
		readIdps(service, device, service.lpcbtDevice.get_ACCESSORY_SERIAL());
	}

	/**
	 * The serial number comes as raw bytes and is kept as uppercase hex.
	 */
	static String parseSerialNumber(LPCBT422Service service, byte[] value) {
		return service.lpcbtDevice.Bytes2HexString(value);
	}
}
