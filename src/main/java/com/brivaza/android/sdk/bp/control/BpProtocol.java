/*
 * Drives a blood-pressure device over a BpCommand channel: each public command method builds a
 * short byte frame, calls commBlueTooth.send, then reads the reply that send leaves in
 * commBlueTooth.message. Incoming frames go through Analysis, which dispatches on the frame's
 * second byte. Analysis updates the public state fields such as pressureData, measureResult and
 * errorMsg, then reports the change through controlSubject. Replies arrive either through
 * doSomething or, while measuring is set, through the msgByte observer callback. Connection setup
 * reads IDPS first and then runs the IdentifyDevice handshake before other commands are used.
 */
package com.brivaza.android.sdk.bp.control;

import android.bluetooth.BluetoothDevice;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BpProtocol implements com.brivaza.android.sdk.bp.observer_bp3.Interface_Observer_BP3_Bytes{
	
	public com.brivaza.android.sdk.bp.usb.USBDriver getUartInterface() {
		return uartInterface;
	}

	public void setUartInterface(com.brivaza.android.sdk.bp.usb.USBDriver uartInterface) {
		this.uartInterface = uartInterface;
	}

	//USB
	private com.brivaza.android.sdk.bp.usb.USBDriver uartInterface ;
	
	
	// 离线数据
	public int offlineDataNum = 0;
	
	public boolean heartBeat = false;// 脉搏标志位
	
	private boolean measuring = false;// 测量标志位
	
	//Zoor
	public boolean backToZeroING = false;//归零标志位
	public boolean backToZeroOK = false;
	/**
	 * Holds the two bytes carried by the zeroing-complete frame (identifier 50); it is overwritten
	 * on each such frame.
	 */
	public byte[] zero = new byte[2];
	

	public int pressureData; // 实时压力数据
	/**
	 * The Enable flags are cleared before measureData/measureResult are replaced and set again
	 * afterwards, so a reader polling the flag sees true only once the new array is fully written.
	 */
	public boolean measureDataEnable = false;
	public int[] measureData;// 波形数据
	public boolean measureResultEnable = false;
	public int[] measureResult;// 测量结果
	public boolean isSocketThreadAlive;// socket通讯

	
	//小波
	public java.util.LinkedList XiaoBoData;
	public byte[] xiaoBo = new byte[2048];
	public int iterXiaoBo = 0;
	
	private boolean ignoreIncoming = false;// 不关注输入(暂时没用)
	
	public boolean interruptRequire = false; // 异常错误
	
	public byte errorNum;
	public String errorMsg = null;
	
	//角度
	public boolean isAngleOK;
	public static byte[] ANGLE_NO = { -95, 58, 85, 0, 0 }; // 不可以测量的角度
	public static byte[] ANGLE_YES = { -95, 58, 0, 0, 0 }; //角度对了
	public static boolean isLeft = false;
	public static int angle_Value = 0;
	public static final int angle_biger = 1;     //角度大了
	public static final int angle_smaller = 2;  //角度小了
	public static final int angle_ok = 3;  //角度合适
	
		
	/**
	 * A null controller is accepted: no observer is attached, but a BpCommand is still built
	 * around the null thread.
	 */
	public BpProtocol(SocketRwThread controller) {
		socketThread = controller;
		commBlueTooth = new BpCommand(socketThread);
		if (socketThread != null) {// 注册观察者
			socketThread.listener.attach(this);
		}
		// 消息通知模块---BP3消息状态
		controlSubject = new com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3();
		
	}
	
	public BpCommand commBlueTooth;
	private SocketRwThread socketThread;
	
	/**
	 * desc:初始化观察者对象
	 */
	public com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3 controlSubject;
	
	
	public boolean isoffLinedata = false;
	public boolean offLinedata = false;
	public boolean isbacktoConnect = false;
	public boolean backtoConnect = false;
	
	public void setCommUSBForBP(){
		
	}
	/**
	 * desc:获取到IDPS信息
	 */
	public java.lang.String getIDPSInfo() {
		com.brivaza.android.sdk.bp.log.Logger.info("control","获得 IDPS 信息");
		
		// The reply is taken from commBlueTooth.message once send returns; the parsed text is also
		// kept in commBlueTooth.lastMessage, or the literal string "null" when there was no reply.
		byte[] getIDPS = new byte[2];
		getIDPS[0] = -95;
		getIDPS[1] = -15;
		commBlueTooth.send(getIDPS);
		if (commBlueTooth.message != null) {
			commBlueTooth.lastMessage = parseIdps(commBlueTooth.message);
		} else {
			commBlueTooth.lastMessage = "null";
		}
		com.brivaza.android.sdk.bp.log.Logger.error("control","IDPS:" + commBlueTooth.lastMessage);
		
		return commBlueTooth.lastMessage;
		
	}
	 /**
	  * Every field is copied first and the string is built afterwards, so a reply shorter than 65
	  * bytes throws during copying, is caught, and yields an empty string.
	  */
	 private String parseIdps(byte[] buffer)
	    {
	        String IDPS = "";
	        byte[] IDPStemp = new byte[15];
	        byte[] IDPSmodel = new byte[10];
	        byte[] IDPSsoftwareMajor = new byte[3];
	        byte[] IDPSsoftwareMinor = new byte[3];
	        byte[] IDPSvendorName = new byte[7];
	        byte[] IDPSfunctionTemp = new byte[9];

	        try
	        {
	            // Fixed reply offsets: bytes 2–16 are 15 text bytes, 18–27 the model, 34–36 and
	            // 37–39 the two software fields, 40–46 the vendor name, and 56–64 the function
	            // text.
	            for (int i = 0; i < IDPStemp.length; i++)
	            {
	                IDPStemp[i] = buffer[i + 2];
	            }
	            for (int i = 0; i < IDPSmodel.length; i++)
	            {
	                IDPSmodel[i] = buffer[i + 18];
	            }
	            for (int i = 0; i < IDPSsoftwareMajor.length; i++)
	            {
	                IDPSsoftwareMajor[i] = buffer[i + 34];
	            }
	            for (int i = 0; i < IDPSsoftwareMinor.length; i++)
	            {
	                IDPSsoftwareMinor[i] = buffer[i + 37];
	            }

	            for (int i = 0; i < IDPSvendorName.length; i++)
	            {
	                IDPSvendorName[i] = buffer[i + 40];
	            }
	            for (int i = 0; i < IDPSfunctionTemp.length; i++)
	            {
	                IDPSfunctionTemp[i] = buffer[i + 56];
	            }
	            // The six parts are joined with ';'; the two software fields are rendered as
	            // dotted hex by Bytes2HexString2.
	            IDPS = IDPS + new String(IDPStemp, "UTF-8") + ";";
	            IDPS = IDPS + new String(IDPSmodel, "UTF-8") + ";";

	            IDPS = IDPS + Bytes2HexString2(IDPSsoftwareMajor, IDPSsoftwareMajor.length) + ";";
	            IDPS = IDPS + Bytes2HexString2(IDPSsoftwareMinor, IDPSsoftwareMinor.length) + ";";
	            IDPS = IDPS + new String(IDPSvendorName, "UTF-8") + ";";
	            IDPS = IDPS + new String(IDPSfunctionTemp, "UTF-8");

	            com.brivaza.android.sdk.bp.log.Logger.info("IDPS","IDPS:" + IDPS);
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            e.printStackTrace();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }

	        return IDPS;
	    }
	 /**
	     * byte to string
	     *
	     * @param bytes
	     * @param len
	     * @return
	     */
	    public String Bytes2HexString2(byte[] bytes, int len)
	    {
	        // Bytes are written as unpadded lowercase hex, with a dot after every byte except
	        // index 2. For example {0x01,0x02,0x1A} gives "1.2.1a". It is meant for three-byte
	        // input.
	        String disp_code = "";
	        for (int i = 0; i < len; i++)
	        {
	            String disp_temp;
	            int myInt = bytes[i] & 0xFF;
	            disp_temp = Integer.toHexString(myInt);
	            if (2 == i)
	            {
	                disp_code = disp_code + disp_temp;
	            }
	            else
	            {
	                disp_code = disp_code + disp_temp + ".";
	            }
	        }

	        return disp_code;
	    }
	
	/**
	 * desc:设备标识的方法
	 * 
	 */
	public boolean IdentifyDevice() {
		// Challenge-response handshake. A 16-byte challenge goes out in an 0xFA frame, and the
		// reply must return it transformed with a key derived from the device's own id. A second
		// value from the reply is transformed and sent back in an 0xFC frame. Only a final reply
		// whose second byte is 0xFD returns true.
		byte[] random1 = new byte[16];
		byte[] id_prime = new byte[16];
		byte[] r1_prime = new byte[16];
		byte[] r2_prime = new byte[16];

		// 主密钥，需替换为实际值
		byte[] master = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, };
		byte[] masterkey;
		byte[] result_R1;
		// The challenge is seeded from the current time, so each call sends a different challenge.
		Random rd = new Random(System.currentTimeMillis());
		rd.nextBytes(random1);
		for (int i = 0; i < 16; i++) {
			if (random1[i] < 0) {
				random1[i] = (byte) (0 - random1[i]);
			}
		}

		// The challenge is sent in the block order produced by reverseBlocks. The unreversed
		// random1 is kept for the later comparison.
		byte[] random = commBlueTooth.reverseBlocks(random1);
		byte[] writeDB = new byte[18];
		writeDB[0] = (byte) 0xA1;
		writeDB[1] = (byte) 0xFA;
		for (int i = 0; i < 16; i++) {
			writeDB[i + 2] = random[i];
		}

		commBlueTooth.send(writeDB);
		if (commBlueTooth.message == null) {
			return false;
		}
		// The reply needs 50 bytes: a 2-byte header followed by three 16-byte values.
		if (commBlueTooth.message.length < 50) {
			return false;
		}
		String messageString = commBlueTooth.message + "";
		if (!messageString.equals("")) {
			// Bytes 2–17 form the device id, 18–33 the echoed challenge, and 34–49 the second
			// value.
			for (int i = 0; i < 16; i++) {
				id_prime[i] = commBlueTooth.message[i + 2];
				r1_prime[i] = commBlueTooth.message[i + 16 + 2];
				r2_prime[i] = commBlueTooth.message[i + 32 + 2];
			}
		}

		// The session key dataKey is made by encrypting the reversed device id with master; both
		// later transforms use it.
		masterkey = commBlueTooth.reverseBlocks(id_prime);

		byte[] dataKey = XxteaCipher.encrypt(masterkey, master);
		result_R1 = commBlueTooth.reverseBlocks(r1_prime);
		result_R1 = XxteaCipher.encrypt(result_R1, dataKey);
		// The reversed and encrypted echo must match the original challenge in all 16 bytes,
		// otherwise the handshake stops here.
		if (false == commBlueTooth.blocksEqual(random1, result_R1, 16)) // R1不一致
		{
			return false;
		}
		// The second value goes through the same reverse–encrypt steps and is reversed again
		// before sending; the writeDB buffer is reused with a new command byte.
		byte[] result_R2 = commBlueTooth.reverseBlocks(r2_prime);
		result_R2 = XxteaCipher.encrypt(result_R2, dataKey);
		result_R2 = commBlueTooth.reverseBlocks(result_R2);
		writeDB[0] = (byte) 0xA1;
		writeDB[1] = (byte) 0xFC;
		for (int i = 0; i < 16; i++) {
			writeDB[i + 2] = result_R2[i];
		}
		commBlueTooth.send(writeDB);
		if (commBlueTooth.message == null) {
			return false;
		}
		if (commBlueTooth.message.length < 2) {
			return false;
		}
		messageString = commBlueTooth.message + "";
		if (!messageString.equals("")) {
			// Only 0xFD counts as success; 0xFE and any other value both return false.
			if ((byte) 0xFD == commBlueTooth.message[1])// 认证成功
			{
				return true;
			} else if ((byte) 0xFE == commBlueTooth.message[1])// 认证失败
			{
				return false;
			} else {
				return false;
			}
		}
		return false;

	}

	/**
	 * desc:获取电量信息
	 */
	public boolean getBatteryLevel() {
		// The bytes after the command byte stay zero. After a 300 ms wait, the reply must echo 32
		// at index 1 and carry the level at index 2.
		byte[] getBattery = new byte[5];
		getBattery[0] = -95;
		getBattery[1] = 32;
		commBlueTooth.send(getBattery);
		android.os.SystemClock.sleep(300);
		if (commBlueTooth.message == null) {
			return false;
		}
		if (commBlueTooth.message.length < 3 || ((byte) (32 & 255)) != commBlueTooth.message[1]) {
			return false;
		}
		byte battery_value = commBlueTooth.message[2];
		// message[2] is a signed byte, so raw values above 127 arrive negative and are rejected
		// along with anything over 100.
		if (battery_value < 0 || battery_value > 100) {
			return false;
		}
		controlSubject.notifyObserverBattery(battery_value);
		return true;
	}

	public boolean isOffLineData(int type) {
		// Type 1 sends 85 in byte 2 and type 2 leaves it zero. Any other type sends nothing, so
		// offLineData stays null and the result is false.
		byte[] offLineData = null;
		byte[] getOffLineData = new byte[5];
		getOffLineData[0] = -95;
		getOffLineData[1] = 36;
		getOffLineData[2] = 85;

		byte[] noOffLineData = new byte[5];
		noOffLineData[0] = -95;
		noOffLineData[1] = 36;
		switch (type) {
		case 1:// 有离线数据
			commBlueTooth.send(getOffLineData);
			offLineData = commBlueTooth.message;
			break;
		case 2://没有离线数据
			commBlueTooth.send(noOffLineData);
			offLineData = commBlueTooth.message;
		default:
			break;
		}
		if (offLineData == null) {
			return false;
		}
		// True means only that some reply was present; its content is not checked.
		return true;
	}

	/**
	 * desc:获取离线数据个数
	 * 
	 * @return
	 */
	public int getOffLineDataNum() {
		byte[] getOfflineCommend = new byte[5];
		getOfflineCommend[0] = -95;
		getOfflineCommend[1] = 64;
		getOfflineCommend[2] = 1;
		commBlueTooth.send(getOfflineCommend);
		android.os.SystemClock.sleep(300);
		if (commBlueTooth.message == null) {
			return -1;
		}
		// The reply needs at least four bytes and must echo 64 at index 1. Otherwise -1 is
		// returned, which a caller can tell apart from a real count of 0.
		if ((commBlueTooth.message.length <= 3) || (((byte) (64 & 255)) != commBlueTooth.message[1])) {
			return -1;
		}

		// The count is read unsigned, 0–255. It goes into a local variable, so the public
		// offlineDataNum field is not updated.
		int offlineDataNum = commBlueTooth.message[3] & 255;
		
		return offlineDataNum;
	}

	/**
	 * desc:发送获取离线数据命令
	 * 
	 * @return
	 */
	public String getOffLineData() {
		// 获取一个离线数据
		byte[] getOffLineData = new byte[5];
		getOffLineData[0] = -95;
		getOffLineData[1] = 65;
		getOffLineData[2] = 1;
		commBlueTooth.send(getOffLineData);
		// The first four reply bytes are a header; the rest is a run of 8-byte records. A reply of
		// exactly four bytes gives {"bplinedata":[]}.
		if (commBlueTooth.message == null || commBlueTooth.message.length < 4) {
			return null;
		}
		byte[] messageCode = new byte[commBlueTooth.message.length - 4];
		for (int i = 4; i < commBlueTooth.message.length; i++) {
			messageCode[i - 4] = commBlueTooth.message[i];
		}
		return changeBpofflineByteArray2Json("bplinedata", messageCode);
	}
	public boolean FunctionInfo(int type) {
		Calendar gc = Calendar.getInstance();
		gc.setTimeZone(TimeZone.getDefault());
		// Sends the current local time with the year as an offset from 2000 and a 1-based month,
		// since Calendar months start at 0.
		byte year = (byte) (gc.get(Calendar.YEAR) - 2000);
		byte month = (byte) (gc.get(Calendar.MONTH) + 1);
		byte day = (byte) gc.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) gc.get(Calendar.HOUR_OF_DAY);
		byte minute = (byte) gc.get(Calendar.MINUTE);
		byte second = (byte) gc.get(Calendar.SECOND);
		byte[] timeByte = new byte[8];
		timeByte[0] = -95;
		timeByte[1] = 33;
		timeByte[2] = year;
		timeByte[3] = month;
		timeByte[4] = day;
		timeByte[5] = hour;
		timeByte[6] = minute;
		timeByte[7] = second;
		commBlueTooth.send(timeByte);
		android.os.SystemClock.sleep(300);

		if (commBlueTooth.message == null) {
			return false;
		}

		if (commBlueTooth.message.length < 2 || ((byte) (33 & 255)) != commBlueTooth.message[1]) {
			return false;
		}

		// Only type 1 sets any flags. Types 2 and 3 reach parseFunctionInfo, which just clears all
		// four flags, and the method still returns true after a valid echo.
		switch (type) {
		case 1:
			parseFunctionInfo(commBlueTooth.message, 1);
			break;
		case 2:
			parseFunctionInfo(commBlueTooth.message, 2);
			break;
		case 3:
			parseFunctionInfo(commBlueTooth.message, 3);
		default:
			break;
		}
		return true;
	}
	//离线测量设置
	public boolean OfflineMeasureSetting(boolean state) {
		// A true state sends 85 and false sends 0 in byte 2.
		int command = state?85:0;
			byte[] setOfflineCommand = new byte[5];
			setOfflineCommand[0] = -95;
			setOfflineCommand[1] 		= 36;
			setOfflineCommand[2] 		= (byte) (command & 255);
				
			// complete is cleared before sending, so the returned value reflects only this
			// command's completion and not an earlier one.
			commBlueTooth.complete = false;
			commBlueTooth.send(setOfflineCommand);
			return commBlueTooth.complete;
	}
	//蓝牙自动连接设置
	public boolean BluetoothAutoReconnectSetting(boolean state) {
		int command = state?85:0;
			byte[] setReconnectCommand = new byte[5];
			setReconnectCommand[0] = -95;
			setReconnectCommand[1] 		= 37;
			setReconnectCommand[2] 		= (byte) (command & 255);
			commBlueTooth.send(setReconnectCommand);
			// The reply is not read; the result is always false.
			return false;
	}
	public void angleIsOk() {
		commBlueTooth.send(ANGLE_YES);
	}
	
	/**
	     * desc:中断测量
	     *
	     * @return
	     */
	    public boolean InterruptMeasure()
	    {
			byte[] stopMeasureCommand = new byte[5];
			stopMeasureCommand[0] = -95;
			stopMeasureCommand[1] 		= 55;
				
			// complete is reset before sending, and measuring is cleared only when this stop
			// command completes.
			commBlueTooth.complete = false;
			commBlueTooth.send(stopMeasureCommand);
			if (commBlueTooth.complete) {
				measuring = false;
			}
			return commBlueTooth.complete;
	    }
	 
	
	/**
	 * desc:是否上传离线数据
	 * 
	 * @return 
	 */
	public boolean IsUploadOfflineData() {
		// Sends the same frame as getOffLineDataNum but does not read the reply and always returns
		// false.
		byte[] getOfflineCommend = new byte[5];
		getOfflineCommend[0] = -95;
		getOfflineCommend[1] = 64;
		getOfflineCommend[2] = 1;
		commBlueTooth.send(getOfflineCommend);
		return false;
	}
	/*
	 * 传输请求
	 */
	public boolean TransRequire() {
		
			// Sends the same frame as getOffLineData without parsing a reply and always returns
			// false.
			byte[] getOfflineCommend = new byte[5];
			getOfflineCommend[0] = -95;
			getOfflineCommend[1] = 65;
			getOfflineCommend[2] = 1;
			commBlueTooth.send(getOfflineCommend);
			return false;
		
	}
	
	/**
	 * desc:BP3数据解析
	 * 
	 * @param buffer
	 */
	public void Analysis(byte[] buffer) {
		
		if (buffer.length < 2) {
			return;
		}
		// The frame type is byte 1; each case checks the length it needs before reading further
		// bytes, and a short frame is dropped silently.
		byte dataidentify = buffer[1];
		switch (dataidentify) {
		case -16:
			// For this type the frame is also stored as commBlueTooth.message, so a request method
			// waiting on message can read it.
			commBlueTooth.sendQuery(commBlueTooth.status);
			commBlueTooth.message = buffer;
			break;
		case 48:// 正在归零
			backToZeroOK = false;
			backToZeroING = true;
			controlSubject.notifyObserverZoreIng();
			break;
		case 50:// 归零成功
			// Needs at least four bytes: zero[] takes bytes 2 and 3.
			if (buffer.length < 4) {
				break;
			}
			backToZeroOK = true;
			backToZeroING = false;
			zero[0] = buffer[2];
			zero[1] = buffer[3];
			controlSubject.notifyObserverZoreOver();
			break;
		case 54:// 最终结果
			if (buffer.length < 6) {
				break;
			}
			commBlueTooth.sendQuery(commBlueTooth.status);
			// The four result values are bytes 2–5 read unsigned (0–255). Receiving them also ends
			// the measurement.
			measureResultEnable = false;
			measureResult = new int[4];
			measureResult[0] = buffer[2] & 255;
			measureResult[1] = buffer[3] & 255;
			measureResult[2] = buffer[4] & 255;
			measureResult[3] = buffer[5] & 255;
			measureResultEnable = true;
			measuring = false;
			controlSubject.notifyObserverResult(measureResult);
			break;
		case 56:
			if (buffer.length < 3) {
				break;
			}
			measureResultEnable = false;
			interruptRequire = true;
			errorNum = buffer[2];
			String hint = "";
			// Maps the device error code to a hint. Code 11 and any code above 13 fall to "Unknown
			// Error"; observers get only the raw code, and the text stays in errorMsg.
			switch (errorNum) {
			case 0:
				hint = "Pressure system is unstable before measurement";
				break;
			case 1:
				hint = "Fail to detect systolic pressure";
				break;
			case 2:
				hint = "Fail to detect diastolic pressure";
				break;
			case 3:
				hint = "Pneumatic system blocked or cuff is too tight during inflation";
				break;
			case 4:
				hint = "Pneumatic system leakage or cuff is too loose during inflation";
				break;
			case 5:
				hint = "Cuff pressure above 300mmHg";
				break;
			case 6:
				hint = "More than 160 seconds with cuff pressure above 15 mmHg";
				break;
			case 7:
				hint = "EEPROM accessing error";
				break;
			case 8:
				hint = "Device parameter checking error";
				break;
			case 9:
				hint = "MCU self-verify error";
				break;
			case 10:
				hint = "Span Error";
				break;
			case 12:
				hint = "Communication Error";
				break;
			case 13:
				hint = "Low Battery";
				break;
			default:
				hint = "Unknown Error";
			}
			errorMsg = hint;
			measureResultEnable = true;
			measuring = false;
			controlSubject.notifyObserverErrorMsg(errorNum);
			break;
		case 59:
			// Unlike the other terminal frames, this one only sets flags and does not notify any
			// observer.
			interruptRequire = true;
			measureResultEnable = true;
			errorMsg = "device require stop the measure.";
			measuring = false;
			break;
		case 61:
			if (buffer.length < 4) {
				break;
			}
			heartBeat = true;
			measureDataEnable = false;

			// measureData is a new zero-filled array of eight each time, and no frame bytes are
			// written into it.
			measureData = new int[8];
			// Scales the big-endian 16-bit raw value: raw*300+150, integer-divided by 4096. For
			// example bytes 0x08,0x00 give 2048*300+150 = 614550, and 614550/4096 = 150.
			int pressureDatatemp = buffer[2] & 255;
			pressureDatatemp = pressureDatatemp * 256 + (buffer[3] & 255);
			pressureDatatemp = pressureDatatemp * 300;
			pressureDatatemp = pressureDatatemp + 150;
			pressureDatatemp = pressureDatatemp / 4096;
			pressureData = pressureDatatemp;
			measureDataEnable = true;
			controlSubject.notifyObserverMeasure(pressureData, measureData,
					heartBeat);
			break;
		case 60:
			if (buffer.length < 4) {
				break;
			}
			heartBeat = false;

			measureDataEnable = false;

			measureData = new int[8];
			int pressureDatatemp1 = buffer[2] & 255;
			pressureDatatemp1 = pressureDatatemp1 * 256 + (buffer[3] & 255);
			pressureDatatemp1 = pressureDatatemp1 * 300;
			pressureDatatemp1 = pressureDatatemp1 + 150;
			pressureDatatemp1 = pressureDatatemp1 / 4096;
			pressureData = pressureDatatemp1;
			measureDataEnable = true;
			controlSubject.notifyObserverMeasure(pressureData, measureData,
					heartBeat);
			break;
		case 62:
			if (buffer.length < 4) {
				break;
			}
			int pressureDatatemp2 = buffer[2] & 255;
			pressureDatatemp2 = pressureDatatemp2 * 256 + (buffer[3] & 255);
			pressureDatatemp2 = pressureDatatemp2 * 300;
			pressureDatatemp2 = pressureDatatemp2 + 150;
			pressureDatatemp2 = pressureDatatemp2 / 4096;
			pressureData = pressureDatatemp2;
			// Frame 62 updates only pressureData; unlike 60 and 61 it does not touch heartBeat or
			// measureData.
			controlSubject.notifyObserverPressure(pressureData);
			break;
		case 58 :
			if (buffer.length < 3) {
				break;
			}
			isAngleOK = false;
			// The angle byte is passed on unsigned, and isAngleOK is cleared for every angle
			// frame.
			controlSubject.notifyObserverAngle(buffer[2] & 255);
			break ;
			
		default:
			break;
		}
	}

	/**
	 * desc:实时判断信息接收情况
	 */
	public void doSomething() {
		// message is cleared after analysis so the same frame is not processed again on the next
		// poll.
		commBlueTooth.pollResponse();
		if (commBlueTooth.message != null) {
			Analysis(commBlueTooth.message);
			commBlueTooth.message = null;
		}
	}

	
	/**
	 * desc:为了使得解析了接收到的信息
	 * 
	 * @param buffer
	 * @return
	 */
	public String Bytes2HexString(byte[] buffer, int len) {
		// Each byte becomes two uppercase hex digits with zero padding. For example {0x0A,0xFF}
		// gives "0AFF".
		String disp_code = "";
		for (int i = 0; i < len; i++) {
			String disp_temp;
			int myInt = buffer[i] & 0xFF;
			disp_temp = Integer.toHexString(myInt);
			if (disp_temp.length() == 1) {
				disp_temp = '0' + disp_temp;
			}
			disp_code += disp_temp.toUpperCase();
		}
		return disp_code;
	}
	
	public static java.lang.String changeBpofflineByteArray2Json(
			java.lang.String description, byte[] buffer) {
		java.lang.String offlineDate = null;
		long offlineDateTS = 0;

		int sys = 0;
		int dia = 0;
		int pulse = 0;
		int ahr = 0;
		try {
			
			JSONArray jsonArray = new JSONArray();
			JSONObject object = null;
			// Walks the records eight bytes at a time. If the length is not a multiple of 8, the
			// last record reads past the end; the exception is caught and the method returns null.
			for (int i = 0; i < buffer.length; i += 8) {
				
				// In byte 0 the low 7 bits are the year offset and the top bit is AHR, stored as 0
				// or 128 rather than 0 or 1. For example 0x85 gives offset 5 and AHR 128.
				int year = ((buffer[i + 0] & 0x7F) + 2000);
				int month = (buffer[i + 1] & 0xF);
				int day = (buffer[i + 2] & 0x1F);
				int hour = (buffer[i + 3] & 0x3F);
				int minutes = (buffer[i + 4] & 0x3F);
				sys = (buffer[i + 5] & 0xFF)+ (buffer[i + 6] & 0xFF);
				dia = (buffer[i + 6] & 0xFF);
				pulse = (buffer[i + 7] & 0xFF);
				ahr = (buffer[i + 0] & 0x80);
				// Records carry no seconds, so every timestamp is set to second 59 of its minute
				// before conversion.
				offlineDate = year+"-"+month+"-"+day+" "+hour+":"+minutes+":59";
				offlineDateTS = String2TS(offlineDate);
				JSONObject offlineObject = new JSONObject();
				
				offlineObject.put("offlineDate", offlineDateTS);
				offlineObject.put("sys", sys);
				offlineObject.put("dia", dia);
				offlineObject.put("pulse", pulse);
				offlineObject.put("AHR", ahr);
				jsonArray.put(offlineObject);
				
			}
			object = new JSONObject();
			object.putOpt(description, jsonArray);
			return object.toString();
		
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	public static long String2TS(java.lang.String st) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date date;
		// Returns seconds since the epoch, parsed in the default time zone, or -1 if the text does
		// not parse.
		long millionSeconds = -1;

		try {
			date = sdf.parse(st);
			millionSeconds = (date.getTime());
			millionSeconds = millionSeconds / 1000; // 毫秒转换为秒
		} catch (java.text.ParseException e) {

			e.printStackTrace();
		}
		return millionSeconds;
	}
	// 解析功能信息
		private void parseFunctionInfo(byte[] byteData, int command) {
			// All four flags are cleared first, so a short reply or a command other than 1 leaves
			// them all false.
			isoffLinedata = false;
			offLinedata = false;
			isbacktoConnect = false;
			backtoConnect = false;
			switch (command) {
			case 1:// 解析 全功能 返回信息
				if (byteData.length <= 6) {
					break;
				}
				byte functionInfo1 = byteData[6];
				// byteData[6] is spelled out as bits from bit 7 down to bit 0, so index 4 is bit 3
				// and index 7 is bit 0.
				String functionInfostr1 = (byte) (functionInfo1 >> 7 & 1) + ";"
						+ (byte) (functionInfo1 >> 6 & 1) + ";"
						+ (byte) (functionInfo1 >> 5 & 1) + ";"
						+ (byte) (functionInfo1 >> 4 & 1) + ";"
						+ (byte) (functionInfo1 >> 3 & 1) + ";"
						+ (byte) (functionInfo1 >> 2 & 1) + ";"
						+ (byte) (functionInfo1 >> 1 & 1) + ";"
						+ (byte) (functionInfo1 >> 0 & 1);
				String[] strSuppotFunction = functionInfostr1.split(String
						.valueOf(';'));
				
				// For example 0x0A (binary 00001010) sets offLinedata (bit 3) and backtoConnect
				// (bit 1), while isoffLinedata and isbacktoConnect stay false.
				if (strSuppotFunction[4].equals("0")) {
					offLinedata = false;
				} else {
					offLinedata = true;
				}
				if (strSuppotFunction[5].equals("0")) {
					isoffLinedata = false;
				} else {
					isoffLinedata = true;
				}
				if (strSuppotFunction[6].equals("0")) {
					backtoConnect = false;
				} else {
					backtoConnect = true;
				}
				if (strSuppotFunction[7].equals("0")) {
					isbacktoConnect = false;
				} else {
					isbacktoConnect = true;
				}
				
				break;
				
			}
		}
	
	@Override
	public void msgByte(byte[] msg) {
		// The msg argument is ignored. While measuring, the reply is fetched once through
		// commBlueTooth and handled as in doSomething.
		if (measuring) {// 实时采集数据
			commBlueTooth.pollResponseOnce();// 实时采集设备返回的数据
			if (commBlueTooth.message != null) {// 数据不为空进行解析
				Analysis(commBlueTooth.message);// 数据的解析
				commBlueTooth.message = null;
			}
		}
	}
	@Override
	public void msgErr(BluetoothDevice device) {
		// Passes the device that reported the error on to observers as a power-off event.
		controlSubject.notifyObserverPowerOff(device);
	}

	public void disconnect()
	{
		socketThread.close();
		
	}
	

	
}
