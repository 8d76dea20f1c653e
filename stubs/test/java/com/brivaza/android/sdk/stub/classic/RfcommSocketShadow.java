/*
 * Test-only shadow of android.bluetooth.BluetoothDevice: an RFCOMM socket per createRfcommSocketToServiceRecord
 * call, as on a phone (Robolectric's gives one shared socket with no remote device), served by the device's
 * stand-in. A device serves one link at a time: while its link is connected, a new socket's connect() fails.
 */
package com.brivaza.android.sdk.stub.classic;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothDevice.class)
public class RfcommSocketShadow extends ShadowBluetoothDevice {
    /** The stand-ins in range, by address. */
    public static final Map<String, ClassicDeviceStub> devices = new ConcurrentHashMap<>();

    @RealObject private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(s, "mDevice", device);
        ClassicDeviceStub stub = devices.get(device.getAddress());
        if (stub == null || (stub.socket != null && stub.socket.isConnected())) {
            shadowOf(s).setConnectException(new IOException("device busy or out of range"));
        } else {
            stub.attach(s);
        }
        return s;
    }
}
