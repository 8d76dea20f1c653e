/*
 * Runs one HS4S scale session over a DeviceLink. The constructor registers this object as the
 * link's listener, wraps the link in a PacketCodec and sends the opening A6 F1 command. From then
 * on onMessage unwraps each incoming frame with codec.receive and reacts by its dataType: it
 * answers handshakes, announces the connection, acknowledges and broadcasts weights, stores and
 * uploads results, and walks the offline-record download. The codec's sequence counter,
 * measureMode from startMeasure, the values from setMeasureParams and setUserName, and
 * offlineBuffer all persist between messages, so those setters must run before the replies that
 * read them arrive.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.hs.measure.MeasureRecord;
import com.brivaza.android.sdk.hs.upload.RecordUploader;
import com.brivaza.android.sdk.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hs4s数据处理
 * 
 * 
 */
public final class Hs4sDeviceHandler extends BaseDeviceHandler implements MessageListener {

    private Context               context;
    private PacketCodec           codec;

    /**
     * Reused for every broadcast this handler sends; each case assigns a fresh Intent before use.
     */
    private Intent                intent             = null;

    private BluetoothDevice       device;
    private Hs4sControl           control;

    private int                   userId;
    private int                   timeoutMs;
    /**
     * Chooses the reply to a 0x39 message: 1 sends time plus weight, 2 sends time only, and the
     * default 0 sends nothing.
     */
    private int                   measureMode        = 0;

    /**
     * Collects 0x42 payloads until the last one arrives; it is cleared only when a 0x41 reply
     * arrives, not after parsing.
     */
    private byte[]                offlineBuffer;
    private String                address;
    private String                deviceName;
    private String                hardwareVersion;
    private String                firmwareVersion;
    private String                userName;

    public Hs4sDeviceHandler(DeviceLink deviceLink, Context context, BluetoothDevice device, Hs4sControl control) {
        this.context = context;
        this.device = device;
        this.address = device.getAddress().replace(":", "");
        this.deviceName = "HS4S";
        this.control = control;

        // Registers for replies before anything is sent, so the answer to the opening command
        // cannot arrive unheard.
        deviceLink.setListener(this);
        this.codec = new PacketCodec(deviceLink);

        byte[] deviceMode;
        deviceMode = new byte[2];
        deviceMode[0] = (byte) 0xA6;
        deviceMode[1] = (byte) 0xF1;
        // On a new codec this goes out as B0 04 00 01 A6 F1 98: the checksum 0x98 is the low byte
        // of 0x00 + 0x01 + 0xA6 + 0xF1 = 0x198.
        codec.send(deviceMode);
    }

    /**
     * 0xA6 0x32 更新设备时间 year2(2B 年) month(1B 月) day(1B 日) hour(1B 时) minute(1B 分) second(1B 秒) UserID(1B 用户ID) weight(4B)
     */

    private void sendDateAndWeight(int UserID, int weight) {
        /* 获取当前日历对象 */
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH counts from 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // The earlier subtraction is undone, so the full four-digit year goes into the two year
        // bytes.
        year += 2000;

        byte[] year2 = ByteUtils.shortToBytes(year);

        byte[] frame = new byte[14];
        frame[0] = (byte) 0xA6;
        frame[1] = (byte) 0x32;
        frame[2] = year2[0];
        frame[3] = year2[1];
        frame[4] = (byte) month;
        frame[5] = (byte) day;
        frame[6] = (byte) hour;
        frame[7] = (byte) minute;
        frame[8] = (byte) second;
        // Only the low 8 bits of UserID are sent.
        frame[9] = (byte) UserID;
        byte[] DataWeight = new byte[4];

        int value = weight;

        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 shifts by 24 for the top byte, so a weight of 1000 (0x3E8) yields
            // 00 00 03 E8.
            DataWeight[i] = (byte) ((value >> 24 - i * 8) & 0x000000ff);
        }
        frame[10] = DataWeight[0];
        frame[11] = DataWeight[1];
        frame[12] = DataWeight[2];
        frame[13] = DataWeight[3];
        codec.send(frame);
    }

    private void sendDate() {
        /* 获取当前日历对象 */
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        year += 2000;

        byte[] year2 = ByteUtils.shortToBytes(year);

        // Same layout as the 0x32 frame minus the user and weight bytes: A6 33, two year bytes,
        // then month, day, hour, minute and second.
        byte[] frame = new byte[9];
        frame[0] = (byte) 0xA6;
        frame[1] = (byte) 0x33;
        frame[2] = year2[0];
        frame[3] = year2[1];
        frame[4] = (byte) month;
        frame[5] = (byte) day;
        frame[6] = (byte) hour;
        frame[7] = (byte) minute;
        frame[8] = (byte) second;

        codec.send(frame);
    }

    // 开始测量
    public final void startMeasure(int _mode) {
        // Stored for the 0x39 reply that follows; the command sent here carries no mode.
        this.measureMode = _mode;
        byte[] data = new byte[3];
        data[0] = (byte) 0xA6;
        data[1] = (byte) 0x39;
        data[2] = (byte) 0x01;
        codec.send(data);
    }

    // 请求离线数据0xA6 0x42
    private void requestOfflineData() {
        byte[] data = new byte[2];
        data[0] = (byte) 0xA6;
        data[1] = (byte) 0x42;
        codec.send(data);
    }

    // ACK
    private void sendAck(byte control) {
        byte[] data = new byte[2];
        data[0] = (byte) 0xA6;
        // Acknowledges a device message by echoing its command code after A6.
        data[1] = control;
        codec.send(data);
    }

    @Override
    public final void onMessage(int dataType, byte[] packet) {

        // Null when the frame lacks the A0 header, is a bare 6-byte frame, has a length byte that
        // disagrees with its size, or fails the checksum; such frames are dropped before any case
        // runs. The switch below keys on dataType, not on the payload.
        byte[] message = codec.receive(packet);

        if (message == null) {
            return;
        }

        switch (dataType) {
        // 身份验证
        case 0xFF:
            byte typeCode = this.deviceTypeCode(deviceName);
            // The reply is built by the inherited createHandshake from the type code for the name
            // HS4S.
            byte[] keyData = this.createHandshake(false, typeCode);
            codec.send(keyData);

            break;
        case 0xFD:
            // Entered under the colon-free MAC, the same key form as address, so lookups elsewhere
            // must strip colons too.
            HSCommManager.mapHS4SDeviceConnected.put(this.device.getAddress().replace(":", ""), control);

            // 广播连接结果
            intent = new Intent(Hs4sControl.MSG_HS4S_CONNECTED);

            intent.putExtra(Hs4sControl.MSG_HS4S_MAC, this.address);
            context.sendBroadcast(intent);

            break;
        case 0xFB:
            // 身份验证

            byte extraData;

            extraData = deviceTypeCode(this.deviceName);

            // Answers with processHandshake applied to the payload and the type code.
            byte[] result = processHandshake(message, extraData);
            codec.send(result);
            break;
        case 0xF0:

            // Acknowledged before parsing, so a malformed info block still gets its ACK.
            sendAck((byte) 0xF0);

            {
                String swInfo = "";

                byte[] bProtocolVersion = new byte[15];
                byte[] bWMID = new byte[10];
                byte[] bFwVersion = new byte[3];
                byte[] bHwVersion = new byte[3];
                byte[] bManufacturer = new byte[7];
                byte[] bModel = new byte[9];
                try {
                    // Fixed offsets into the payload: protocol version 0–14, ID 16–25, firmware
                    // 32–34, hardware 35–37, manufacturer 38–44, model 54–62. A payload shorter
                    // than 63 bytes throws inside these copies, and the generic catch swallows it
                    // before either version field is set.
                    for (int i = 0; i < bProtocolVersion.length; i++) {
                        bProtocolVersion[i] = message[i + 0];
                    }

                    for (int i = 0; i < bWMID.length; i++) {
                        bWMID[i] = message[i + 16];
                    }

                    for (int i = 0; i < bFwVersion.length; i++) {
                        bFwVersion[i] = message[i + 32];
                    }

                    for (int i = 0; i < bHwVersion.length; i++) {
                        bHwVersion[i] = message[i + 35];
                    }

                    for (int i = 0; i < bManufacturer.length; i++) {
                        bManufacturer[i] = message[i + 38];
                    }

                    for (int i = 0; i < bModel.length; i++) {
                        bModel[i] = message[i + 54];
                    }

                    // 获取协议版本
                    swInfo += "协议版本：" + new String(bProtocolVersion, "UTF-8") + "\n";
                    // 获取附件署名
                    swInfo += "附件署名：" + new String(bWMID, "UTF-8") + "\n";

                    // 获取固件版本
                    swInfo += "固件版本：" + ByteUtils.toHexString(bFwVersion) + "\n";
                    this.firmwareVersion = ByteUtils.toHexString(bFwVersion);

                    // 获取硬件版本
                    swInfo += "硬件版本：" + ByteUtils.toHexString(bHwVersion) + "\n";
                    this.hardwareVersion = ByteUtils.toHexString(bHwVersion);

                    // 附件型号
                    swInfo += "附件型号：" + new String(bModel, "UTF-8") + "\n";

                    // 生产商
                    swInfo += "生产商：" + new String(bManufacturer, "UTF-8") + "\n";

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            }

        case 0xFE:
            break;

        case 0x32:
            break;

        case 0x33:
            // Status 0x02 starts the offline download by sending A6 41; the device's 0x41 reply
            // then drives the 0x42 requests.
            if (message[0] == 0x02) {
                byte ext = (byte) 0x41;
                final byte[] keyDataT = new byte[2];
                keyDataT[0] = (byte) 0xA6;
                keyDataT[1] = ext;

                codec.send(keyDataT);
            }
            break;
        case 0x34:
            break;

        case 0x35:
            // The whole payload is read as one float by ByteUtils.bytesToFloat.
            float rtd = ByteUtils.bytesToFloat(message);

            // 发送广播
            intent = new Intent(Hs4sControl.MSG_HS4S_REALTIME_DATA);
            intent.putExtra(Hs4sControl.MSG_HS4S_REALTIME_DATA_EXTRA, rtd);

            context.sendBroadcast(intent);

            break;

        /* 测量结果反馈 */
        case 0x36:
            /* 发送应答 */
            sendAck((byte) 0x36);
            // Acknowledged first, then broadcast, stored and uploaded in that order, so a database
            // or upload failure cannot hold back the ACK or the broadcast.
            float fatResultRTD = ByteUtils.bytesToFloat(message);

            // 广播测量结果
            intent = new Intent(Hs4sControl.MSG_HS4S_RESULT_DATA);
            intent.putExtra(Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA, fatResultRTD);
            context.sendBroadcast(intent);

            /* 数据存入数据库 */
            HsDatabase database = new HsDatabase(this.context);
            MeasureRecord recordFat = new MeasureRecord();
            recordFat.setIndex(1);

            // 测量时间戳
            long FATSTAMP = System.currentTimeMillis() / 1000L;
            // Measure, create, update and start times all share this one value in whole seconds;
            // the date string is formatted from a separate clock read.
            recordFat.setMeasureTime(FATSTAMP);

            SimpleDateFormat fatsimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fatdate = fatsimpleDateFormat.format(new Date(System.currentTimeMillis()));

            recordFat.setMeasureDate(fatdate);
            recordFat.setCreateTime(FATSTAMP);

            recordFat.setWeight(fatResultRTD);
            // Only the weight and the timestamps come from the device; the remaining fields hold
            // fixed values.
            recordFat.setBodyFat(0);

            // 设置用户昵称
            recordFat.setNickname(DateUtils.now());

            float FatmusclePercent = 0.0f;

            recordFat.setMuscle(FatmusclePercent);
            recordFat.setBone(0f);
            recordFat.setProtein(0f);
            recordFat.setVisceralFat(0f);
            recordFat.setBmr(0f);
            recordFat.setCalorie(0f);
            // 设置用户健康评分
            recordFat.setScore(1);
            // 设置用户皮下脂肪
            recordFat.setSubcutaneousFat(0f);
            recordFat.setUpdateTime(FATSTAMP);
            recordFat.setRemark("");
            recordFat.setStatus(1);
            // 所使用附件设备的MAC地址
            recordFat.setDeviceMac("");
            // 所使用附件设备的型号
            recordFat.setModel("123");
            recordFat.setFirmware(this.userName);
            // 重量单位
            recordFat.setUnit(1);
            recordFat.setStartTime(FATSTAMP);
            // 测量时用户的年龄
            recordFat.setAge(1);
            // 测量时用户的身高
            recordFat.setHeight(1);
            // 上传者的昵称（测量用户）
            recordFat.setNickname("");
            // 上传者的头像网址（测量用户）
            recordFat.setAvatarUrl("");
            // 上传用户的电话
            recordFat.setPhone("");
            // 上传用户的地理位置
            recordFat.setLocation("");
            // 数据类型
            recordFat.setDataType(7);

            database.insert("TB_HSResult", recordFat);

            // Uses the userName given to setUserName.
            RecordUploader uploader = new RecordUploader(context, userName);
            uploader.upload();

            break;
        case 0x39:
            // Status 3 in reply to the start-measure command triggers the time reply chosen by
            // measureMode; other statuses are ignored.
            if (3 == message[0]) {
                if (2 == measureMode) {
                    sendDate();
                } else if (1 == measureMode) {
                    sendDateAndWeight(userId, timeoutMs);
                }

            }

            break;

        /* 获取离线数据 */
        case 0x42:
            // A nonzero byte at payload index 3 means more records follow, so the next A6 42
            // request goes out and this payload is appended; a zero ends the chain, and the buffer
            // plus this final payload are parsed.
            byte hasMoreDataFlag = message[3];
            if (hasMoreDataFlag != 0x00) {
                this.requestOfflineData();
                offlineBuffer = ByteUtils.concat(offlineBuffer, message);
            } else {
                // the last packet carries a record too
                this.parseOfflineData(ByteUtils.concat(offlineBuffer, message));
            }
            break;

        case 0x41:
            // A nonzero byte at index 1 starts the A6 42 requests; the buffer is cleared in either
            // case so a new download starts empty.
            byte access = message[1];
            this.offlineBuffer = null;
            if (access != 0x00) {
                this.requestOfflineData();
            }
            break;
        default:
            break;
        }

    }

    public final void setMeasureParams(int mUserID, int mTimeout) {
        // Read only by the 0x39 reply in mode 1, where mUserID fills the user byte and mTimeout
        // the four weight bytes.
        this.userId = mUserID;
        this.timeoutMs = mTimeout;
    }

    private void parseOfflineData(byte[] offlineData) {
        long timestamp = System.currentTimeMillis() / 1000L;

        JSONArray offlineJSONArray = new JSONArray();
        JSONObject offlineJsonObject = new JSONObject();

        try {
            // Records are 16 bytes apart from index 0 of the joined payloads; the i + 16 bound
            // drops a trailing partial record instead of reading past the end.
            for (int i = 0; i + 16 <= offlineData.length; i += 16) {

                // Record bytes 4–5 hold the year big-endian, then one byte each for month, day,
                // hour, minute and second.
                int year = (offlineData[4 + i] & 0xFF) * 256 + (offlineData[5 + i] & 0xFF);
                int month = offlineData[6 + i] & 0xFF;
                int day = offlineData[7 + i] & 0xFF;
                int hour = offlineData[8 + i] & 0xFF;
                int minute = offlineData[9 + i] & 0xFF;
                int second = offlineData[10 + i] & 0xFF;

                // Fields are not zero-padded; SimpleDateFormat ignores pattern letter counts when
                // parsing numbers separated by dashes and colons, so single digits still parse.
                String timeString = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;

                // Bytes 11–12 form a big-endian count of tenths: 0x02 0xBC is 700, so 70.0.
                float weight = ((offlineData[11 + i] & 0xFF) * 256 + (offlineData[12 + i] & 0xFF)) / 10f;

                long measureTime = parseTimestamp(timeString);
                // 只保留不晚于当前时间的记录
                if (measureTime <= timestamp) {
                    JSONObject jsonObjectRequest;

                    jsonObjectRequest = new JSONObject();

                    // Reformatting the parsed time yields zero-padded output, and the weight is
                    // stored as a string such as "70.0".
                    jsonObjectRequest.put("offlineDate", formatTimestamp(measureTime));
                    jsonObjectRequest.put("weightResult", weight + "");
                    offlineJSONArray.put(jsonObjectRequest);
                }

            }

            // The broadcast is sent even when no record survives, carrying {"offline":[]}.
            offlineJsonObject.putOpt("offline", offlineJSONArray);

            intent = new Intent(Hs4sControl.MSG_HS4S_OFFLINE_DATA);
            intent.putExtra(Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA, offlineJsonObject.toString());
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long parseTimestamp(String ts) {
        // Returns seconds since the epoch in the default time zone, or -1 when parsing fails.
        long timestamp = -1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timestamp = simpleDateFormat.parse(ts).getTime();
            timestamp /= 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    private static String formatTimestamp(long timestamp) {
        String formattedTimestamp = "";
        Date date = new Date();
        // Converts seconds back to milliseconds for Date; this is the inverse of parseTimestamp.
        date.setTime(timestamp * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formattedTimestamp = simpleDateFormat.format(date);
        return formattedTimestamp;
    }

    public final void setUserName(String mUsername) {
        // Used by the 0x36 result as the uploader's user and stored in the saved record.
        this.userName = mUsername;

    }
}
