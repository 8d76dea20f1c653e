/*
 * Feeds two devices, both named Activity Monitor, through
 * LPCBT422Service.gattCallback.onServicesDiscovered, the secondary one first. One offers only the
 * secondary comm service UUID of AM3Control, the other only the primary. A fake BluetoothGatt
 * answers from a map keyed by address, so each device reports just its own service. Both must then
 * have a transmit characteristic keyed by the colon-less address.
 */
package com.brivaza.android.sdk.ble.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Samsung (SDK 17) path: service discovery through GattCallback. */
@RunWith(RobolectricTestRunner.class)
public class GattCallbackTest {

    /**
     * A service with a fixed UUID that hands out a new characteristic for any UUID asked, so only
     * the service UUID decides whether a lookup matches.
     */
    static BluetoothGattService offering(String uuid) {
        return new BluetoothGattService() {
            public UUID getUuid() { return UUID.fromString(uuid); }
            public BluetoothGattCharacteristic getCharacteristic(UUID c) { return new BluetoothGattCharacteristic(); }
        };
    }

    @Test
    public void anActivityMonitorOnThePrimaryServiceIsSetUpAfterOneOnTheSecondary() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice onSecondary = adapter.getRemoteDevice("8C:DE:52:00:00:05"), onPrimary = adapter.getRemoteDevice("8C:DE:52:00:00:06");
        shadowOf(onSecondary).setName("Activity Monitor");
        shadowOf(onPrimary).setName("Activity Monitor");
        AM3Control layout = new AM3Control();
        Map<String, BluetoothGattService> offered = Map.of(onSecondary.getAddress(), offering(layout.get_COMM_SERVICE()[1]),
                onPrimary.getAddress(), offering(layout.get_COMM_SERVICE()[0]));
        LPCBT422Service service = new LPCBT422Service();
        // lpcbtDevice supplies the service UUIDs the callback looks for; it is the same AM3Control
        // the offered UUIDs come from.
        service.lpcbtDevice = layout;
        service.bluetoothGatt = new BluetoothGatt() {
            public List<BluetoothGattService> getServices(BluetoothDevice d) { return List.of(offered.get(d.getAddress())); }
            // Returns the device's service only for its own UUID and null for any other, as a
            // device lacking that service would.
            public BluetoothGattService getService(BluetoothDevice d, UUID u) {
                return offered.get(d.getAddress()).getUuid().equals(u) ? offered.get(d.getAddress()) : null;
            }
        };

        service.gattCallback.onServicesDiscovered(onSecondary, 0);
        service.gattCallback.onServicesDiscovered(onPrimary, 0);

        assertTrue(service.mapTransmitCharacteristic.containsKey("8CDE52000005"));
        assertTrue(service.mapTransmitCharacteristic.containsKey("8CDE52000006"));
    }
}
