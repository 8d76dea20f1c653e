/*
 * The caller attaches a callback through lpcbtNotify, sets the LPCBTDevice, scans, then calls
 * connectDevice. The connected event starts service discovery, and after onServicesDiscovered the
 * caller runs discoverService(), whose descriptor write ends in onDescriptorWrite. getIDPS() then
 * chains seven reads, each started by the result of the one before. sendData() queues frames that
 * onCharacteristicWrite drains one at a time. links holds per-device state, while currentGatt and
 * idpsIndex are shared by all devices.
 */
package com.brivaza.lpcbt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.brivaza.lpcbt.callback.LPCBTCallBack;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LPCBT link on Android's BLE API (API 18): LE scan, GATT connection, service discovery,
 * notifications on the receive characteristic, writes to the transmit characteristic and the
 * identity (IDPS) reads. Every event goes to the callback attached through lpcbtNotify. Links are
 * keyed by the MAC without colons; discoverService() and getIDPS() work on the device that
 * connected last, with the UUIDs of the LPCBTDevice set through setLpcbtdevice().
 */
public class LPCBT {

	/**
	 * While true, scan results and connection changes are not reported.
	 */
	public static boolean destroy = false;

	/**
	 * The callback must be attached before connecting, because only the scan callback checks it
	 * for null.
	 */
	public final Notify lpcbtNotify = new Notify();

	private final Context context;
	private final BluetoothAdapter adapter;
	private LPCBTCallBack callBack;
	private LPCBTDevice lpcbtDevice;
	/**
	 * This is a concurrent map because GATT callbacks and caller methods may run on different
	 * threads.
	 */
	private final ConcurrentHashMap<String, Link> links = new ConcurrentHashMap<String, Link>();
	/**
	 * Set on every connection and not cleared on disconnect, so it always refers to the device
	 * that connected last.
	 */
	private BluetoothGatt currentGatt;

	private String protocol;
	private String acceName;
	private String acceFirm;
	private String acceHard;
	private String acceManu;
	private String acceMode;
	private String acceSeri;
	/**
	 * Position 0 to 6 in idpsUuids(); it selects both the next read and the field that stores the
	 * result.
	 */
	private int idpsIndex;

	public LPCBT(Context context) {
		this.context = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Hands the events of an LPCBT to a callback.
	 */
	public static final class Notify {
		public void attach(LPCBT lpcbt, LPCBTCallBack callBack) {
			// This replaces any earlier callback; an LPCBT has only one.
			lpcbt.callBack = callBack;
		}
	}

	/**
	 * One connected device: its gatt, its transmit characteristic and the frames waiting to be
	 * written, one GATT write at a time.
	 */
	private static final class Link {
		BluetoothGatt gatt;
		BluetoothGattCharacteristic transmit;
		/**
		 * Guarded by synchronizing on the Link; writing is true while one GATT write is
		 * outstanding.
		 */
		final LinkedList<byte[]> queue = new LinkedList<byte[]>();
		boolean writing;

		Link(BluetoothGatt gatt) {
			this.gatt = gatt;
		}
	}

	public void setLpcbtdevice(LPCBTDevice lpcbtDevice) {
		this.lpcbtDevice = lpcbtDevice;
	}

	public void startScanDevice() {
		// The same scanCallback instance is passed to start and stop, which stopLeScan needs to
		// match the scan.
		adapter.startLeScan(scanCallback);
	}

	public void stopScanDevice() {
		adapter.stopLeScan(scanCallback);
	}

	/**
	 * @param mac
	 *            the MAC with colons
	 */
	public void connectDevice(String mac) {
		// Any earlier gatt for this MAC is closed first, so each device keeps one link.
		Link old = links.remove(key(mac));
		if (old != null) {
			old.gatt.close();
		}
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		// autoConnect is false, so this is a direct connection attempt.
		BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
		if (gatt != null) {
			// The connected callback also uses putIfAbsent, so whichever runs first creates the
			// entry.
			links.putIfAbsent(key(mac), new Link(gatt));
		}
	}

	/**
	 * Asks the device to disconnect; the gatt is closed when the disconnection is reported.
	 *
	 * @param mac
	 *            the MAC, with or without colons
	 */
	public void disconnect(String mac) {
		// key() strips colons, so both MAC forms find the same link.
		Link link = links.get(key(mac));
		if (link != null) {
			link.gatt.disconnect();
		}
	}

	/**
	 * Enables notifications on the receive characteristic of the device that connected last;
	 * onDescriptorWrite() follows. Throws when the device lacks the service or characteristic.
	 */
	public void discoverService() {
		// getService returns null before discovery has finished, so this is meant for after
		// onServicesDiscovered; only element [0] of each UUID array is used.
		BluetoothGatt gatt = currentGatt;
		Link link = links.get(key(gatt.getDevice().getAddress()));
		BluetoothGattService service = gatt.getService(UUID.fromString(lpcbtDevice.get_COMM_SERVICE()[0]));
		BluetoothGattCharacteristic receive = service.getCharacteristic(UUID.fromString(lpcbtDevice.get_COMM_RECEIVE()[0]));
		// sendData drops frames for this device until this line has set transmit.
		link.transmit = service.getCharacteristic(UUID.fromString(lpcbtDevice.get_COMM_TRANSMIT()[0]));
		// This enables delivery on the phone side only; the descriptor write below tells the
		// device to send notifications.
		gatt.setCharacteristicNotification(receive, true);
		BluetoothGattDescriptor descriptor = receive.getDescriptor(UUID.fromString(lpcbtDevice.get_CLIENT_CHARACTERISTIC_CONFIG()));
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			throw new IllegalStateException("descriptor write refused");
		}
	}

	/**
	 * Reads the seven identity characteristics in turn; each result goes to onCharacteristicRead.
	 */
	public void getIDPS() {
		// The chain restarts from the protocol string; results already stored stay until they are
		// overwritten.
		idpsIndex = 0;
		readNextIdps();
	}

	/**
	 * This order must match the index cases in onIdpsRead.
	 */
	private String[] idpsUuids() {
		return new String[] { lpcbtDevice.get_PROTOCOL_STRING(), lpcbtDevice.get_ACCESSORY_NAME(),
				lpcbtDevice.get_FIRMWARE_VERSION(), lpcbtDevice.get_HARDWARE_VERSION(),
				lpcbtDevice.get_ACCESSORY_MANUFA(), lpcbtDevice.get_ACCESSORY_MODEL(),
				lpcbtDevice.get_ACCESSORY_SERIAL() };
	}

	private void readNextIdps() {
		BluetoothGatt gatt = currentGatt;
		UUID uuid = UUID.fromString(idpsUuids()[idpsIndex]);
		BluetoothGattService service = gatt.getService(UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(uuid);
		// A missing characteristic or a refused read is reported as a failure with a null value,
		// and the chain stops because no read result will arrive to advance it.
		if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
			callBack.onCharacteristicRead(null, uuid, BluetoothGatt.GATT_FAILURE, false);
		}
	}

	/**
	 * gattCallback routes every characteristic read here, so any read result is taken as the
	 * identity field at idpsIndex.
	 */
	private void onIdpsRead(BluetoothGattCharacteristic characteristic, int status) {
		byte[] value = characteristic.getValue();
		// The index is captured before the callback runs. If the callback calls getIDPS again,
		// idpsIndex becomes 0 and the index check below stops the old chain.
		int index = idpsIndex;
		if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
			// trim removes padding such as trailing zero bytes and spaces.
			String text = new String(value, Charset.forName("UTF-8")).trim();
			switch (index) {
			case 0: protocol = text; break;
			case 1: acceName = text; break;
			// Digits only, as the controls parse it: "1.1.0" gives "110".
			case 2: acceFirm = text.replace(".", ""); break;
			case 3: acceHard = text; break;
			case 4: acceManu = text; break;
			case 5: acceMode = text; break;
			// The serial keeps its raw bytes as hex instead of text.
			default: acceSeri = toHex(value); break;
			}
		}
		// Advancing depends on status alone, so a successful read with a null value still moves on
		// to the next field.
		boolean ok = status == BluetoothGatt.GATT_SUCCESS;
		callBack.onCharacteristicRead(value, characteristic.getUuid(), status, ok);
		// After index 6 succeeds, idpsIndex becomes 7 and no further read starts.
		if (ok && index == idpsIndex && ++idpsIndex < 7) {
			readNextIdps();
		}
	}

	private static String toHex(byte[] value) {
		StringBuilder builder = new StringBuilder();
		for (byte b : value) {
			// Masking avoids negative values, and %02X pads each byte, so {0x0A, 0xFF} gives
			// "0AFF".
			builder.append(String.format("%02X", b & 0xff));
		}
		return builder.toString();
	}

	/**
	 * Writes one frame to the device's transmit characteristic, after the frames before it.
	 */
	public void sendData(BluetoothDevice device, byte[] data) {
		Link link = links.get(key(device.getAddress()));
		// Frames are dropped when the device has no link or discoverService has not run for it.
		if (link == null || link.transmit == null) {
			return;
		}
		synchronized (link) {
			link.queue.add(data);
			// Only the caller that sets writing starts the drain; later frames wait for
			// onCharacteristicWrite.
			if (link.writing) {
				return;
			}
			link.writing = true;
		}
		writeNext(link);
	}

	private void writeNext(Link link) {
		byte[] data;
		synchronized (link) {
			data = link.queue.poll();
			// Clearing writing on an empty queue lets the next sendData start a new drain.
			if (data == null) {
				link.writing = false;
				return;
			}
		}
		// setValue and writeCharacteristic share the characteristic's value, so the pair must not
		// interleave with another write.
		synchronized (link.transmit) {
			link.transmit.setValue(data);
			// On a refused write, the polled frame is not queued again, and the remaining frames
			// wait until the next sendData restarts the drain.
			if (!link.gatt.writeCharacteristic(link.transmit)) {
				synchronized (link) {
					link.writing = false;
				}
			}
		}
	}

	public String getProtocol() {
		return protocol;
	}

	public String getAcceName() {
		return acceName;
	}

	public String getAcceFirm() {
		return acceFirm;
	}

	public String getAcceHard() {
		return acceHard;
	}

	public String getAcceManu() {
		return acceManu;
	}

	public String getAcceMode() {
		return acceMode;
	}

	public String getAcceSeri() {
		return acceSeri;
	}

	private static String key(String mac) {
		// For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		return mac.replace(":", "");
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (!destroy && callBack != null) {
				callBack.onScanResult(device, rssi, scanRecord);
			}
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String mac = key(gatt.getDevice().getAddress());
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				// putIfAbsent keeps the Link made by connectDevice, with its transmit and queue,
				// and adds one for connections that did not go through connectDevice.
				links.putIfAbsent(mac, new Link(gatt));
				// This is updated even while destroy is set, although discovery is then not
				// started.
				currentGatt = gatt;
				if (!destroy) {
					callBack.onConnectionStateChange(gatt.getDevice(), status, newState);
					// The service discovery starts here; onServicesDiscovered follows.
					gatt.discoverServices();
				}
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				// Removing the link discards any queued frames, and a closed gatt cannot be
				// reused, so reconnecting needs connectDevice.
				links.remove(mac);
				gatt.close();
				if (!destroy) {
					callBack.onConnectionStateChange(gatt.getDevice(), status, newState);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The status is passed through unchecked; the callback decides whether to call
			// discoverService.
			callBack.onServicesDiscovered(gatt.getDevice(), status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				callBack.onDescriptorWrite();
			} else {
				// A failed notification enable ends the link; the disconnect event then removes
				// and closes it.
				gatt.disconnect();
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			callBack.onDescriptorRead(descriptor.getValue(), descriptor.getUuid(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			onIdpsRead(characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The next frame is written whatever the status of the previous write was.
			Link link = links.get(key(gatt.getDevice().getAddress()));
			if (link != null) {
				writeNext(link);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notification bytes go to the callback unchanged, tagged with their device.
			callBack.onCharacteristicChanged(gatt.getDevice(), characteristic.getValue());
		}
	};
}
