/*
 * Turns BLE connection events into observer calls on DeviceManager's subjects. The device name
 * picks the subject and the model string, the MAC is passed without colons, and every event ends
 * with manager.scanDevice(). Connect and disconnect share one branch order and differ only in the
 * method each subject receives.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.ConnectCallback;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;

import java.util.Enumeration;

/**
 * 连接体征检测仪回调实现类
 */
final class BleConnectCallback extends ConnectCallback {

    /**
     * Its amMsgSubject, poMsgSubject and hsMsgSubject are read on every event; a null subject
     * skips its branch and the next name test runs.
     */
    final DeviceManager manager;

    BleConnectCallback(DeviceManager manager) {
        this.manager = manager;
    }

    /**
     * The status chooses between the two mirrored halves below, and the device name, read afresh
     * on each test, chooses the subject.
     */
    @Override
    public final void notifyConnected(BluetoothDevice device, int status) {
        // Both locals are set only inside a matching branch; when no branch matches, neither is
        // used.
        String mac;
        String type;
        // Only status 1 counts as connected; every other value takes the disconnect path below.
        if (1 == status) {
            // The MAC loses its colons before reaching any observer, e.g. "AA:BB:CC:DD:EE:FF"
            // becomes "AABBCCDDEEFF".
            mac = device.getAddress().replace(":", "");
            // First match wins: a name containing "Activity" is tested before "AM3S", and a name
            // matching nothing, or no name, notifies no one. The names are matched as the services match them.
            if (manager.amMsgSubject != null && device.getName() != null && device.getName().contains("Activity")) {
                type = "AM3";
                manager.amMsgSubject.notifyDeviceConnected(mac, type);
            } else if (manager.amMsgSubject != null && device.getName() != null && device.getName().contains("AM3S")) {
                type = "AM3S";
                manager.amMsgSubject.notifyDeviceConnected(mac, type);
            } else if (manager.poMsgSubject != null && device.getName() != null && device.getName().contains("Pulse")) {
                // PO observers are walked one by one instead of through a notify method, each
                // receiving msgDeviceConnect_Po with the same mac and type.
                type = "PO3";
                // 通知所有已注册的观察者
                Enumeration observers = manager.poMsgSubject.getObservers();
                while (observers.hasMoreElements()) {
                    ((Interface_Observer_CommMsg_PO) observers.nextElement()).msgDeviceConnect_Po(mac, type);
                }
            } else if (manager.hsMsgSubject != null && device.getName() != null && device.getName().contains("Body")) {
                type = "HS4";
                manager.hsMsgSubject.notifyConnect(mac, type);
            }
            // The scan restarts after every event, even when no subject matched.
            manager.scanDevice();
        } else {
            // Same colon stripping and branch order as the connect path.
            mac = device.getAddress().replace(":", "");
            if (manager.amMsgSubject != null && device.getName() != null && device.getName().contains("Activity")) {
                type = "AM3";
                manager.amMsgSubject.notifyDeviceDisconnected(mac, type);
            } else if (manager.amMsgSubject != null && device.getName() != null && device.getName().contains("AM3S")) {
                type = "AM3S";
                manager.amMsgSubject.notifyDeviceDisconnected(mac, type);
            } else if (manager.poMsgSubject != null && device.getName() != null && device.getName().contains("Pulse")) {
                type = "PO3";
                // 通知所有已注册的观察者
                Enumeration observers = manager.poMsgSubject.getObservers();
                // Each PO observer gets msgDeviceDisconnect_Po in the order the enumeration yields
                // them.
                while (observers.hasMoreElements()) {
                    ((Interface_Observer_CommMsg_PO) observers.nextElement()).msgDeviceDisconnect_Po(mac, type);
                }
            } else if (manager.hsMsgSubject != null && device.getName() != null && device.getName().contains("Body")) {
                type = "HS4";
                manager.hsMsgSubject.notifyDisconnect(mac, type);
            }
            manager.scanDevice();
        }
    }
}
