/*
 * Dispatches authorization status messages posted by AuthDialogThread and DialogClickListener,
 * handling them on the main looper. A status code selects between notifying listeners or
 * observers, recording identification in preferences, sending the device account and a fixed
 * command, or restarting registration for code 33. It shares state with BloodPressureDevice: it
 * reads isAbiMode, context and accountKey, and it writes isRequesting.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class StatusHandler extends Handler {
    final BloodPressureDevice manager;

    StatusHandler(BloodPressureDevice devoceManager) {
        // 状态消息在主线程处理，连接可在任意线程发起
        super(Looper.getMainLooper());
        this.manager = devoceManager;
    }

    /**
     * Codes without a case reach only the isRequesting update and the super call. Handler's
     * default handleMessage does nothing.
     */
    @Override
    public final void handleMessage(Message msg) {
        Bundle bd_name;
        final SharedPreferences IsIdentifed;
        final SharedPreferences.Editor et;

        // 除 33（授权对话框进行中）外，收到结果即结束本次认证请求
        if (msg.what != 33) manager.isRequesting = false;

        // When isAbiMode is set, statuses go to manager.listener and codes 1–3 also record
        // identification in preferences. Otherwise they go to manager.observers and nothing is
        // stored.
        if (manager.isAbiMode) {

            switch (msg.what) {

                // The bundle comes from DialogClickListener, so the flag is stored under
                // "IsIdentifedOpenApiBP" in the "noNetWorkTime" file. commit() writes
                // synchronously, so the flag is saved before the listener is notified.
                case 1:
                    bd_name = msg.getData();
                    IsIdentifed =
                            manager.context.getSharedPreferences(
                                    "noNetWorkTime", Context.MODE_PRIVATE);
                    et = IsIdentifed.edit();
                    et.putBoolean("IsIdentifed" + bd_name.getString("apiName"), true);
                    et.commit();
                    manager.listener.notifyObserverUserStatus(1);

                    // The same fixed byte sequence follows codes 1 to 4 in both branches.
                    BloodPressureDevice.sendCommand(this.manager, (byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;
                case 2:
                    bd_name = msg.getData();
                    IsIdentifed =
                            manager.context.getSharedPreferences(
                                    "noNetWorkTime", Context.MODE_PRIVATE);
                    et = IsIdentifed.edit();
                    et.putBoolean("IsIdentifed" + bd_name.getString("apiName"), true);
                    et.commit();
                    manager.listener.notifyObserverUserStatus(2);
                    // Code 2 alone sends manager.accountKey to the device, and it does so before
                    // the command bytes.
                    BloodPressureDevice.sendAccount(manager, manager.accountKey);
                    BloodPressureDevice.sendCommand(this.manager,(byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;
                case 3:
                    bd_name = msg.getData();
                    IsIdentifed =
                            manager.context.getSharedPreferences(
                                    "noNetWorkTime", Context.MODE_PRIVATE);
                    et = IsIdentifed.edit();
                    et.putBoolean("IsIdentifed" + bd_name.getString("apiName"), true);
                    et.commit();
                    manager.listener.notifyObserverUserStatus(3);
                    BloodPressureDevice.sendCommand(this.manager, (byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;
                // Code 4 records no identification flag, yet it still sends the command.
                case 4:
                    manager.listener.notifyObserverUserStatus(4);
                    BloodPressureDevice.sendCommand(this.manager,(byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;

                // Codes 5 to 8 only notify and send nothing to the device; 8 is also what both
                // senders post when an exception occurs.
                case 5:
                    manager.listener.notifyObserverUserStatus(5);
                    break;

                case 6:
                    manager.listener.notifyObserverUserStatus(6);
                    break;

                case 7:
                    manager.listener.notifyObserverUserStatus(7);
                    break;

                case 8:
                    manager.listener.notifyObserverUserStatus(8);
                    break;
                // isRequesting stays set for 33, and registration restarts with the credentials
                // from the bundle and the Context in obj. getData() returns an empty Bundle when
                // none was set, so missing keys give null id and secret.
                case 33:
                    bd_name = msg.getData();
                    String id = bd_name.getString("clientID");
                    String secret = bd_name.getString("clientSecret");
                    BloodPressureDevice.startRegistration(manager, (Context) msg.obj,
                            id, secret);
                    break;
            }
        } else {

            // This branch sends the same device calls per code as the branch above but stores no
            // identification flags.
            switch (msg.what) {
                case 1:
                    manager.observers.notifyUserStatus(1);
                    BloodPressureDevice.sendCommand(this.manager,(byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;

                case 2:
                    manager.observers.notifyUserStatus(2);
                    BloodPressureDevice.sendAccount(manager, manager.accountKey);
                    BloodPressureDevice.sendCommand(this.manager, (byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;

                case 3:
                    manager.observers.notifyUserStatus(3);
                    BloodPressureDevice.sendCommand(this.manager,(byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;

                case 4:
                    manager.observers.notifyUserStatus(4);
                    BloodPressureDevice.sendCommand(this.manager,(byte) 0, false, (byte) 75, (byte) 2,
                            (byte) 9, (byte) 1, (byte) 11, (byte) 79);
                    break;

                case 5:
                    manager.observers.notifyUserStatus(5);
                    break;

                case 6:
                    manager.observers.notifyUserStatus(6);
                    break;
                case 7:
                    this.manager.observers.notifyUserStatus(7);
                    break;
                case 8:
                    this.manager.observers.notifyUserStatus(8);
                    break;
                case 33:
                    bd_name = msg.getData();
                    String id = bd_name.getString("clientID");
                    String secret = bd_name.getString("clientSecret");
                    BloodPressureDevice.startRegistration(manager, (Context) msg.obj,
                            id, secret);
                    break;
            }
        }

        super.handleMessage(msg);
    }

}
