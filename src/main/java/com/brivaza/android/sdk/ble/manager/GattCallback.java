/*
 * Receives GATT events for the LPCBT422Service variant and drives its connection sequence. A
 * connected event picks a device control by name and starts discovery. Discovery finds the
 * communication service and enables notification on its receive characteristic. A descriptor write
 * is handed back to the service, and each identity read stores a string and calls a matching
 * static service method, ending at the serial number with identify(). Incoming notifications go to
 * the registered control's command or to the service's own command, and all state lives on the
 * shared service instance.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

final class GattCallback extends BluetoothGattCallback {

	GattCallback(LPCBT422Service service) {
		super();
		this.serviceFound = false;
		this.service = service;
	}

	@Override
	public final void onConnectionStateChange(BluetoothDevice device,
			int status, int newState) {
		// Both the connected and the disconnected branch require bluetoothGatt to be set, so
		// events that arrive while it is null are ignored.
		if (newState == BluetoothProfile.STATE_CONNECTED && service.bluetoothGatt != null) {
			service.currentDevice = device;
			// The name checks form an else-if chain in the order AM3S, Activity, Pulse, Body, so a
			// name containing both "AM3S" and "Activity" gets an AM3S control. A null or unmatched
			// name leaves baseDevice and lpcbtDevice as they were and starts no discovery.
			if (device.getName() != null && device.getName().contains("AM3S")) {
				service.baseDevice = new AM3SControl(service.callback, service, device);
				service.lpcbtDevice = service.baseDevice;
				service.discoverService();
			} else if (device.getName() != null && device.getName().contains("Activity")) {
				service.baseDevice = new AM3Control(service.callback, service, device);
				service.lpcbtDevice = service.baseDevice;
				service.discoverService();
			} else if (device.getName() != null && device.getName().contains("Pulse")) {
				service.baseDevice = new PO3Control(service.callback, service, device);
				service.lpcbtDevice = service.baseDevice;
				service.discoverService();
			} else if (device.getName() != null && device.getName().contains("Body")) {
				service.baseDevice = new HS4Control(service.callback, service, device);
				service.lpcbtDevice = service.baseDevice;
				service.discoverService();
			}
		}
		// While ignoreDisconnect is set, this step is skipped. Otherwise the device is dropped
		// from the shared map by its colon-free MAC ("AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF")
		// and listeners get state 0.
		if (newState == BluetoothProfile.STATE_DISCONNECTED && service.bluetoothGatt != null && !service.ignoreDisconnect) {
			String mac = device.getAddress().replace(":", "");
			LPCBT422Service.mapBluetooth40DeviceConnected.remove(mac);
			service.deviceManager.lpcbtconnectCall.notifyConnected(device,0);
		}
	}

	@Override
	public final void onServicesDiscovered(BluetoothDevice device, int status) {
		// Status 0 is GATT success; for any other status this method does nothing.
		if (status == 0) {
			List<BluetoothGattService> services = service.bluetoothGatt
					.getServices(device);
			serviceFound = false;
			for (BluetoothGattService gattService : services) {
				// The second entry of each UUID array is used only when the device name contains
				// "Activity" and the device exposes this exact service UUID.
				if (device.getName().contains("Activity")
						&& gattService.getUuid().toString()
								.equals("636f6d2e-6a69-7561-6e2e-414d56313000")) {
					service.useSecondaryUuids = true;
					serviceFound = true;
				}

			}

			// serviceFound is reset for each discovery, so each device is judged by its own services.
			if (!serviceFound) {
				service.useSecondaryUuids = false;
			}

			// Each get_COMM_* array holds the primary UUID at index 0 and the alternate at index
			// 1. The same index is used for the service, transmit and receive lookups, so all
			// three come from one set.
			String commService = null;
			if (service.useSecondaryUuids) {
				commService = service.lpcbtDevice.get_COMM_SERVICE()[1];
			} else {
				commService = service.lpcbtDevice.get_COMM_SERVICE()[0];
			}

			BluetoothGattService commGattService = service.bluetoothGatt
					.getService(device,
							UUID.fromString(commService));
			// If the service is missing, or later the receive characteristic is missing, nothing
			// is registered and notification is never enabled for this device.
			if (commGattService == null) {
				return;
			}
			String commTransmitStr = null;
			if (service.useSecondaryUuids) {
				commTransmitStr = service.lpcbtDevice.get_COMM_TRANSMIT()[1];
			} else {
				commTransmitStr = service.lpcbtDevice.get_COMM_TRANSMIT()[0];
			}
			BluetoothGattCharacteristic devTransmit = commGattService
					.getCharacteristic(UUID.fromString(commTransmitStr));
			String commReceiveStr = null;
			if (service.useSecondaryUuids) {
				commReceiveStr = service.lpcbtDevice.get_COMM_RECEIVE()[1];
			} else {
				commReceiveStr = service.lpcbtDevice.get_COMM_RECEIVE()[0];
			}
			BluetoothGattCharacteristic devReceive = commGattService
					.getCharacteristic(UUID.fromString(commReceiveStr));
			if (devReceive == null) {
				return;
			}
			// All three maps use the colon-free MAC as key, so a later lookup by address finds the
			// control, service and transmit characteristic together.
			service.mapLpcbtDevice.put(device.getAddress().replace(":",
					""), service.lpcbtDevice);
			service.mapGattService.put(device.getAddress().replace(":",
					""), commGattService);
			service.mapTransmitCharacteristic.put(device.getAddress().replace(":",
					""), devTransmit);
			service.enableNotification(true, devReceive);
		}
	}

	@Override
	public final void onScanResult(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		// Scan records that the service classifies as broadcast mode are dropped before any name
		// check, so such devices are never selected here.
		boolean broadcastMode = service.checkIfBroadcastMode(scanRecord);
		if (broadcastMode) {
			return;
		}

		// Only names containing "Pulse" are selected from scan results here; other device types
		// seen by this callback are ignored.
		if (device.getName() != null && device.getName().contains("Pulse")) {
			service.selectDevice(device);
		}

	}

	@Override
	public final void onCharacteristicChanged(
			final BluetoothGattCharacteristic characteristic) {
		byte[] recvValue = characteristic.getValue();
		BaseDevice baseLpcbtDevice;
		BaseCommand lpcbtCommand;
		// Looks up the control registered for the current device. Until onDeviceConnected has put
		// it in the map, replies go to the service's own command object.
		if ((baseLpcbtDevice = (BaseDevice) LPCBT422Service.mapBluetooth40DeviceConnected
				.get(service.currentDevice.getAddress().replace(":", ""))) == null) {
			service.command.handleResponse(recvValue);
		} else {
			lpcbtCommand = baseLpcbtDevice.getLcbtCommand();
			lpcbtCommand.handleResponse(recvValue);
		}

	}

	@Override
	public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic,
			int status) {

		// Each identity string is decoded as UTF-8, stored in a static service field and in idps,
		// then reported through a static service method with the current device. If decoding
		// throws, the static field keeps its previous value, and that value is what gets stored.
		UUID uuid = characteristic.getUuid();

		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_PROTOCOL_STRING()))) {
			try {
				LPCBT422Service.protocol = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.setProtocol(LPCBT422Service.protocol);

			LPCBT422Service.onProtocolRead(service, service.currentDevice);

		}

		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_NAME()))) {
			try {
				LPCBT422Service.accessoryName = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.setAccessoryName(LPCBT422Service.accessoryName);

			LPCBT422Service.onAccessoryNameRead(service, service.currentDevice);
		}

		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_FIRMWARE_VERSION()))) {

			try {
				LPCBT422Service.firmwareVersion = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.setFirmVersion(LPCBT422Service.firmwareVersion);

			LPCBT422Service.onFirmwareVersionRead(service, service.currentDevice);
		}

		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_HARDWARE_VERSION()))) {

			try {
				LPCBT422Service.hardwareVersion = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.setHardwareVersion(LPCBT422Service.hardwareVersion);

			LPCBT422Service.onHardwareVersionRead(service, service.currentDevice);
		}

		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MANUFA()))) {

			try {
				LPCBT422Service.manufacturer = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			service.idps.setManufacturer(LPCBT422Service.manufacturer);

			LPCBT422Service.onManufacturerRead(service, service.currentDevice);
		}

		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MODEL()))) {

			try {
				LPCBT422Service.model = new String(characteristic.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			service.idps.setModel(LPCBT422Service.model);

			LPCBT422Service.onModelRead(service, service.currentDevice);
		}

		// The serial number is built by parseSerialNumber from the raw bytes rather than decoded
		// as UTF-8. Only this read calls identify() on the service's listener.
		if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_SERIAL()))) {

			LPCBT422Service.serialNumber = LPCBT422Service.parseSerialNumber(
					service, characteristic.getValue());

			service.idps.setSerialNumber(LPCBT422Service.serialNumber);
			service.callback.identify();

		}
	}

	@Override
	public final void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
		// Reading a descriptor enables notification again on the characteristic that owns it.
		BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
		service.enableNotification(true, characteristic);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGattDescriptor descriptor,
			int status) {

		// Every descriptor write is passed to the service whatever its status, because status is
		// not checked.
		LPCBT422Service.onDescriptorWritten(service);

	}

	final LPCBT422Service service;
	/**
	 * Reset and set only inside onServicesDiscovered; it records whether the alternate service was
	 * seen in the current discovery.
	 */
	boolean serviceFound;
}
