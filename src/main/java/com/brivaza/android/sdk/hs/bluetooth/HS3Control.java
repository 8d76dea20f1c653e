/*
 * Drives a Bluetooth body scale over a socket thread: it authorizes the app, tests the link,
 * writes the phone's clock to the device, asks for stored records and decodes the frames the
 * device pushes. verify starts an authorization task on its own thread, and verifyAndConnect,
 * depending on the result code, tests the link with checkConnection. Incoming frames reach
 * analysis through msgInitiative, because the constructor registers this object as a listener. A
 * history-count frame resets the offline buffers, and later offline frames are gathered until the
 * expected byte count arrives. getOfflineData falls back on currentTime and saves it, and only
 * syncDeviceTime sets that field, so that call must come first. Live weights are stored locally,
 * uploaded and passed to observers as JSON.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.util.DateUtils;
import com.brivaza.android.sdk.util.UserIdentifier;
import com.brivaza.android.sdk.hs.c.DataListener;
import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.hs.measure.MeasureRecord;
import com.brivaza.android.sdk.hs.observer_hs3.Subject_HS3;
import com.brivaza.android.sdk.hs.upload.RecordUploader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener side of the scale link: observers on hs3Subject receive connection results, error
 * codes, live weights and offline records, the last two as JSON strings.
 */
public class HS3Control implements DataListener {
    Context context;
    /**
     * Record count announced by the device's count frame. handleOfflineRecord waits for exactly
     * seven bytes per record before it starts the offline-data thread.
     */
    public int historyDataNumber;
    /**
     * Set true when verifyAndConnect starts; only markVerifyFinished clears it.
     */
    boolean verifying = false;
    boolean identified = false;
    public Hs3Protocol commBluetoothForHS3;
    /**
     * Last offline payload, kept so that a frame repeated back to back is not added twice. Each
     * count frame resets it to an empty array.
     */
    private byte[] offlineBytes;
    /**
     * Concatenation of the distinct payloads in offlineDataList, rebuilt after each offline frame.
     */
    byte[] offlineDataBytes;
    private ArrayList offlineDataList;
    public Subject_HS3 hs3Subject;

    /**
     * Clock string written by syncDeviceTime. It stays empty until that call, and getOfflineData
     * saves it as the next sync point.
     */
    String currentTime = "";
    /**
     * Lower bound for history: changeHS3ByteArray2Json keeps only records strictly newer than this
     * time.
     */
    String lastSyncTime = "";
    /**
     * Weight of the latest live reading, decoded from two BCD bytes.
     */
    public float weightResult;
    String address;
    boolean debugEnabled = false;
    String TAG = "HS3Control";
    private SocketRwThread btSocketThread;

    public HS3Control(Context context, SocketRwThread btSocketThread) {
        this.context = context;
        this.btSocketThread = btSocketThread;
        commBluetoothForHS3 = new Hs3Protocol(this.btSocketThread);
        // Registering on the socket thread's handler is what routes incoming frames to
        // msgInitiative; without it analysis never runs.
        this.btSocketThread.controlHandler.addListener(this);
        hs3Subject = new Subject_HS3();
    }

    public void connect(Context context, String address, String project, String model) {
        this.context = context;
        // address is stored before verify because verifyAndConnect reads it for the authorization
        // check, and live records later carry it.
        this.address = address;
        verify(project, model);
    }

    /**
     * 配对 设备与APP
     *
     * @Title: verify
     */
    public void verify(String project, String model) {
        // The task runs on a new thread, so verify returns before authorization has finished.
        ControlCallTask hs3Task = new ControlCallTask(this, project, model);
        new Thread(hs3Task).start();
    }

    final boolean checkConnection() {
        // Command 35 (0x23) tests the link, and any non-null reply counts as success. A failure is
        // reported to observers here but a success is not; the positive connect result comes from
        // syncDeviceTime.
        byte[] testResult = commBluetoothForHS3.sendCommand((byte) 35, null);
        if (testResult != null) {
            if (debugEnabled)
                Log.i(TAG, "体重秤测试连接成功!");
            return true;
        } else {
            if (debugEnabled)
                Log.e(TAG, "体重秤测试连接失败!");
            hs3Subject.notifyObserverConnectResult(false);
        }
        return false;
    }

    /**
     * 同步离线数据
     */
    public void getOfflineData() {
        // 从SharedPreferences里取最近同步的时间，然后同步数据
        // 开始同步数据 发送同步时间

        String macAddress = btSocketThread.device.getAddress().replaceAll(":", "");
        // The last sync time is stored per device in the LastSyncTime preferences file, keyed by
        // the MAC address with its colons removed.
        String storedSyncTime = context.getSharedPreferences("LastSyncTime", 0).getString(macAddress, "");
        if (debugEnabled)
            Log.i(TAG, "保存的时间 " + storedSyncTime);
        // With nothing stored yet, currentTime from syncDeviceTime is used, so a first sync
        // filters from the moment the clock was written.
        lastSyncTime = !"".equals(storedSyncTime) ? storedSyncTime : currentTime;
        if (debugEnabled)
            Log.i(TAG, "lastSyncTime " + lastSyncTime);

        // parseTimeToSeconds gives -1 if the text does not match yyyy-MM-dd HH:mm:ss.
        // splitDateTime is then called once per field, and each call reformats the same instant.
        long lastSyncSeconds = parseTimeToSeconds(lastSyncTime);
        int year = splitDateTime(lastSyncSeconds)[0];
        int month = splitDateTime(lastSyncSeconds)[1];
        int day = splitDateTime(lastSyncSeconds)[2];
        int hour = splitDateTime(lastSyncSeconds)[3];
        int amOrPm = splitDateTime(lastSyncSeconds)[4];

        // The PM flag goes into bit 5 of the hour byte: 15:30 splits into hour 3 and flag 1,
        // giving 1*32+3 = 35 (0x23). An hour of exactly 12 keeps flag 0 and stays 12.
        byte b_hour = (byte) (amOrPm * 32 + hour);
        int minute = splitDateTime(lastSyncSeconds)[5];
        int second = splitDateTime(lastSyncSeconds)[6];

        if (debugEnabled)
            Log.e(TAG, "写入下位机 离线数据时间=" + year + "-" + month + "-" + day + " " + b_hour
                    + ":" + minute + ":" + second);

        // Six bytes, with the year as years past 2000, sent with command 0x25.
        byte[] timedata = {(byte) year, (byte) month, (byte) day, b_hour,
                (byte) minute, (byte) second};
        commBluetoothForHS3.sendCommand((byte) 0x25, timedata);

        if (debugEnabled)
            Log.i(TAG, "保存 同步时间 " + currentTime);
        // The new sync point is saved right after sending, whether or not any records arrive, so
        // the next call starts from this time.
        SharedPreferences preferences = context.getSharedPreferences(
                "LastSyncTime", 0);
        Editor editor = preferences.edit();
        String macAddress1 = btSocketThread.device.getAddress().replaceAll(":", "");
        editor.putString(macAddress1, currentTime);
        editor.commit();
    }

    /**
     * 请求上传历史数据
     */
    public boolean uploadHistoryData() {

        // Sends command 0x27 with no payload and returns true without looking at the reply.
        commBluetoothForHS3.sendCommand((byte) 0x27, null);

        return true;
    }
    /**
     * Dispatches one device frame by its command byte. Each recognised command is acknowledged
     * with confirm before it is handled; an unknown one is only logged.
     */
    public void analysis(byte[] command) {
        if (debugEnabled) {
            Log.i(TAG, "command = " + Bytes2HexString(command, command.length));
        }
        // A frame must have at least six bytes, 0xA0 in byte 0 and 0xA6 in byte 2. Byte 3 is the
        // command, byte 4 a counter, and the payload starts at byte 5. Other frames are dropped
        // with no acknowledgement.
        if (command.length < 6) {
            return;
        }
        if (command[0] != (byte) 0xa0) {
            return;
        }
        if (command[2] != (byte) 0xa6) {
            return;
        }
        byte cmd = command[3];// 指令
        // The device's counter plus one is stored in a static field, so every Hs3Protocol user
        // sees it. It is not wrapped here, so a counter of 0xFF becomes 256.
        Hs3Protocol.sequenceNumber = (command[4] & 0xff) + 1;// 计数
        switch (cmd) {
            case 0x21:// 下发离线数据
                if (debugEnabled) {
                    Log.i(TAG, "离线数据上报");
                }
                confirm();
                handleOfflineRecord(command);

                return;
            case 0x22:// 设备给app回错误信息
                confirm();
                // Byte 5 carries the error code, passed unsigned (0 to 255).
                hs3Subject.notifyObserverErrorMsg(command[5] & 0xff);
                return;
            case 0x26:// 历史数据条数
                confirm();
                historyDataNumber = command[5] & 0xff;
                if (debugEnabled) {
                    Log.i(TAG, "历史数据条数 " + historyDataNumber);
                }
                // A count frame starts a new history transfer. The buffers are emptied here so
                // that records from an earlier transfer are not counted toward the new total.
                offlineBytes = new byte[0];
                offlineDataBytes = new byte[0];
                offlineDataList = new ArrayList<>();
                // With zero records no thread starts, and observers get {"offlineData":[]} at
                // once.
                if (historyDataNumber > 0) {
                    new UploadHistoryThread(this).start();
                    return;
                }
                hs3Subject.notifyObserveroffLineData(changeHS3ByteArray2Json("offlineData", new byte[0], false));
                return;
            case 0x28:// 当前体重数据
                if (debugEnabled) {
                    Log.i(TAG, "当前体重数据");
                }
                confirm();
                // A live frame needs eleven bytes: five header bytes plus six payload bytes, four
                // of packed time and two of BCD weight.
                if (command.length < 11) {
                    return;
                }
                // The six payload bytes form one record without its seventh byte.
                // changeHS3ByteArray2Json never reads that byte, so its 7-step loop decodes
                // exactly one entry.
                byte[] resultOnline = new byte[6];
                for (int i = 0; i < resultOnline.length; i++) {
                    resultOnline[i] = command[i + 5];
                }
                if (debugEnabled) {
                    Log.i(TAG, "result:" + Bytes2HexString(resultOnline, resultOnline.length));
                }
                // dataOnline carries the device's own time fields, while the stored record below
                // uses the phone's clock. The weight comes from bytes 9 and 10, one decimal digit
                // per nibble: 0x07 0x25 gives 0*100 + 7*10 + 2 + 5/10 = 72.5.
                String dataOnline = changeHS3ByteArray2Json("onLineData", resultOnline, true);

                // 体重在数据区的第 5、6 字节 (BCD)
                weightResult = (((command[9] & 0xff) >>> 4) & 0x0F) * 100 + (command[9] & 0xff & 0x0F) * 10 +
                        (((command[10] & 0xff) >>> 4) & 0x0F) + (((command[10] & 0xff) & 0x0F)) / 10.0f;

                // The measure, create, update and start times all use this one phone timestamp in
                // seconds.
                long measureTime = System.currentTimeMillis() / 1000;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String measureDate = dateFormat.format(new Date(measureTime * 1000));
                String createTime = dateFormat.format(new Date(System.currentTimeMillis()));
                MeasureRecord record = new MeasureRecord();
                record.setIndex(1);
                record.setMeasureTime(measureTime);
                record.setMeasureDate(measureDate);
                record.setCreateTime(measureTime);
                record.setWeight(weightResult);
                record.setBodyFat(0.0);
                record.setNickname(DateUtils.now());
                record.setMuscle(0.0f);
                record.setBone(0.0f);
                record.setProtein(0.0f);
                record.setVisceralFat(0.0f);
                record.setBmr(0.0f);
                record.setCalorie(0.0f);
                record.setScore(1);
                record.setSubcutaneousFat(0.0f);
                record.setUpdateTime(measureTime);
                record.setRemark("");
                record.setStatus(1);
                record.setDeviceMac("");
                record.setModel("123");
                record.setFirmware(address);
                record.setUnit(1);
                record.setStartTime(measureTime);
                record.setAge(1);
                record.setHeight(1);
                record.setNickname("");
                record.setAvatarUrl("");
                record.setPhone("");
                record.setLocation("");
                record.setDataType(7);
                HsDatabase hsDatabase = new HsDatabase(context);
                // The record goes into the TB_HSResult table, and the upload below runs whether or
                // not the insert succeeded.
                Boolean insert = hsDatabase.insert("TB_HSResult", record);
                if (insert) {
                    if (debugEnabled) {
                    }
                }

                RecordUploader uploader = new RecordUploader(context, address);
                uploader.upload();

                // Observers are notified only after the insert and the upload call have returned.
                hs3Subject.notifyObserverResult(dataOnline);
                return;
            case 0x32:
                confirm();
                // Handled on a new thread so that analysis returns without waiting.
                new TimeSyncThread(this).start();
                return;
            case 0x33:
                confirm();
                return;

            // Unknown commands get no confirm.
            default:
                if (debugEnabled) {
                    Log.e(TAG, "unidentify order "
                            + Bytes2HexString(command, command.length));
                }
                return;
        }
    }

    /**
     * Acknowledges a device frame with query byte 0xFF.
     */
    public void confirm() {
        commBluetoothForHS3.sendQuery((byte) 0XFF);
    }

    private void handleOfflineRecord(byte[] command) {
        // The payload runs from byte 5 up to, but not including, the last byte, so a 13-byte frame
        // yields 7 bytes, which is one record.
        byte[] offline = new byte[command.length - 6];
        for (int i = 0; i < offline.length; i++) {
            offline[i] = command[i + 5];
        }
        if (debugEnabled) {
            Log.i(TAG, "offline " + Bytes2HexString(offline, offline.length));
        }
        // 判断是否重复上报
        if (offlineBytes != null) {
            // Payloads are compared as hex strings, which amounts to a byte-by-byte equality test;
            // an equal payload only replaces the stored copy.
            if (!Bytes2HexString(offlineBytes, offlineBytes.length).equals(
                    Bytes2HexString(offline, offline.length))) {
                offlineDataList.add(offline);
                offlineBytes = new byte[0];
                offlineBytes = offline;
            } else {
                offlineBytes = offline;
            }
        } else {
            offlineBytes = offline;
            offlineDataList.add(offline);
        }

        // 拼接字符串
        offlineDataBytes = new byte[0];
        offlineDataBytes = concatBytes(offlineDataList);

        // Completion is detected by size: three announced records finish once 21 bytes have
        // arrived. The thread starts only on an exact match.
        if (offlineDataBytes.length == historyDataNumber * 7) {
            // 同步设备的离线数据
            new OfflineDataThread(this).start();
        }
    }

    /**
     * Two uppercase hex digits per byte, so {0x0A, 0xFF} gives "0AFF". length must not exceed
     * b.length.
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

    /**
     * Sums the lengths first so the result is allocated once, then copies each array in list
     * order. An empty list gives an empty array.
     */
    private static byte[] concatBytes(List<byte[]> byteList) {
        int totalLength = 0;
        for (byte[] item : byteList) {
            totalLength += item.length;
        }
        byte[] buffer = new byte[totalLength];
        int bufferLength = 0;
        for (byte[] item : byteList) {
            System.arraycopy(item, 0, buffer, bufferLength, item.length);
            bufferLength += item.length;
        }
        return buffer;
    }

    /**
     * Parses in the default time zone and returns epoch seconds, or -1 when the text does not
     * match the pattern.
     */
    private static long parseTimeToSeconds(String timeStr) {
        long timeLong = -1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timeLong = dateFormat.parse(timeStr).getTime();
            timeLong = timeLong / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeLong;
    }

    /**
     * Inverse of parseTimeToSeconds: turns epoch seconds into a local yyyy-MM-dd HH:mm:ss string.
     */
    private static String formatTime(long time) {
        Date myDate = new Date();
        myDate.setTime(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTime = sdf.format(myDate);
        return strTime;
    }

    /**
     * Returns {year-2000, month, day, hour, pmFlag, minute, second} in local time. Only hours 13
     * to 23 are folded, so 15 becomes 3 with flag 1, while 0 and 12 keep their value and flag 0.
     */
    private static int[] splitDateTime(long time) {
        Date myDate = new Date();
        myDate.setTime(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTime = sdf.format(myDate);
        int year = Integer.parseInt(strTime.split(" ")[0].split("-")[0]) - 2000;
        int month = Integer.parseInt(strTime.split(" ")[0].split("-")[1]);
        int day = Integer.parseInt(strTime.split(" ")[0].split("-")[2]);
        int hour = Integer.parseInt(strTime.split(" ")[1].split(":")[0]);
        int amOrPm = 0;// 0-AM;1-PM
        if (hour > 12) {
            hour = hour - 12;
            amOrPm = 1;
        }
        int minute = Integer.parseInt(strTime.split(" ")[1].split(":")[1]);
        int second = Integer.parseInt(strTime.split(" ")[1].split(":")[2]);
        int[] datetime = {year, month, day, hour, amOrPm, minute, second};
        return datetime;
    }

    /**
     * @param command
     * @return String 返回类型
     * @Title: changeHS3ByteArray2Json
     * @Description: 把硬件的数据转成JSON字符串
     */
    public String changeHS3ByteArray2Json(String type, byte[] command,
                                          boolean currentOrHistory) {
        // type becomes the single key of the returned object, for example {"offlineData":[...]}.
        // The current time is the upper bound for history records.
        long timeStamp = System.currentTimeMillis() / 1000;
        if (debugEnabled) {
            Log.i(TAG, "当前时间戳 " + timeStamp);
        }
        try {
            JSONArray mJSONArray = new JSONArray();
            JSONObject mJSONObject = new JSONObject();
            // Each record takes 7 bytes, of which 6 are read. Byte 0 holds years past 2000 in bits
            // 7-2 and the high month bits in bits 1-0. Byte 1 holds the low month bits in bits
            // 7-6, the day in bits 5-1 and the PM flag in bit 0. Byte 2 holds the hour in bits 7-4
            // and the high minute bits in bits 3-0. Byte 3 holds the low minute bits in bits 7-6
            // and the second in bits 5-0. Bytes 4-5 hold the BCD weight.
            for (int i = 0; i < command.length; i = i + 7) {
                //distill data
                int year = ((command[i] & 0xFF & 0xFC) >>> 2) + 2000;
                int month = ((command[i] & 0xFF & 0x03) << 2) + (((command[1 + i]) & 0xFF & 0xC0) >>> 6);
                int day = (((command[1 + i]) & 0xFF & 0x3E) >>> 1);
                int amOrPm = (command[1 + i]) & 0xFF & 0x01;
                int hour = ((command[2 + i]) & 0xFF & 0xF0) >>> 4;
                // The PM flag adds 12 to every hour except 12, which stays 12.
                if (amOrPm == 1 && hour != 12) {
                    hour = hour + 12;
                }
                // For example, byte 2 = 0x3A and byte 3 = 0x8F give hour 3, minute (0xA<<2)+2 = 42
                // and second 0x0F = 15.
                int minute = ((command[2 + i] & 0xFF & 0x0F) << 2) + ((command[3 + i] & 0xFF & 0xC0) >>> 6);
                int second = command[3 + i] & 0xFF & 0x3F;
                // The string is zero-padded and reparsed so that each record gets an epoch time in
                // the local zone.
                String time = (year < 10 ? "0" + year : year) + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day) + " " +
                        (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
                long timeStampOfOfflineData = parseTimeToSeconds(time);
                if (debugEnabled) {
                    Log.i(TAG, "data= " + year + "-" + month + "-" + day + " " +
                            hour + ":" + minute + ":" + second);
                    Log.i(TAG, "数据时间戳 " + timeStampOfOfflineData);
                    Log.i(TAG, "数据时间 " + formatTime(timeStampOfOfflineData));
                }
                // This is a local variable, so decoding leaves the weightResult field unchanged.
                float weightResult = ((command[4 + i] & 0xFF & 0xF0) >>> 4) * 100 + (command[4 + i] & 0xFF & 0x0F) * 10 +
                        ((command[5 + i] & 0xFF & 0xF0) >>> 4) + ((command[5 + i] & 0xFF & 0x0F)) / 10.0f;
                if (debugEnabled) {
                    Log.i(TAG, "weightResult= " + weightResult);
                }
                // Live data (true) is never filtered.
                if (currentOrHistory) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("offlineDate", formatTime(timeStampOfOfflineData));
                    jsonObject.put("weightResult", weightResult + "");
                    mJSONArray.put(jsonObject);
                } else {
                    // 历史数据需要加个判断条件
                    if (timeStampOfOfflineData < timeStamp) {
                        // History keeps only records strictly after lastSyncTime and before now.
                        // An unparseable lastSyncTime gives -1, so every past record passes.
                        if (timeStampOfOfflineData > parseTimeToSeconds(lastSyncTime)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("offlineDate", formatTime(timeStampOfOfflineData));
                            jsonObject.put("weightResult", weightResult + "");
                            mJSONArray.put(jsonObject);
                        }
                    }
                }
            }
            mJSONObject.putOpt(type, mJSONArray);
            if (debugEnabled) {
                Log.i(TAG, "JSON " + mJSONObject.toString());
            }
            return mJSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void disconnect() {
        this.btSocketThread.close();
    }

    @Override
    public void msgInitiative(byte[] msg) {
        // Entry point for frames delivered by the socket thread's handler.
        analysis(msg);
    }

    /**
     * @return float 返回类型
     * @Title: getTimeZone
     * @Description: 获取 所在 时区
     */
    public static float getTimeZone() {
        // Offset from UTC in hours, fractional for half-hour zones: a raw +1 h with 1 h of
        // daylight saving in effect gives 2.0, and +5:30 gives 5.5.
        TimeZone tz = TimeZone.getDefault();
        float mDST = tz.getDSTSavings() / (1000.0f * 60 * 60);
        boolean isDaylight = tz.inDaylightTime(new Date());
        float mDefaultTz = tz.getRawOffset() / (1000.0f * 60 * 60);

        float lst_time;

        if (isDaylight)
            lst_time = mDST + mDefaultTz;
        else
            lst_time = mDefaultTz;
        return lst_time;
    }

    /**
     * 校验接口权限，根据返回结果通知并测试连接
     */
    static void verifyAndConnect(HS3Control control, String project, String model) {
        // verifying is set here and cleared only by markVerifyFinished. Codes 1 to 3 persist an
        // IsIdentifed flag for the API in the noNetWorkTime preferences, mark the control
        // identified, start the matching notifier and test the link; code 2 also runs
        // UserIdentifier. Code 4 does the same without persisting. Codes 5 to 8 only notify, 33
        // starts the authorization dialog thread, and any other value does nothing.
        control.verifying = true;
        String[] apiNames = {"OpenApiWeight"};
        String address = control.address;
        AccountStore verifier = new AccountStore();
        int verifyResult = verifier.checkAuthorization(control.context, apiNames, project, model, address);
        if (control.debugEnabled)
            Log.i(control.TAG, "返回num:" + verifyResult);
        switch (verifyResult) {
            case 1: {
                SharedPreferences preferences = control.context.getSharedPreferences("noNetWorkTime", 0);
                Editor editor = preferences.edit();
                editor.putBoolean("IsIdentifed" + apiNames[0], true);
                editor.commit();
                control.identified = true;
                new NotifyStatus1Thread(control).start();
                control.checkConnection();
                return;
            }
            case 2: {
                SharedPreferences preferences = control.context.getSharedPreferences("noNetWorkTime", 0);
                Editor editor = preferences.edit();
                editor.putBoolean("IsIdentifed" + apiNames[0], true);
                editor.commit();
                UserIdentifier cloudSync = new UserIdentifier(control.context, control.address);
                cloudSync.identify();
                control.identified = true;
                new NotifyStatus2Thread(control).start();
                control.checkConnection();
                return;
            }
            case 3: {
                SharedPreferences preferences = control.context.getSharedPreferences("noNetWorkTime", 0);
                Editor editor = preferences.edit();
                editor.putBoolean("IsIdentifed" + apiNames[0], true);
                editor.commit();
                control.identified = true;
                new NotifyStatus3Thread(control).start();
                control.checkConnection();
                return;
            }
            case 4: {
                control.identified = true;
                new NotifyStatus4Thread(control).start();
                control.checkConnection();
                return;
            }
            case 5:
                new NotifyStatus5Thread(control).start();
                return;
            case 6:
                new NotifyStatus6Thread(control).start();
                return;
            case 7:
                new Hs3Status7Notifier(control).start();
                return;
            case 8:
                new Hs3Status8Notifier(control).start();
                return;
            case 33: {
                Context context = control.context;
                new AuthorizationDialogThread(control, context, project, model).start();
                break;
            }
            default:
                break;
        }
    }

    static void markIdentified(HS3Control control, boolean identified) {
        control.identified = true;
    }

    static void markVerifyFinished(HS3Control control, boolean verifying) {
        control.verifying = false;
    }

    /**
     * 把当前时间写入下位机
     */
    static boolean syncDeviceTime(HS3Control control) {
        // Calendar.HOUR is 0-11 and AM_PM is 0 or 1. For 15:04:05 that gives hour 3 and flag 1, so
        // the hour byte is 3+32 = 35 and currentTime ends in 15:4:5, without zero padding.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        int amOrPm = calendar.get(Calendar.AM_PM);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // This is the sync point that getOfflineData later falls back on and saves.
        control.currentTime = "20" + year + "-" + month + "-" + day + " "
                + (hour + amOrPm * 12) + ":" + minute + ":" + second;
        int hourByte = hour + amOrPm * 32;
        if (control.debugEnabled)
            Log.i(control.TAG, "写入下位机 同步时间 " + control.currentTime);
        byte[] timeData = {(byte) year, (byte) month, (byte) day, (byte) hourByte,
                (byte) minute, (byte) second};
        // The reply to command 0x20 decides the connection result; this is where observers learn
        // of a successful connect.
        if (control.commBluetoothForHS3.sendCommand((byte) 0x20, timeData) != null) {
            control.hs3Subject.notifyObserverConnectResult(true);
            return true;
        }
        control.hs3Subject.notifyObserverConnectResult(false);
        return false;
    }
}
