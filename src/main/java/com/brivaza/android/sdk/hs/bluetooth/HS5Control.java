/*
 * Writes a user profile to a Bluetooth scale and interprets the device's replies. set sends a
 * first command, and if the protocol object then holds received data, it writes one frame with the
 * user index, id and nickname, waits half a second and sends the stop command. Replies come back
 * through msgInitiative, which the constructor registers with the socket thread's handler.
 * msgInitiative checks the header bytes, acknowledges the frame and reports a success flag to
 * observers of hs5Subject.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;
import android.util.Log;

import com.brivaza.android.sdk.hs.c.DataListener;
import com.brivaza.android.sdk.hs.observer_hs5.Subject_HS5BT;

public class HS5Control implements DataListener {
    private boolean debugEnabled = false;
    private String TAG = "HS5Control";
    public Subject_HS5BT hs5Subject;
    public Hs5Protocol commBluetoothForHS5;
    public SocketRwThread myBtSocketThread;

    public HS5Control(SocketRwThread btSocketThread) {
        this.myBtSocketThread = btSocketThread;
        this.myBtSocketThread.controlHandler.addListener(this);
        commBluetoothForHS5 = new Hs5Protocol(this.myBtSocketThread);
        hs5Subject = new Subject_HS5BT();
    }

    /**
     * 设置用户
     *
     * @param userId
     * @param userIndex
     * @param nickName
     */
    public void set(String userId, int userIndex, String nickName) {
        // The profile is written only if receivedData on the protocol object is non-null after
        // this command.
        byte[] commandGetAllUser = new byte[]{(byte) 0xA9, (byte) 0xF1};
        commBluetoothForHS5.sendCommand(commandGetAllUser);

        boolean result = commBluetoothForHS5.receivedData != null;
        if (result) {
            // getBytes() uses the default charset, UTF-8 on Android, so 32 bytes can hold fewer
            // than 32 characters. Shorter names are zero-padded, so nickNameLen is always 32.
            byte[] nickNameB = new byte[32];
            // The nickname field holds 32 bytes; a longer name is cut there.
            System.arraycopy(nickName.getBytes(), 0, nickNameB, 0, Math.min(nickName.getBytes().length, 32));
            int nickNameLen = nickNameB.length;
            byte[] userIdB = userId.getBytes();
            // The whole id. It must be at most 32 bytes to stay inside its field.
            byte[] bytesCutt = bytesCutt(0, userIdB.length - 1, userIdB);
            int userIdLen = bytesCutt.length;
            // 用户id占第 2~33 字节，昵称从第 34 字节开始
            byte[] data = new byte[34 + nickNameLen];
            data[0] = (byte) 0x00;
            // userIndex is cast to a byte, so only its low 8 bits are sent.
            data[1] = (byte) userIndex;

            for (int i = 0; i < userIdLen; i++) {
                data[2 + i] = bytesCutt[i];
            }
            for (int i = 2 + userIdLen; i < 34; i++) {
                data[i] = (byte) 0x00;
            }

            for (int i = 34; i < 34 + nickNameLen; i++) {
                data[i] = nickNameB[i - 34];
            }

            if (debugEnabled)
                Log.e(TAG, "设置新用户：" + Hs5Protocol.toHexString(data, data.length));
            commBluetoothForHS5.sendRaw(data);
            // The stop command follows half a second later, and the calling thread is blocked for
            // that time.
            SystemClock.sleep(500);
            sendStopCommand();
        }
    }

    /**
     * Copies the inclusive range startIndex..endIndex, so (0, 2) gives three bytes and (0, -1)
     * gives an empty array.
     */
    public static byte[] bytesCutt(int startIndex, int endIndex, byte[] data) {
        byte[] result = new byte[endIndex - startIndex + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = data[startIndex + i];
        }
        return result;
    }

    /**
     * Two-byte command 0xA9 0xE9, sent by set after a profile write.
     */
    final void sendStopCommand() {
        byte[] requestData = {
                (byte) 0xA9, // 协议头
                (byte) 0xE9
        };
        commBluetoothForHS5.sendData(requestData);
    }


    public void disconnect() {
        this.myBtSocketThread.close();
    }

    @Override
    public void msgInitiative(byte[] msg) {
        if (debugEnabled)
            Log.e(TAG, "接收到：" + Bytes2HexString(msg, msg.length));

        byte[] response = msg;

        if (debugEnabled)
            Log.e(TAG, "分析：" + Bytes2HexString(response, response.length));
        // Frames shorter than six bytes, or without 0xA0 at bytes 0 and 2 and 0xA9 at byte 4, are
        // dropped with no acknowledgement.
        if (response.length < 6) {
            return;
        }
        if (response[0] == (byte) 0xA0) {

            if (response[2] == (byte) 0xA0) {

                if (response[4] == (byte) 0xA9) {
                    //b5
                    if (response[5] == (byte) 0xE0 && response.length > 6) {
                        // b6
                        switch (response[6]) {
                            // After an 0xE0 marker, byte 6 selects the outcome. A value of 1
                            // starts the stop thread without an acknowledgement, 2 is acknowledged
                            // and reported as true, and 3 as false. Other values are ignored.
                            case 1:
                                if (debugEnabled)
                                    Log.e(TAG, "AppSetUserFull!");
                                new Hs5StopThread(this).start();
                                break;
                            case 2:
                                if (debugEnabled)
                                    Log.e(TAG, "AppSetUserNameFail!");
                                // Byte 3 is passed unsigned (0 to 255) as the acknowledgement
                                // value.
                                commBluetoothForHS5.sendAck(response[3] & 0xFF);
                                hs5Subject.notifyObserverResult(true);
                                break;
                            case 3:
                                if (debugEnabled)
                                    Log.e(TAG, "AppSetUserIdFail!");
                                commBluetoothForHS5.sendAck(response[3] & 0xFF);
                                hs5Subject.notifyObserverResult(false);
                                break;
                        }
                    } else {
                        // Any other 0xA9 frame, or an 0xE0 frame with no byte 6, is acknowledged
                        // and reported as a failure.
                        if (debugEnabled)
                            Log.e(TAG, "unidentify order " + Bytes2HexString(msg, msg.length));
                        commBluetoothForHS5.sendAck(response[3] & 0xFF);
                        hs5Subject.notifyObserverResult(false);
                    }
                }
            }
        }
    }

    /**
     * Two uppercase hex digits per byte; within this class it is used only for debug logging.
     */
    public String Bytes2HexString(byte[] b, int length) {
        String ret = "";
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
