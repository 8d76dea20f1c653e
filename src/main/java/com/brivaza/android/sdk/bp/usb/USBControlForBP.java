/*
 * Drives a blood-pressure monitor over USB by sending A1-prefixed command frames through a
 * USBProtocolBP and decoding the device's replies. Request/response calls such as getIDPSInfo,
 * IdentifyDevice, getBatteryLevel and the offline-data methods send a frame and then read
 * commBlueTooth.response. During a measurement, the USB driver pushes bytes into msgByte, which
 * polls one frame and hands it to Analysis. Analysis dispatches on the frame's second byte,
 * updates shared state (measureData, measureResult, pressureData, xiaoBo, the error fields) and
 * notifies controlSubject observers. The expected order is setUartInterface, setCommUSBForBP and
 * setUserContext before start, which authorizes on a background thread and then calls
 * startMeasure; a finished result is stored locally and uploaded.
 */
package com.brivaza.android.sdk.bp.usb;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.util.DateUtils;
import com.brivaza.android.sdk.util.UserIdentifier;
import com.brivaza.android.sdk.bp.data.BpRecord;
import com.brivaza.android.sdk.bp.data.BpRecordDatabase;
import com.brivaza.android.sdk.bp.data.BpRecordUploader;
import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.log.Logger;
import com.brivaza.android.sdk.bp.control.BpProtocol;
import com.brivaza.android.sdk.bp.control.SocketRwThread;
import com.brivaza.android.sdk.bp.control.XxteaCipher;
import com.brivaza.android.sdk.bp.observer_bp3.Interface_Observer_BP3_Bytes;
import com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class USBControlForBP extends BpProtocol implements Interface_Observer_BP3_Bytes{
	@Override
	public USBDriver getUartInterface() {
		return uartInterface;
	}

	/**
	 * Clearing the observer list before attaching makes this controller the only listener on the
	 * driver's response subject, and repeated calls never register it twice.
	 */
	@Override
	public void setUartInterface(USBDriver uartInterface) {
		this.uartInterface = uartInterface;
		this.uartInterface.responseSubject.observers.clear();
		this.uartInterface.responseSubject.attach(this);
	}

	private USBDriver uartInterface;
	
	/**
	 * Hands the driver set by setUartInterface to the protocol object; calling this before
	 * setUartInterface passes null.
	 */
	@Override
	public void setCommUSBForBP() {
		this.commBlueTooth.setUsbHandler(this.uartInterface);
	}
	
	/**
	 * Owner key and Context come from setUserContext; authorize and the 0x36 result case read
	 * them, so setUserContext must run before start.
	 */
	String userKey ;
	Context context ;
	public  void setUserContext(String userKey, Context context) {
		this.userKey = userKey;
		this.context = context;
	}
	
	public Subject_BP3 controlSubject;
	
	public USBControlForBP(SocketRwThread controlSocket) {
		super(controlSocket);
		commBlueTooth = new USBProtocolBP(controlSocket);
		controlSubject = new Subject_BP3();
	}
	boolean accessGranted = false;
	public boolean isSocketThreadAlive;
	public USBProtocolBP commBlueTooth;
	
	//参数会否赋值，表示数据可用
	public boolean measureDataEnable = false;	//现在数据
	public int[] measureData;
	public boolean measureResultEnable = false;	//最终结果
	public int[] measureResult;
	public LinkedList XiaoBoData;			
	/**
	 * Raw sample bytes from 0x3C/0x3D frames, captured from the first sample above 20 until 3072
	 * bytes are stored; iterXiaoBo is the write position, and startMeasure resets both.
	 */
	public byte[] xiaoBo = new byte[3072];
	public int iterXiaoBo = 0;
	private boolean xiaoBoStarted = false;
	
	public boolean interruptRequire = false;
	public byte errorNum;
	public String errorMsg = null;
	
	public boolean isAngleOK;
	public static byte[] ANGLE_NO = {(byte)0xA1,(byte)0x3A,(byte)0x55,(byte)0,(byte)0};
	public static byte[] ANGLE_YES = {(byte)0xA1,(byte)0x3A,(byte)0,(byte)0,(byte)0};
	public  static boolean isLeft = false;
	public static int angle_Value = 0;
	public static final int angle_biger = 1;
	public static final  int angle_smaller = 2;
	public static final  int angle_ok = 3;
	
	
	/**
	 * Gates msgByte: set only when startMeasure is acknowledged, and cleared by a result, an
	 * error, a device stop or an acknowledged interrupt.
	 */
	private boolean measuring = false;
	public int pressureData;
	
	@Override
	public  void msgByte(byte[] msg) {

		Logger.info("usb", "指令层 --- 收到数据:" + Bytes2HexString(msg, msg.length));
		// 实时采集数据: only while measuring, so replies to send() are left for send() to read
		if (!measuring) return;

		// pollResponseOnce is expected to leave one frame in response or null; clearing it after
		// Analysis keeps the same frame from being handled twice.
		commBlueTooth.pollResponseOnce();

		if (commBlueTooth.response != null) {
			Logger.info("doSomething", Bytes2HexString(commBlueTooth.response,	commBlueTooth.response.length));
			Analysis(commBlueTooth.response);
			commBlueTooth.response = null;
		}
	}
	
	/**
	 * Driver errors reach observers as a power-off of the given device.
	 */
	@Override
	public void msgErr(BluetoothDevice device) {
		controlSubject.notifyObserverPowerOff(device);
	}
	
	/**
	 * Same path as msgByte, but without the measuring check and using pollResponse.
	 */
	@Override
	public void doSomething() {
		commBlueTooth.pollResponse();
		if(commBlueTooth.response != null)
		{
			Analysis(commBlueTooth.response);
			commBlueTooth.response = null;
		}
	}
	
	public String protocolString_str = "";
	public String accessoryname_str = "";
	public String fwVer_str = "";
	public String hwVer_str = "";  
	public String manufacture_str = "";
	public String modeNumber_str = "";
	
	/**
	 * Sends A1 F1 and lets parseIdps fill the *_str fields from the reply; the text "null" is
	 * returned only when no reply arrives.
	 */
	@Override
	public String getIDPSInfo(){
		
		Logger.info("control","获得 IDPS 信息");

		String message = "null";
		
		byte[] send = new byte[2];
		
		send[0] = (byte)0xA1;
		send[1] = (byte)0xF1; 

		commBlueTooth.send(send);

		if(commBlueTooth.response != null)
		{
			message = parseIdps(commBlueTooth.response);
		}
		
		commBlueTooth.usbLastMessage = message;

		Logger.error("control", "IDPS:"+message);
		
		return message;
	}
	
	//解析IDPS信息并保存到各字段，返回值始终为空串
	private String parseIdps(byte[] message){
		
		Logger.info("IDPS byte:", Bytes2HexString(message, message.length));
		
		String data = "";
		
		byte[] _protocolString 	= new byte[15];
		byte[] _accessoryname 	= new byte[10];
		byte[] _fwVersion		= new byte[3]; 
		byte[] _hwVersion 		= new byte[3]; 	
		byte[] _manufacture		= new byte[7]; 
		byte[] _modeNumber		= new byte[9]; 
		
		// Fixed offsets: bytes 2–16 protocol, 18–27 name, 34–36 and 37–39 versions, 40–46
		// manufacturer, 56–64 model, so the reply needs at least 65 bytes; a shorter one throws
		// while copying, before any field is assigned, so earlier values remain.
		try{
			
			for(int i=0 ; i<_protocolString.length; i++) _protocolString[i] 	= message[i + 2];

			for(int i=0 ; i<_accessoryname.length; i++) _accessoryname[i] 	= message[i + 18];
			
			for(int i=0 ; i<_fwVersion.length; i++) _fwVersion[i] 			= message[i + 34];

			for(int i=0 ; i<_hwVersion.length; i++) _hwVersion[i] 			= message[i + 37];
			
			for(int i=0 ; i<_manufacture.length; i++) _manufacture[i] 		= message[i + 40];
			
			for(int i=0; i<_modeNumber.length; i++) _modeNumber[i] 			= message[i + 56];
			
			protocolString_str 	= new String(_protocolString,"UTF-8");
			accessoryname_str 	= new String(_accessoryname,"UTF-8");
			// Versions are kept as dotted hex: bytes 01 0A 03 become "1.a.3".
			fwVer_str			= Bytes2HexString2(_fwVersion,_fwVersion.length);
			hwVer_str			= Bytes2HexString2(_hwVersion,_hwVersion.length);
			manufacture_str 	= new String(_manufacture,"UTF-8");

			modeNumber_str 		= new String(_modeNumber,"UTF-8");
		
		}catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * No zero padding, and a dot after every byte except index 2, which suits the 3-byte version
	 * fields it is used for.
	 */
	@Override
	public String Bytes2HexString2(byte[] b,int len) {
		
		String ret = "";
	
	    for (int i = 0; i < len; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			
			if(i == 2)
			ret += hex;
			else
			ret += (hex + ".");
	
	    }
	
	    return ret;
	}
	
	/**
	 * Key that encrypts the reversed device ID in IdentifyDevice to derive the per-device key.
	 */
	private byte[] authKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
							   0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	@Override
	public boolean IdentifyDevice() {
		byte[] ID = new byte[16];
		byte[] R1 = new byte[16];
		byte[] R1s = new byte[16];
		byte[] R2s = new byte[16];
		byte[] R1st = new byte[16];
		byte[] R2st = new byte[16];
		byte[] two_keys = new byte[16];

		byte[] send = null;

		byte[] temp = null;

		// 随机数
		SecureRandom random = new SecureRandom();
		random.nextBytes(R1);

		for (int i = 0; i < 16; i++) {
			if (R1[i] < 0)
				R1[i] = (byte) (0 - R1[i]);
		}

		// 传递R1
		temp = commBlueTooth.reverseBlocks(R1);

		send = new byte[18];
		send[0] = (byte) 0xA1;
		send[1] = (byte) 0xFA;

		for (int i = 0; i < 16; i++) {
			send[i + 2] = temp[i];
		}

		commBlueTooth.send(send);

		if (commBlueTooth.response == null) {
			return false;
		} else {
			if (commBlueTooth.response.length < 50) {
				return false;
			}
			if (!commBlueTooth.response.equals("")) {
				for (int i = 0; i < 16; i++) {
					ID[i] = commBlueTooth.response[i + 2];
					R1s[i] = commBlueTooth.response[i + 18];
					R2s[i] = commBlueTooth.response[i + 34];
				}
			}

			// 由ID生成密钥
			two_keys = XxteaCipher.encrypt(commBlueTooth.reverseBlocks(ID), authKey);

			// 整理加密R1
			R1st = XxteaCipher.encrypt(commBlueTooth.reverseBlocks(R1s), two_keys);

			// 比较自产的R1和系统加密后的R1是否一致
			boolean isMatch = commBlueTooth.blocksEqual(R1, R1st, 16);
			
			if (isMatch) {
				// 根据R2产生R2
				R2st = XxteaCipher.encrypt(commBlueTooth.reverseBlocks(R2s), two_keys);

				// 传递R2
				temp = commBlueTooth.reverseBlocks(R2st);

				send = new byte[18];
				send[0] = (byte) 0xA1;
				send[1] = (byte) 0xFC;

				for (int i = 0; i < 16; i++) {
					send[i + 2] = temp[i];
				}

				// 等待回读状态
				commBlueTooth.send(send);

				if (commBlueTooth.response == null || commBlueTooth.response.equals("") || commBlueTooth.response.length < 2) {
					return false;
				} else if (commBlueTooth.response[1] == (byte) 0xFD) {
					return true;
				} else if (commBlueTooth.response[1] == (byte) 0xFE) {
					return false;
				}
			}

			else {
				return false;
			}
 
		}
		return false;
	}
	
	//读取电量
	@Override
	public boolean getBatteryLevel() {
		int power = 0;
		
		byte[] send = new byte[5];

		send[0] = (byte) 0xA1;
		send[1] = (byte) 0x20;

		commBlueTooth.send(send);
		SystemClock.sleep(300);
		if (commBlueTooth.response == null) {
			return false;
		} else if (commBlueTooth.response.length > 2 && commBlueTooth.response[1] == (byte)0x20) {
			power = commBlueTooth.response[2];
			if(power >= 0 && power <= 100)
			{
				controlSubject.notifyObserverBattery(power);
				return true;
			}
		}
		controlSubject.notifyObserverBattery(0);
		return false;
	}
	
	public boolean isoffLinedata = false;
	public boolean offLinedata = false;
	
	public boolean isbacktoConnect = false;
	public boolean backtoConnect = false;
	
	//获得离线脉压数据
	@Override
	public boolean isOffLineData(int type){
		byte[] ret = null;
		
	
		byte [] boolOfLineDataDisable_bytes = new byte[]{(byte) 0xA1, (byte) 0x24, 0x00, 0x00, 0x00};
		byte [] boolOfLineDataEnable_bytes = new byte[]{(byte) 0xA1, (byte) 0x24, 0x55, 0x00, 0x00};
		
		switch(type){
		case 1:
			//打开离线数据
			commBlueTooth.send(boolOfLineDataEnable_bytes);
			ret = commBlueTooth.response;
			break;
		case 2:
			//关闭离线数据
			commBlueTooth.send(boolOfLineDataDisable_bytes);
			ret = commBlueTooth.response;
			break;
		}
		
        if(ret == null)
        {
            return false;
        }
        else
        {
            return true;
        }
	
	}
	public int offlineDataNum = 0;
	
	//获得离线脉压快照量
	@Override
	public int getOffLineDataNum(){
		int count = -1;
		
		//获得离线脉压快照量 A1 40 01
		byte[] send = new byte[5];

		send[0] = (byte) 0xA1;
		send[1] = (byte) 0x40;
		send[2] = (byte) 0x01;

		commBlueTooth.send(send);
		SystemClock.sleep(300);
		if (commBlueTooth.response == null) {
			return count;
		} else if (commBlueTooth.response.length>3 && commBlueTooth.response[1] == (byte)0x40) {
			count = commBlueTooth.response[3]&0xff;
			return count; 
		}
		
		return -1;
		
	}
	

	@Override
	public String getOffLineData() {

		byte[] data = new byte[5];
		
		//获得离线数据 A1 41 01
		data[0] = (byte) 0xA1;
		data[1] = (byte) 0x41;
		data[2] = (byte) 0x01;

		commBlueTooth.send(data);
		if (commBlueTooth.response == null) {
			return null;
		}

		byte[] offlineData = new byte[Math.max(commBlueTooth.response.length-4, 0)];
		for (int i = 4; i < commBlueTooth.response.length; i++) {
			offlineData[i-4] = commBlueTooth.response[i];
		}
		
		
		String ret = changeBpofflineByteArray2Json("bplinedata",offlineData);
		
        return ret;
		
	}
	

	

	/**
	 * 需要根据离线脉压快照变化方式 RecordTime1 RecordTime2  Integer Decimal
	 * 
	 * JSONArray
	 * {
	 *    "bplinedata":[
	 *        {
	 *            "offlineDate":325456,
	 *            "sys":sys_value,
	 *            "dia":dia_value,
	 *            "pulse":pulse_value,
	 *            "AHR":AHR_VALUE
	 *        }]
	 *    }
	 * 
	 * @param key
	 * @param bpofflineByteArray
	 * @return
	 */
	public static String changeBpofflineByteArray2Json(String key,byte[] bpofflineByteArray){
		JSONArray array = new JSONArray();
		JSONObject outjson = new JSONObject();
		JSONObject mjson;
		try {
			
			for (int i = 0; i < bpofflineByteArray.length; i = i + 8) {
				
				
				int yearByte = bpofflineByteArray[i + 0];
				int monthByte = bpofflineByteArray[i + 1];
				int dayByte = bpofflineByteArray[i + 2];
				int hourByte = bpofflineByteArray[i + 3];
				int minuteByte = bpofflineByteArray[i + 4];
				int sysOverDiaByte = bpofflineByteArray[i + 5];
				int diaByte = bpofflineByteArray[i + 6];
				int pulseByte = bpofflineByteArray[i + 7];
				
				int year = (yearByte&0x7f) + 2000;
				int month = monthByte&0x0f;
				int day = dayByte&0x1f;
				int hour = hourByte&0x3f;
				int minute = minuteByte&0x3f;
				int second = 59;
				
				int sys = (sysOverDiaByte&0xFF)+(diaByte&0xFF);
				int dia = diaByte&0xFF;
				int pulse = pulseByte&0xFF;

				int AHR = yearByte&0x80;

				// Goes through String2TS, so the value is local time in seconds, or -1 if the text
				// fails to parse.
				long offlineDate = String2TS(year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
				
				mjson = new JSONObject();
 
				mjson.put("offlineDate", offlineDate);
				
				mjson.put("sys", sys);
                
				mjson.put("dia", dia);

				mjson.put("pulse", pulse);

				mjson.put("AHR", AHR);

				array.put(mjson);
			}

			outjson.putOpt(key, array);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return outjson.toString();
	}
	
    /**
     * Parses in the default time zone and truncates to whole seconds; on ParseException returns
     * -1. SimpleDateFormat is lenient by default, so out-of-range fields such as month 0 roll over
     * instead of failing.
     */
    public static long String2TS(String s){
		
		long TimeStamp = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
		
			Date d = sdf.parse(s);
			TimeStamp = d.getTime();
			TimeStamp = TimeStamp/1000;
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		return TimeStamp;
		
	    }
	
	
	
	@Override
	public boolean FunctionInfo(int num) {

		Calendar calendar = Calendar.getInstance();   
		calendar.setTimeZone(TimeZone.getDefault());
	    
	    int year = calendar.get(Calendar.YEAR) - 2000;
	    int month = (calendar.get(Calendar.MONTH) + 1);
	    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	    int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
	    int minutes = calendar.get(Calendar.MINUTE);
	    int second = calendar.get(Calendar.SECOND);

	    byte[] timeCommand = {(byte)0xA1,0x21,(byte)year,(byte)month,(byte)dayOfMonth,(byte)hour24,(byte)minutes,(byte)second};
	    

		commBlueTooth.send(timeCommand);
		SystemClock.sleep(300);
		if (commBlueTooth.response == null) {
			return false;
		} else if (commBlueTooth.response.length > 1 && commBlueTooth.response[1] == (byte)0x21) {
			switch(num){
			case 1:
				parseFunctionInfo(commBlueTooth.response,1);
				break;
			case 2:
				parseFunctionInfo(commBlueTooth.response,2);
				break;
			case 3:
				parseFunctionInfo(commBlueTooth.response,3);
				break;
			}
			
			return true;
		}
		
		return false;
	
	}
	
	/**
	 * All four flags are cleared first, so a reply of 6 bytes or fewer, or an id other than 1,
	 * leaves them false.
	 */
	private void parseFunctionInfo(byte[] b,int id){
		
		//脉压数据
		isoffLinedata = false;
		offLinedata = false;
		
		//自动重连
		isbacktoConnect = false;
		backtoConnect = false;
		
		switch(id){
		case 1:
			
			if(b.length <= 6) break;
			byte functionInfo = b[6];

			
			// The bits of b[6] are listed most significant first, so splitResult[k] holds bit 7-k:
			// index 4 is bit 3, 5 is bit 2, 6 is bit 1, 7 is bit 0. Example: 0x0C sets offLinedata
			// and isoffLinedata and leaves both reconnect flags false.
			String result = ((byte)((functionInfo >> 7)&0x01))+";"+((byte)((functionInfo >> 6)&0x01))+";"
							+((byte)((functionInfo >> 5)&0x01))+";"+((byte)((functionInfo >> 4)&0x01))+";"
							+((byte)((functionInfo >> 3)&0x01))+";"+((byte)((functionInfo >> 2)&0x01))+";"
							+((byte)((functionInfo >> 1)&0x01))+";"+((byte)((functionInfo >> 0)&0x01))
					;
		
			String[] splitResult = result.split(";");
			
			//脉压数据
			if(splitResult[4].equals("0")){
				offLinedata = false;
			}else{
 				offLinedata = true;
			}
			
	
			if(splitResult[5].equals("0")){
				isoffLinedata = false;
			}else{
				isoffLinedata = true;
			}
			
			if(splitResult[6].equals("0")){
				backtoConnect = false;
			}else{
				backtoConnect = true;
			}
			
			if(splitResult[7].equals("0")){
				isbacktoConnect = false;
			}else{
				isbacktoConnect = true;
			}
			
			
			break;
		}
		
	}
	
	
	
	
	//开关离线数据功能
	@Override
	public boolean OfflineMeasureSetting(boolean flag) {
		int enable = flag == true ? 0x55 : 0x00; 
	
		//开关离线数据标志位 A1 24 XX
		byte[] data = new byte[5];

		data[0] = (byte) 0xA1;
		data[1] = (byte) 0x24;
		data[2] = (byte) enable;

		commBlueTooth.ackReceived = false;
		commBlueTooth.send(data);
		return commBlueTooth.ackReceived;
		
	}
	
	//开关离线重连功能
	@Override
	public boolean BluetoothAutoReconnectSetting(boolean flag) {
		int enable = flag == true ? 0x55 : 0x00; 
	
		//开关离线重连标志位 A1 25 XX
		byte[] data = new byte[5];

		data[0] = (byte) 0xA1;
		data[1] = (byte) 0x25;
		data[2] = (byte) enable;
		
		commBlueTooth.send(data);
		
		return false;
	}
	
	//在后台线程中验证用户后开始测量
	public   boolean start(Context context, String mHmsKey, String mBrivazaAppid) {

		final Context mContext = context;
		final String mHms_pad = mHmsKey;
		final String mApp_id = mBrivazaAppid;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				authorize(mContext, mHms_pad, mApp_id);
			}
		}).start();
		return true;
	}
	
	//验证用户，通知验证状态，验证通过则开始测量
	void authorize(Context mContext, String mHmsKey, String mBrivazaAppid) {
		accessGranted = true;
		String[] apiNames = {"OpenApiBP"};
		String owner = userKey;
		AccountStore authenticator = new AccountStore();
		int status = authenticator.checkAuthorization(mContext, apiNames, mHmsKey, mBrivazaAppid, owner);
		switch (status) {
		case 1: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			controlSubject.notifyObserverUserStatus(1);
			startMeasure();
			return;
		}
		case 2: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			UserIdentifier task = new UserIdentifier(context, owner);
			task.identify();
			controlSubject.notifyObserverUserStatus(2);
			startMeasure();
			return;
		}
		case 3: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			controlSubject.notifyObserverUserStatus(3);
			startMeasure();
			return;
		}
		case 4:
			controlSubject.notifyObserverUserStatus(4);
			startMeasure();
			return;
		case 5:
			controlSubject.notifyObserverUserStatus(5);
			return;
		case 6:
			controlSubject.notifyObserverUserStatus(6);
			return;
		case 7:
			controlSubject.notifyObserverUserStatus(7);
			return;
		case 8:
			controlSubject.notifyObserverUserStatus(8);
			return;
		case 33:
			new AuthDialogThread(this, mContext, mHmsKey, mBrivazaAppid).start();
			break;
		default:
			break;
		}
	}
	
	
	public boolean backToZeroING = false; 
	public boolean backToZeroOK = false;
	public byte[] zero = new byte[2];
	
	//开始测量
	final boolean startMeasure()
	{
		int call_time = 0x1E;
		int askPressure = 0x00;
		int realPressure = 0x4B;
		int speed		=0x00;
		int pulse		=0x29;
		int minPressure =0x1B;

		byte[] send = new byte[]{(byte)0xA1,0x31,(byte)askPressure,(byte)speed,(byte)realPressure,0x00,(byte)pulse,0x00,(byte)minPressure,(byte)call_time};

		iterXiaoBo = 0;
		measureResultEnable = false;

		commBlueTooth.ackReceived = false;
		interruptRequire = false;
		measureResult = null;
		measureData = null;

		backToZeroOK = false;
		xiaoBoStarted = false;
		
        commBlueTooth.send(send);
        if(commBlueTooth.ackReceived)
		{
			measuring = true;
		}
        if(commBlueTooth.ackReceived)
        {
        	return true;
        }
        else
        {
        	return false;
        }
	}

	
	@Override
	public  void  angleIsOk()
	{
		// Answers the angle check reported by a 0x3A frame with BpProtocol's ANGLE_YES frame.
		commBlueTooth.send(BpProtocol.ANGLE_YES);
	}

	
	
	//中断测量
	@Override
    public boolean InterruptMeasure()
	{
		byte[] send = new byte[5];

		//中断测量
		send[0] = (byte)0xA1;
		send[1] = (byte)0x37;
		
		commBlueTooth.ackReceived = false;
		commBlueTooth.send(send);
		
		if(commBlueTooth.ackReceived)
		{
			measuring = false;
		}
		
		return commBlueTooth.ackReceived;
	}
 
	
	//离线脉压上传请求
	@Override
    public boolean IsUploadOfflineData(){
    	
    	byte[] send = new byte[5];

		//离线脉压上传请求 A1 40 01
		send[0] = (byte)0xA1;
		send[1] = (byte)0x40;
		send[2] = (byte)0x01;
		
		commBlueTooth.send(send);
		
    	return false;
    	
    }
    
    //发送快照离线脉压请求
	@Override
    public boolean TransRequire(){
    	byte[] send = new byte[5];

		//快照离线脉压请求 A1 41 01
		send[0] = (byte)0xA1;
		send[1] = (byte)0x41;
		send[2] = (byte)0x01;
		
		commBlueTooth.send(send);
		
    	return false;
    }

	@Override
	public void Analysis(byte[] buffer) {
		Logger.error("control", "Analysis 开始分析");
		Logger.error("control","Analysis : "+ Bytes2HexString(buffer, buffer.length));

		if(buffer.length <= 1) return;
		
		byte command =  buffer[1];

		switch(command)
		{
		// 0xF0 and 0xFF frames are answered with a status query and kept in response for a caller
		// waiting on send.
		case (byte)0xF0:
			commBlueTooth.sendQuery(commBlueTooth.usbStatus);
			commBlueTooth.response = buffer;
			break;
		case (byte)0xFF:
			//A1 FF 读数
			commBlueTooth.sendQuery(commBlueTooth.usbStatus);
			commBlueTooth.response = buffer;
			controlSubject.notifyObserverRestart();
			break;
		case 0x30:
			//A1 30 开始归零的标识，设备正在进行归零操作

			backToZeroOK = false;backToZeroING = true;

			Logger.info("command","30");

			controlSubject.notifyObserverZoreIng();

			break;
		case 0x31:
			//A1 31 启动测量

			controlSubject.notifyObserverStart();

			BPDeviceManager.getInstance();

			break;
		case 0x32:
			//获得A1 32后的两个字节作为零点返回值
			if(buffer.length < 4) break;

			// zero keeps the two raw zero-point bytes; the zeroing flags swap back from the state
			// the 0x30 case set.
			backToZeroOK = true;backToZeroING = false;

			zero[0]=buffer[2];zero[1]=buffer[3]; 

			Logger.info("command","32");

			controlSubject.notifyObserverZoreOver();

			break;
		case 0x36:
			//A1 36 测量结果	SYS DIA PULSE LEVEL

			if(buffer.length < 6) break;

			Logger.info("36","result");

			commBlueTooth.sendQuery(commBlueTooth.usbStatus);

			measureResultEnable = false;

		    // Example: payload 28 50 48 xx gives measureResult {40, 80, 72, ..}; the record stores
		    // sys 40+80=120, dia 80 and pulse 72, while observers get the raw array.
		    measureResult = new int[4];
            measureResult[0] = buffer[2] & 0xff;
            measureResult[1] = buffer[3] & 0xff;
            measureResult[2] = buffer[4] & 0xff;
            measureResult[3] = buffer[5] & 0xff;

		    measureResultEnable = true;
		    measuring = false;

			BpRecordDatabase database = new BpRecordDatabase(context);
			int sys = measureResult[0] + measureResult[1];
			int dia = measureResult[1];
			int pulse = measureResult[2];
			String code = "000001";

			String DeviceName ="BP3M";
			
			long now = DateUtils.getTimestamp();

			BpRecord record = new BpRecord();
			record.setSource(1);
			record.setMeasureTime(now);
			record.setUpdateTime(now);
			// Record id joins code, pulse and timestamp, as in "000001" + 72 + now.
			record.setRecordId(code+pulse+now);
			record.setLatitude(0.0);
			record.setLongitude(0.0);

			record.setZone(DateUtils.getTimeZone());
			record.setStatus(1);
			record.setSys(sys);
			record.setPulse(pulse);
			record.setDia(dia);
			record.setUploadFlag(0);
			record.setDeleted(0);
			record.setSyncTime(now);
			record.setRemark("");
			record.setCreateTime(now);
			
			//设置设备类型
			
			if(accessoryname_str.startsWith("BP7"))
			{
			record.setDeviceType("Bp7");
			}else if(accessoryname_str.startsWith("BP5"))
			{
			record.setDeviceType("Bp5");
			}
			
			record.setCode(code);
			record.setNote("");
			record.setOwner(userKey);
			record.setSync(1);
			record.setValid(1);
			record.setSerial("");
			record.setAddress("");
			record.setDeviceId("");
			record.setDeviceName(""); 
			record.setState(0);
			
			// Saving, uploading and notifying all run on the thread that delivered the frame,
			// before Analysis returns.
			database.insert("TB_BPMeasureResult",record);

			BpRecordUploader uploader = new BpRecordUploader(context,userKey);

			uploader.upload(userKey);

			controlSubject.notifyObserverResult(measureResult);
			break;
		case 0x38:
			//发生错误
			if(buffer.length < 3) break;
			Logger.info("38","interruptRequire true");

			measureResultEnable = false;
		    interruptRequire = true;
		    errorNum = buffer[2];
			Logger.error("error","测量过程中发生错误，错误代码="+errorNum);

		    // errorNum is a signed byte: 0x0b, anything above 0x0d and negative values all map to
		    // Unknown Error.
		    switch(errorNum){	                                    
		    case 0x00     : errorMsg = "Pressure system is unstable before measurement";break; //测量前压力系统不稳地
		    case 0x01    : errorMsg = "Fail to detect systolic pressure";break;                //收缩压检测错误
		    case 0x02   : errorMsg = "Fail to detect diastolic pressure"; break;               //舒张压检测错误
		    case 0x03: errorMsg = "Pneumatic system blocked or cuff is too tight during inflation"; break; //充气时气动系统阻塞或袖带过紧
		    case 0x04: errorMsg = "Pneumatic system leakage or cuff is too loose during inflation"; break;//充气时气动系统泄漏或袖带过松
		    case 0x05   : errorMsg = "Cuff pressure above 300mmHg"; break;						 		     //袖带压力大于300mmHg
		    case 0x06   : errorMsg = "More than 160 seconds with cuff pressure above 15 mmHg"; break;                //袖带压力大于15mmHg时间超过160秒
		    case 0x07       : errorMsg = "EEPROM accessing error"; break;                             //EEPROM访问错误
		    case 0x08     : errorMsg = "Device parameter checking error"; break;                   //设备参数检测错误
		    case 0x09      : errorMsg = "MCU self-verify error"; break;                          //MCU自校验错误
		    case 0x0a     : errorMsg = "Span Error"; break;                          //跨度错误
		    case 0x0c  : errorMsg = "Communication Error";break;
		    case 0x0d   : errorMsg = "Low Battery";break;
		    default  : errorMsg = "Unknown Error";break;                               //未知错误
		    }

		    
		    // measureResultEnable true together with interruptRequire true marks an end with an
		    // error rather than a result, and errorMsg holds its text.
		    measureResultEnable = true;
		    measuring = false;
		    
		    controlSubject.notifyObserverErrorMsg(errorNum);
		    break;
		case 0x3A:
			//测量前检查角度
			if(buffer.length < 3) break;
			String s = "测量前检查角度";
			Logger.info("control", s);
			this.isAngleOK = false;
			// Observers receive the angle byte unsigned, 0..255.
			controlSubject.notifyObserverAngle(buffer[2]&0xff);
			break;
		case 0x3B:
			// Leaves the same end state as an error, but observers are not notified.
			Logger.info("3B","device require stop the measure");
			interruptRequire = true;
			measureResultEnable = true;
			errorMsg = "device require stop the measure.";
			measuring = false;
			break;
		case 0x3C:
			//no heart beat
			if(buffer.length < 4) break;
			Logger.info("测量", "---------------------------------");
			heartBeat = false;
			measureDataEnable = false;
			int len = 0;
			measureData = new int[8]; 
			// Pressure is big-endian in bytes 2–3 and scaled as (150+300*raw)/4096 with integer
			// division: raw 2048 gives 614550/4096 = 150, and raw 0 gives 0.
			int pressure = (buffer[2]&0xff)*256+(buffer[3]&0xff);
			pressureData = (int)(150+300.0*pressure)/4096;
			Logger.info("3C", "pressure Data ="+pressureData);
			// Up to eight sample bytes follow; capture into xiaoBo starts at the first sample
			// above 20 and then records every sample, small ones included, until the buffer is
			// full.
			for(int i = 4; i < buffer.length && len < measureData.length; i++)
			{
				measureData[len++] = (buffer[i]&0xff);
				
				if(measureData[len-1] > 20)
				{
					if(!xiaoBoStarted) xiaoBoStarted = true;
				}
				if(xiaoBoStarted && iterXiaoBo < xiaoBo.length)xiaoBo[iterXiaoBo++] = buffer[i];
			}
			measureDataEnable = true;
			controlSubject.notifyObserverMeasure(pressureData,measureData,heartBeat);
			break;
		// Handled like 0x3C, except that heartBeat is true.
		case 0x3D:
			//has heart beat
			if(buffer.length < 4) break;
			Logger.error("测量", "---------------------------------");
			heartBeat = true;
			measureDataEnable = false;
			int len2 = 0;
			measureData = new int[8];
			int pressure2 = (buffer[2]&0xff)*256+(buffer[3]&0xff);
			pressureData = (int)(150+300.0*pressure2)/4096;
			Logger.info("3D", "pressure Data ="+pressureData);
			for(int i = 4; i < buffer.length && len2 < measureData.length; i++)
			{
				measureData[len2++] = (buffer[i]&0xff);
				if(measureData[len2-1] > 20)
				{
					if(!xiaoBoStarted) xiaoBoStarted = true;
				}
				if(xiaoBoStarted && iterXiaoBo < xiaoBo.length)xiaoBo[iterXiaoBo++] = buffer[i];
			}
			measureDataEnable = true;
			controlSubject.notifyObserverMeasure(pressureData,measureData,heartBeat);
			break;
		case 0x3E:
			if(buffer.length < 4) break;
			// Carries only pressure, scaled as in 0x3C, with no samples.
			int pressure3 = (buffer[2]&0xff)*256+(buffer[3]&0xff);
			pressureData = (int)(150+300.0*pressure3)/4096;
			Logger.info("3E", "pressure Data ="+pressureData);
			controlSubject.notifyObserverPressure(pressureData);
			break;
		default:
			Logger.info("BP recive", "unidentify order " + Bytes2HexString(buffer, buffer.length));
			break;
		}
		
		
		return;
	}
	
	/**
	 * Kind of the last 0x3C/0x3D frame, passed with each measure notification.
	 */
	public boolean heartBeat = false;

	/**
	 * Two upper-case digits per byte with no separator, so 0A FF becomes "0AFF"; len must not
	 * exceed b.length.
	 */
	@Override
 	public String Bytes2HexString(byte[] b,int len) {
		String ret = "";
	    for (int i = 0; i < len; i++) {
	      String hex = Integer.toHexString(b[i] & 0xFF);
	      if (hex.length() == 1) {
	        hex = '0' + hex;
	      }
	      ret += hex.toUpperCase();
	    }
	    return ret;	
	}

	@Override
	public void disconnect() {
		
	}

}
