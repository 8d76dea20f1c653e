/*
 * Connects Bluetooth blood-pressure devices chosen by name. startConnect filters the name and
 * rejects MACs already registered, connectDevice opens an RFCOMM socket, and connectBp5 or
 * connectBp7 starts a BluetoothReaderThread on that socket and runs BPControl.IdentifyDevice. An
 * identified device is stored in the static mapBPDeviceConnected under its colon-free MAC and
 * announced through msgSubject and a MSG_CONNECTED_DEVICE broadcast. A failure broadcasts
 * MSG_BT_IDLE or MSG_DISCONNECT_DEVICE instead. The map, the current-device fields and the sockets
 * are static, so every instance shares them, and unReceiver stops each stored control before
 * emptying the map.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.control.BpUsbConnector;
import com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.log.FileLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 血压仪通信管理类.
 */
public class BPCommManager {
    /**
     * After a device passes identification, observers get notifyConnect with the colon-free MAC
     * and the model string; the constructor also hands this same subject to BpUsbConnector.
     */
    public Subject_CommMsg_BP msgSubject;
    //蓝牙socket相关
    private BluetoothDevice device;
    /**
     * There is one reader thread and one control per model, so connecting a second device of the
     * same model replaces these references while the earlier control stays in the static map.
     */
    private BluetoothReaderThread bp5Thread, bp7Thread;
    private BPControl bp5Control, bp7Control;
    // 蓝牙相关
    private UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    //蓝牙设备已连接表
    public static ConcurrentHashMap mapBPDeviceConnected = new ConcurrentHashMap();//存储Mac，BPControl
    public static ArrayList listOnlineDevice = new ArrayList();

    //存放当前在线设备
    public static BluetoothDevice onlineBP5Device;
    public static BluetoothDevice onlineBP7Device;
    /**
     * This field is static, so it holds the model ("BP5" or "BP7") of the most recently identified
     * device across all manager instances.
     */
    public static String onlineBPDeviceType;

    //蓝牙socket
    private static BluetoothSocket rfcommSocket;
    /**
     * These sockets are shared by all instances; a failed identification closes the socket and
     * sets it to null.
     */
    private static BluetoothSocket bp7Socket;

    private Context context;
    private String userId;
    public static BluetoothDevice testDevice;

    /**
     * BpUsbConnector.commObservable is static, so USB connects are reported to the subject of the
     * most recently constructed manager.
     */
    public BPCommManager(Context ctx, String userId) {
        context = ctx;
        this.userId = userId;
        msgSubject = new Subject_CommMsg_BP();
        // The BP3 (USB) connect is announced to the same observers.
        BpUsbConnector.commObservable = msgSubject;
    }

    /**
     * 启动连接设备
     *
     * @param bd 要连接的蓝牙设备
     */
    public void startConnect(BluetoothDevice bd) {
        device = bd;
        // Names without BP5, BP7, HS3 or HS5, and names not yet known, are ignored with no broadcast.
        if (device.getName() != null && (device.getName().contains("BP5") || device.getName().contains("BP7") || device.getName().contains("HS3") || device.getName().contains("HS5"))) {
            // The key is the address with colons removed, the same form connectBp5 and connectBp7
            // store under.
            String bluetoothAddr = device.getAddress().replace(":", "");
            //判断当前设备是否已经在bp_connected表中 ，true为已经连接过，false表示没有连接过
            boolean isBPConnected = mapBPDeviceConnected.get(bluetoothAddr) != null;
            // Only devices that passed identification are in the map, so a device whose earlier
            // attempt failed can be tried again, while a repeat of an identified one only reports
            // idle.
            if (isBPConnected) {
                context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
                FileLogger.error("", "该设备已经被连接");
                return;
            }

            if (connectDevice(device)) {
                FileLogger.info("", "添加在线设备成功");
            } else {
                // This branch covers every false result from connectDevice, including HS3 and HS5
                // names: they pass the filter above but map to types 2 and 3, which fall to the
                // default branch.
                context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
                FileLogger.error("", "添加在线设备失败");
            }
        }
    }

    /**
     * 连接设备
     *
     * @param bd 要连接的蓝牙设备
     * @return true:表示已连连接，false，表示未连接
     */
    @SuppressWarnings("null")
    private boolean connectDevice(BluetoothDevice bd) {
        // Returns true only when the socket connects and the device passes IdentifyDevice. Each
        // failure path, including exceptions thrown in connectBp5 or connectBp7, ends as false
        // without throwing.
        try {
            //判断当前要添加的是BP5还是BP7
            FileLogger.info("", "device name = " + bd.getName());

            // The name is read a second time here; a null result throws on contains and the outer
            // handler turns it into false.
            String nowSelectDeviceName = bd.getName();
            // The checks run in order, so a name containing both BP5 and BP7 is treated as BP5
            // (type 0).
            int deviceType =
                    nowSelectDeviceName.contains("BP5") ? 0 :
                            nowSelectDeviceName.contains("BP7") ? 1 :
                                    nowSelectDeviceName.contains("HS3") ? 2 :
                                            nowSelectDeviceName.contains("HS5") ? 3 : -1;
            switch (deviceType) {
                case 0:/********************************************************************************BP5连接***********************************/
                    FileLogger.info("", "device type = 0");
                    try {
                        rfcommSocket = bd
                                .createRfcommSocketToServiceRecord(serviceUuid);
                        // connect() blocks until the link is up or throws IOException, which is
                        // logged and returned as false.
                        rfcommSocket.connect();
                    } catch (ConcurrentModificationException e) {
                        FileLogger.info("", "BP5 socket ConcurrentModificationException:" + e.getMessage());
                        return false;
                    } catch (IOException e) {
                        FileLogger.info("", "BP5 socket IOException:" + e.getMessage());
                        return false;
                    }
                    if (rfcommSocket == null) {
                        FileLogger.info("", "bp5 socket connect:socket is null");
                        return false;
                    }
                    FileLogger.info("", "bp5 socket connected");
                    return connectBp5(bd, rfcommSocket);
                case 1:/********************************************************************************BP7连接***********************************/
                    try {
                        bp7Socket = bd
                                .createRfcommSocketToServiceRecord(serviceUuid);
                        bp7Socket.connect();
                    } catch (ConcurrentModificationException e) {
                        return false;
                    } catch (IOException e) {
                        return false;
                    }
                    if (bp7Socket == null) {
                        return false;
                    }
                    return connectBp7(bd, bp7Socket);
                // Types 2, 3 and -1 all land here and return false.
                default:
                    return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * BP5连接
     *
     * @param bd     蓝牙设备
     * @param socket 蓝牙通信socket
     * @return true:表示已连连接，false，表示未连接
     */

    private boolean connectBp5(BluetoothDevice bd, BluetoothSocket socket) {
        rfcommSocket = socket;
        if (rfcommSocket == null) {
            return false;
        }
        try {
            bp5Thread = new BluetoothReaderThread(context, bd, rfcommSocket);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        bp5Thread.start();

        FileLogger.info("", "bp5BTSocketRWThread start");

        //发送识别协议指令
        bp5Control = new BPControl(userId, context, bp5Thread);

        // On success the control is stored under the colon-free MAC, observers get notifyConnect,
        // and MSG_CONNECTED_DEVICE carries the same MAC as its "mac" extra. On failure only
        // MSG_DISCONNECT_DEVICE is sent and the socket is closed, leaving the map untouched.
        if (bp5Control.IdentifyDevice()) {

            //设备通过识别，保存到mac表和设备表中
            onlineBP5Device = rfcommSocket.getRemoteDevice();
            onlineBPDeviceType = "BP5";
            String bluetoothAddr = bd.getAddress().replace(":", "");

            mapBPDeviceConnected.put(bluetoothAddr, bp5Control);
            FileLogger.info("", "bp5认证成功");
            msgSubject.notifyConnect(rfcommSocket.getRemoteDevice().getAddress().replace(":", ""),onlineBPDeviceType);
            context.sendBroadcast(new Intent(DeviceManager.MSG_CONNECTED_DEVICE).putExtra("mac", bluetoothAddr));
            return true;
        } else {
            //对未识别成功的设备通知断开并关闭socket
            String bluetoothAddr = bd.getAddress().replace(":", "");
            context.sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", bluetoothAddr));

            try {
                // If close throws, the field keeps pointing at the old socket, because the null
                // assignment is skipped.
                rfcommSocket.close();
                rfcommSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Mirrors connectBp5 for BP7 devices, using bp7Socket, bp7Thread and bp7Control and setting
     * onlineBP7Device. Here the broadcast is sent before notifyConnect, the reverse of the BP5
     * order.
     */
    private boolean connectBp7(BluetoothDevice bd, BluetoothSocket socket) {
        bp7Socket = socket;
        if (bp7Socket == null) {
            return false;
        }
        try {
            bp7Thread = new BluetoothReaderThread(context, bd, bp7Socket);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        bp7Thread.start();

        //发送识别协议指令
        bp7Control = new BPControl(userId, context, bp7Thread);

        if (bp7Control.IdentifyDevice()) {
            //设备通过识别，保存到mac表和设备表中
            onlineBP7Device = bp7Socket.getRemoteDevice();
            onlineBPDeviceType = "BP7";
            String bluetoothAddr = bd.getAddress().replace(":", "");

            mapBPDeviceConnected.put(bluetoothAddr, bp7Control);
            context.sendBroadcast(new Intent(DeviceManager.MSG_CONNECTED_DEVICE).putExtra("mac", bluetoothAddr));
            msgSubject.notifyConnect(bp7Socket.getRemoteDevice().getAddress().replace(":", ""),onlineBPDeviceType);
            return true;
        } else {
            //通知未识别成功的设备已断开并关闭socket
            String bluetoothAddr = bd.getAddress().replace(":", "");
            context.sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", bluetoothAddr));

            try {
                bp7Socket.close();
                bp7Socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The controls are stopped before the map is cleared; clearing first would leave disconnectAll
     * nothing to stop.
     */
    public void unReceiver() {
        disconnectAll();
        clearBpMap();
    }

    /**
     * 清理表
     */
    public void clearBpMap() {
        // This only drops the entries and stops no control, so call disconnectAll first if the
        // links should end.
        mapBPDeviceConnected.clear();

    }

    /**
     * 断开所有设备
     */
    public void disconnectAll() {
        // ConcurrentHashMap iterators never throw ConcurrentModificationException, so a connect
        // finishing during this loop is tolerated, but an entry added mid-loop may or may not be
        // stopped.
        for (Map.Entry me : (Set<Map.Entry>) mapBPDeviceConnected.entrySet()) {
            BPControl bpctl = (BPControl) me.getValue();
            bpctl.stop();
        }
    }
}
