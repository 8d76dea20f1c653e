/*
 * Drives one connected glucose meter over a Bluetooth link: it runs a challenge-response check,
 * sets the meter's clock and mode, reads and clears stored readings, and sends or parses
 * test-strip bottle QR data. Every outgoing frame goes through bgProtocol.sendFrame or
 * sendCommand, and the reply is then read from bgProtocol.payload. Unsolicited meter events arrive
 * on the MessageListener callbacks (msg33, msg34 and the others), which first acknowledge the
 * frame and then notify bg5subject. The usual order is construct, connect (which starts the timer
 * and verification), then setParams, after which ready-gated calls and the mode-dependent msg3A
 * behaviour apply. Measurement results are stored and uploaded only once connect has supplied a
 * Context.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.bg.comm.CipherUtil;
import com.brivaza.android.sdk.bg.comm.CrcCalculator;
import com.brivaza.android.sdk.bg.comm.JsonBuilder;
import com.brivaza.android.sdk.bg.comm.QrDecoder;
import com.brivaza.android.sdk.bg.database.BgDatabaseHelper;
import com.brivaza.android.sdk.bg.listener.MessageListener;
import com.brivaza.android.sdk.bg.model.BgResultRecord;
import com.brivaza.android.sdk.bg.model.BgResultUploader;
import com.brivaza.android.sdk.bg.observer.Subject_BG;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.util.DateUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BG5Control implements MessageListener {
	/** 标记*/
	private boolean debug = false;
	private static String logTag = "BGBluetoothControl";
	/** BG5 协议*/
	private BG5Protocol bgProtocol = null;
	/** 当前连接BG5*/
	private BluetoothDevice device = null;
	/** 连接线吗*/
	private ConnectedThread  connectedThread;
	/** 最近生成的二维码数据*/
	byte[] lastCode;
	/** 认证时候用到*/
	public String BGID;
	/** 血糖仪用到*/
	public Subject_BG bg5subject;
	//定时任务
	/** 定时任务*/
	public boolean timerIsStart;
	/** 定时任务 定义*/
	private TimerTask timerTask;
	/** 定时任务 定议*/
	private Timer timer;
	/** 连接标志*/
	boolean ready=false;
	/** 和硬件交互的时候 用到*/
	int lastBottleId;
	/**
	 * Bottle ID from the last QR string that getBottleInfoByErWeiMa decoded. It is 0 when none has
	 * been decoded or decoding failed. sendCode and msg36 both read it.
	 */
	private int parsedBottleId = 0;
	/** 测量模式*/
	private int mode = 0;
	/** 认证结果消息处理*/
	Handler handler;
	/** 验证标记*/
	boolean verifying = false;
	
	/**用户ID */
	String userId;
	/** 应用上下文*/
	Context context;
	/** 这个数据 存储的是二维码数据*/
	byte[] codeData = null;
	
	/** 错误提示*/
	private static boolean errorNotified = false;
	/** 插入试纸*/
	private static boolean stripInNotified = false;
	/** 吹血*/
	private static boolean bloodNotified = false;
	/** 测试结果*/
	private static boolean resultNotified = false;
	/** 拔出试纸*/
	private static boolean stripOutNotified = false;
	private static boolean pendingNotify = false;
	
	/** 构造函数*/
	public BG5Control(BluetoothDevice device, ConnectedThread connectedThread) {
	    // The handler gets this instance, so messages posted by verifyOnline reach BG5Handler with
	    // access to this control.
	    handler = new BG5Handler(this);
		this.device=device;
		this.connectedThread=connectedThread;
		//加载 监听者
		this.connectedThread.messageListeners.add(this);
		//加载 三种血糖仪上面定义的协议
		this.bgProtocol=new BG5Protocol(this);
		this.timerIsStart=false;
		bg5subject = new Subject_BG();
		
		// These flags are static, so they are shared by every BG5Control. A new instance clears
		// them so that its first strip, blood, result, strip-out or error event is always
		// reported.
		errorNotified = false;
		stripInNotified = false;
		bloodNotified = false;
		resultNotified = false;
		stripOutNotified = false;
		pendingNotify = false;
		 
	}
	
	/** 返回线程*/
	public ConnectedThread getmConnectedThread() {
        return connectedThread;
    }
	
	/** 身份验证 返回true表示身份验证成功 返回false 是出错了*/
	public boolean Identification() {
        // 认证密钥（占位值）
        byte[] O_KEY = new byte[16];
        //定义三个 16字节 分别是 random ,b , c ;
        byte[] random = new byte[16];
        byte[] b = new byte[16];
        byte[] c = new byte[16];
        
        //产生16位随机 数
        Random rd = new SecureRandom();
        // Sixteen random bytes form the challenge, and the meter's reply must encrypt back to them
        // later.
        rd.nextBytes(random);
        for (int i = 0; i < 16; i++) {
            if (random[i] < 0) {
                random[i] = (byte) (0 - random[i]);
            }
        }
        /** 利用转置方式 把随机数 转成另外一个数*/
        byte[] data = BG5Protocol.reverseBlocks(random);
        
        // The frame is 0xA2, then 0xFA, then the 16 block-reversed challenge bytes, 18 bytes in
        // all.
        byte[] request = new byte[18];
        request[0] = (byte) 0xA2;
        request[1] = (byte) 0xFA;
        for (int i = 0; i < 16; i++) {
            request[i + 2] = data[i];
        }
        //随机数发送给仪器 收到的返回结果作为 响应的返回值
        bgProtocol.sendFrame(request);
        // bgProtocol.payload is treated as the reply, and null means no answer.
        byte[] response = bgProtocol.payload;
        
        if (response == null) {
            return false;
        } else if (!response.equals("") && response.length == 50) {
        	
        	//b
            for (int i = 0; i < 16; i++){
                // A 50-byte reply holds the meter ID in bytes 2–17, the proof block b in bytes
                // 18–33 and block c in bytes 34–49.
                b[i] = response[i + 18]; }
            
            //c
            for (int i = 0; i < 16; i++){
            	c[i] = response[i + 34]; }
            	
            //序列号 转换成 16进制
            BGID = new String();
            byte[] tmp = new byte[16];
            for (int i = 0; i < 16; i++)
            	tmp[i] = response[i + 2];
            // BGID is the ID as uppercase hex, 32 characters for 16 bytes.
            BGID = bytesToHex(tmp);
            
            
            // The reversed ID encrypted with O_KEY becomes the key used for both b and c.
            byte[] encoded = CipherUtil.xxteaEncrypt(BG5Protocol.reverseBlocks(tmp), O_KEY);

            // b encrypted under that key must equal the original random challenge byte for byte,
            // or the check fails.
            byte[] encodedB = CipherUtil.xxteaEncrypt(BG5Protocol.reverseBlocks(b), encoded);

            //加密后的 pin 和原来随机数不同  返回 false
            if (!BG5Protocol.isSameBlock(random, encodedB, 16)) {
                return false;
            }

            // The answer to the meter is c, reversed, encrypted under the derived key and reversed
            // again, then sent after the bytes 0xA2 and 0xFC.
            data = CipherUtil.xxteaEncrypt(BG5Protocol.reverseBlocks(c), encoded);
            data = BG5Protocol.reverseBlocks(data);
            request = new byte[18];
            request[0] = (byte) 0xA2;
            request[1] = (byte) 0xFC;
            for (int i = 0; i < 16; i++) {
                request[i + 2] = data[i];
            }
            // 和 前面一样 这里做一次回环
            bgProtocol.sendFrame(request);
            response = bgProtocol.payload;
            if (response == null) {
                return false;
            } else if (response.equals("")) {
                return false;
            } else if (response[1] == (byte) 0xFD) {
                return true;
            } else if (response[1] == (byte) 0xFE) {
                return false;
            }
            
            return false;
        }
        
        return false;
    }
	
	/** 链路保持 A2 45 0000 */
	public void linkHold(){
        // A fixed five-byte frame with no payload. Its reply is not read.
        byte[] request = new byte[5];
        request[0] = (byte) 0xA2;
        request[1] = (byte) 0x45;
        request[2] = 0x00;
        request[3] = 0x00;
        request[4] = 0x00;
        bgProtocol.sendFrame(request);
        
	}
	
	/** 身份验证*/
	public void connect(Context context,String userId,String token,String secret){
		this.userId=userId;
		this.context=context;
		
		//定时器设置
		timer = new Timer();
		timerTask = new BG5TimerTask(this);
		// The BG5TimerTask runs first after 5 s and then every 5 s, until setParams cancels it.
		timer.schedule(timerTask, 5000, 5000);
		// Verification runs on its own thread, so connect returns before it finishes.
		verify(this.context,token, secret);
	}
	
	// 认证设备方法
	public void verify(final Context context,final String token,final String secret) {
        new Thread(new BG5ConnectTask(this,context,token,secret)).start();
    }

	/** 设置2S或4S*/
	public boolean setParams(int sample,int calibrate){
		// Nothing is sent until ready is true. The repeating timer stops here on the first
		// successful entry.
		if(!ready)return false;
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		// The calibrate value is kept as mode. msg3A later sends a follow-up frame only when mode
		// is 1 or 2.
		this.mode=calibrate;
		//同步时间
		byte[] request = new byte[8];
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String date = sdf.format(new Date(System.currentTimeMillis()));
		// The clock frame carries year minus 2000, month, day, hour, minute and second, one byte
		// each, in local time.
		Integer year = Integer.parseInt(date.split(" ")[0].split("-")[0])-2000;
		Integer month = Integer.parseInt(date.split(" ")[0].split("-")[1]);
		Integer day = Integer.parseInt(date.split(" ")[0].split("-")[2]);
		Integer hour = Integer.parseInt(date.split(" ")[1].split(":")[0]);
		Integer minute = Integer.parseInt(date.split(" ")[1].split(":")[1]);
		Integer second = Integer.parseInt(date.split(" ")[1].split(":")[2]);
		request[0] = (byte) 0xA2;
		request[1] = (byte) 0x21;
		request[2] = year.byteValue();
		request[3] = month.byteValue();
		request[4] = day.byteValue();
		request[5] = hour.byteValue();
		request[6] = minute.byteValue();
		request[7] = second.byteValue();
		bgProtocol.sendFrame(request);
		// The 200 ms pause comes before payload is checked, and a null payload fails the whole
		// call.
		SystemClock.sleep(200);
		boolean result = false;
		if(bgProtocol.payload!=null){
			result = true;
		}
		if(!result) return false;
		
		//设置2S或4S
		if((sample==1)|(sample==2)){
			// Only sample values 1 and 2 are sent. Any other value returns false, even though the
			// clock has already been set.
			request = new byte[5];
			request[0] = (byte) 0xA2;
			request[1] = (byte) 0x23;
			request[2] = Integer.valueOf(sample).byteValue();
			request[3] = 0x00;
			request[4] = 0x00;
			bgProtocol.sendFrame(request);
			SystemClock.sleep(200);
			result = false;
			if(bgProtocol.payload!=null){
				result = true;
			}
			if(!result) return false;
		}else{
			// An invalid sample value ends up here.
			return false;
		}
		
		return true;
	}
	
	/** 读取测试纸瓶ID 提取规则：下位机返回的字节数组 第三个数字*256*256*256 + 后面的三个数字*/
	public int readBottleId(){
		// Returns 0, and lastBottleId stays 0, when the device is not ready, does not reply, or
		// replies with anything other than 6 bytes.
		if(!ready)return 0;
		lastBottleId=0;
		int result = 0;
		byte[] data=null;
		byte[] request = new byte[6];
		request[0] = (byte) 0xA2;
		request[1] = (byte) 0x2E;
		request[2] = 0x00;
		request[3] = 0x00;
		request[4] = 0x00;
		request[5] = 0x00;
		bgProtocol.sendFrame(request);
		SystemClock.sleep(200);		
		if(bgProtocol.payload!=null){
			data = bgProtocol.payload;
		}
		if(data!=null){
			// Bytes 2–5 form a big-endian ID. For example 01 02 03 04 gives 16777216 + 131072 +
			// 768 + 4 = 16909060. A first byte of 0x80 or more overflows into a negative int.
			if(data.length==6){
				//设置返回值
				result=result+(data[2] & 0xff)*256*256*256;
				result = result+(data[3] & 0xff)*256*256;
				result = result+(data[4] & 0xff)*256;
				result = result+(data[5] & 0xff);
				lastBottleId=result;
			}
		}
		return result;
	}
	
	/** 读取离线数据*/
	public String readOfflineData(){
		// Returns an empty string when the device is not ready or does not reply.
		if(!ready)return "";
		byte[] data=null;
		byte[] request = new byte[5];
		request[0] = (byte) 0xA2;
		request[1] = (byte) 0x40;
		request[2] = 0x00;
		request[3] = 0x00;
		request[4] = 0x00;
		bgProtocol.sendFrame(request);
		SystemClock.sleep(300);
		if(bgProtocol.payload!=null){
			data=bgProtocol.payload;
		}
		if(data==null) return "";
		String address=device.getAddress().replace(":", "");
		//处理数据
		int count=data[2] & 0xff;
		// Byte 2 is the record count, and the records start at byte 3. The reply must hold at
		// least 3 + 8 × count bytes, or the loop indexes past data2.
		byte[] data2=new byte[data.length-3];
		for(int i=3;i<data.length;i++){
			data2[i-3]=data[i];}
		
		String[] itemArray = new String[2*count];
		ArrayList<TimedValueRecord> offlineRecords=new ArrayList<TimedValueRecord>();
		/** 每条离线数据8个字节：年、月、日、时、分、测试结果（2字节）*/
		for(int i=0;i<count*8;i=i+8){
			// Each 8-byte record holds year minus 2000, month, day, hour, minute, then a two-byte
			// value. Byte 7 of each record is not read.
			String year=String.valueOf((data2[i+0] & 0xff)+2000);
			String month=(data2[i+1] & 0xff)<10?"0"+String.valueOf(data2[i+1] & 0xff):String.valueOf(data2[i+1] & 0xff);
			String day=(data2[i+2] & 0xff)<10?"0"+String.valueOf(data2[i+2] & 0xff):String.valueOf(data2[i+2] & 0xff);
			String hour=(data2[i+3] & 0xff)<10?"0"+String.valueOf(data2[i+3] & 0xff):String.valueOf(data2[i+3] & 0xff);
			String minute=(data2[i+4] & 0xff)<10?"0"+String.valueOf(data2[i+4] & 0xff):String.valueOf(data2[i+4] & 0xff);
			// The meter sends no seconds, so the record's index within the batch is used instead.
			// Records from the same minute therefore still get distinct timestamps: the third
			// record gets ":02".
			String seconds=i/8<10?"0"+String.valueOf(i/8):String.valueOf(i/8);
			String mDate = year+"-"+month+"-"+day+" "+hour+":"+minute+":"+seconds;
			// The value is big-endian. For example 0x00 0x7B gives 123.
			int recordData = (data2[i+5] & 0xff)*256+(data2[i+6] & 0xff);
			offlineRecords.add(new TimedValueRecord(mDate, recordData));
		}
		//设置返回值
		if(DeviceManager.getInstance().getEE(address).equals("030000")){
			// For a meter whose EE string is "030000", the times are recomputed by
			// HistoryTimeHelper before output. Otherwise the raw times are used.
			ArrayList<TimedValueRecord> bgRecords=HistoryTimeHelper.computeHistoryTimes(context, address, offlineRecords);
			for(int i=0;i<bgRecords.size();i++){
				itemArray[2*i]=bgRecords.get(i).date;
				itemArray[(2*i)+1]=String.valueOf(bgRecords.get(i).value);
			}
		}else{
			for(int i=0;i<offlineRecords.size();i++){
				itemArray[2*i]=offlineRecords.get(i).date;
				itemArray[(2*i)+1]=String.valueOf(offlineRecords.get(i).value);
			}
		}
		// itemArray alternates date and value, so index 2i is the date and index 2i+1 the value
		// for record i.
		String msgString = JsonBuilder.buildDataJson("bgdata", itemArray);
		return msgString;
	}
	
	/** 删除离线数据*/
	public boolean deleteOfflineData(){
		// Success only means a reply arrived, and its content is not checked. There is no pause
		// before payload is read, unlike the other read calls.
		if(!ready)return false;
		byte[] request = new byte[5];
		request[0] = (byte) 0xA2;
		request[1] = (byte) 0x43;
		request[2] = 0x00;
		request[3] = 0x00;
		request[4] = 0x00;
		bgProtocol.sendFrame(request);
		boolean result = false;
		if(bgProtocol.payload!=null){
			result = true;
		}
		
		return result;
	}
	
	/** 删除测试纸瓶ID*/
	public boolean deleteBottleId(){
		// Unlike most commands here, this one is sent without checking ready.
		byte[] request = new byte[6];
		request[0] = (byte) 0xA2;
		request[1] = (byte) 0x2F;
		request[2] = 0x00;
		request[3] = 0x00;
		request[4] = 0x00;
		request[4] = 0x00;
		// True whenever any payload is present after sending.
		bgProtocol.sendFrame(request);
		boolean result = false;
		if(bgProtocol.payload!=null){
			result = true;
		}
		
		return result;
	}
	
	/** 获取二维码*/
	public String getCode(){
		if(!ready)return "";
		String true_result = "";
		byte[] request = new byte[5];
		request[0] = (byte) 0xA2;
		request[1] = (byte) 0x46;
		request[2] = 0x00;
		request[3] = 0x00;
		request[4] = 0x00;
		bgProtocol.sendFrame(request);
		// codeData is cleared first, so a missing reply leaves no stale code from an earlier call.
		codeData = null;
		if(bgProtocol.payload!=null){
			codeData = bgProtocol.payload;
		}
		if(codeData==null) return true_result;
		// Only a 126-byte reply is parsed. Any other length returns an empty string.
		if(codeData.length==126){
			//设置返回值
			String[] itemArray = new String[2];
			// The date is built from bytes 121–123 as year plus 2000, month and day, zero-padded,
			// with the time fixed at 00:00:00.
			int year = codeData[121] & 0xff;
			int month = codeData[122] & 0xff;
			String monthString = month<10?("0"+String.valueOf(month)):String.valueOf(month);
			int day = codeData[123] & 0xff;
			String dayString = day<10?("0"+String.valueOf(day)):String.valueOf(day);
			itemArray[0]=String.valueOf(year+2000)+"-"+monthString+"-"+dayString+" 00:00:00";
			// Byte 119 is turned into a string as a signed byte, so values of 0x80 and above come
			// out negative.
			itemArray[1]=String.valueOf(codeData[119]);
			true_result = JsonBuilder.buildDataJson("codeInfo", itemArray);
		}
		
		return true_result;
	}
	
	/** 解析二维码*/
	public String getBottleInfoByErWeiMa(String qrString) {
		byte[] word = null;
		String result = "";
		// The ID is reset first, so a decode failure leaves it at 0. sendCode relies on that 0 to
		// abort.
		parsedBottleId = 0;
		if ((word = QrDecoder.decode(qrString))!=null ) {
			// Only a 30-byte decoded payload is used. Anything else returns an empty string.
			if (word.length==30) {
				// BOTTLEID
				int bottleId = (word[26]&0xff)*256*256*256 + (word[27]&0xff)*256*256 + (word[24]&0xff)*256 + (word[25]&0xff);
				//有效期
				int year = ((word[24]&0xfe)>>1);
				// Bytes 24 and 25 pack the expiry date: the top 7 bits of byte 24 are the year,
				// its low bit and the top 3 bits of byte 25 are the month, and the low 5 bits of
				// byte 25 are the day.
				int month = (word[24]&0x01)*8 + ((word[25]&0xe0)>>5);
				int day = (word[25]&0x1f);
				int test_count;
				// One particular expiry triple forces the strip count to 10, whatever byte 22
				// says.
				if(year==15&&month==1&&day==15){test_count = 10;}
				//测试纸数量
				else {
					// Otherwise the count is byte 22, capped at 25. For example 30 becomes 25.
					test_count = word[22]&0xff;
					//不能超过25
					if(test_count>25){test_count=25;}
				}
				//获得过期日期
				String overDate = "20"+String.valueOf(year)+"-"+(month>=10?String.valueOf(month):("0"+String.valueOf(month)))+"-"+
						(day>=10?String.valueOf(day):("0"+String.valueOf(day)));
				// Only a successful parse sets the ID that later results and sendCode will use.
				parsedBottleId = bottleId; 
				//设置返回值
				String[] itemArray = new String[3];
				itemArray[0]=String.valueOf(bottleId);
				itemArray[1]=overDate;
				itemArray[2]=String.valueOf(test_count);
				String[] itemName = new String[3];
				itemName[0]="bottleId";
				itemName[1]="overDate";
				itemName[2]="stripNum";
				result = JsonBuilder.buildJsonObject("bottleInfo", itemArray, itemName);
			}
		}
		
		return result;
	}
	
	/** 产生二维码*/
	public byte[] generateCode(String msgData){
		// The built packet is kept in lastCode, and sendCode then modifies it in place.
		lastCode = bgProtocol.buildPacket(msgData);
		return lastCode;
	}
	
	/** 发送二维码*/
	public void sendCode(String codeBottleInfoData,String productionDay,int testCount ){
		// Does nothing unless ready is true, and nothing is sent unless the QR string yields a
		// non-zero bottle ID.
		if(!ready)return;
		
		getBottleInfoByErWeiMa(codeBottleInfoData);
		if(parsedBottleId==0){
			return;
		}
		int bottleID = parsedBottleId;
		byte[] bottleIdSend = new byte[4];
		// The ID is sent big-endian after 0xA2 0x2D. For example 0x01020304 becomes 01 02 03 04.
		bottleIdSend[0] = (byte) ((bottleID & 0xff000000) >> 24);
		bottleIdSend[1] = (byte) ((bottleID & 0x00ff0000) >> 16);
		bottleIdSend[2] = (byte) ((bottleID & 0x0000ff00) >> 8);
		bottleIdSend[3] = (byte) ((bottleID & 0x000000ff));
		byte[] bottleIdRequest = new byte[6];
		bottleIdRequest[0] = (byte) 0xA2;
		bottleIdRequest[1] = (byte) 0x2D;
		bottleIdRequest[2] = bottleIdSend[0];
		bottleIdRequest[3] = bottleIdSend[1];
		bottleIdRequest[4] = bottleIdSend[2];
		bottleIdRequest[5] = bottleIdSend[3];
		
		// The bottle-ID frame goes out before the code packet, and its reply is not checked.
		bgProtocol.sendFrame(bottleIdRequest);
		
		if(!codeBottleInfoData.equals("")){		
		
		byte[] data = generateCode(codeBottleInfoData);
		// The packet needs at least 124 bytes. Byte 117 gets the strip count, truncated to a byte.
		data[117] = (byte) testCount;
		//产生二维码数据 制造日期包括 3个时间字段
		Integer year = Integer.parseInt(productionDay.split("-")[0])-2000;
		// productionDay must be "year-month-day" with a four-digit year. Each part is parsed and
		// stored as year minus 2000, month and day in bytes 119–121.
		Integer month = Integer.parseInt(productionDay.split("-")[1]);
		Integer day = Integer.parseInt(productionDay.split("-")[2]);
		data[119] = year.byteValue();
		data[120] = month.byteValue();
		data[121] = day.byteValue();
		//CRC校验
		CrcCalculator crc = new CrcCalculator(hexByteToInt(data, 122));
		int crcResult = crc.calculate();
		data[122] = (byte) ((crcResult & 0xff00) >> 8);
		data[123] = (byte) ((crcResult & 0x00ff));
		bgProtocol.sendCommand(data);
		}
		
		
	}
	
	/** 字节数组转换为无符号int数组*/
	public static int[] hexByteToInt(byte[] data, int length) {
        // Widens bytes to the range 0–255. For example a byte of -1 becomes 255. Only the first
        // length bytes are copied, and data must be at least that long.
        int[] hexTemp = new int[length];
        for (int i = 0; i < length; i++) {
            hexTemp[i] = data[i];
            if (hexTemp[i] < 0) {
                hexTemp[i] = 256 + hexTemp[i];
            }
        }
        return hexTemp;
    }
	
	/** 根据二维码 生成 bottleID*/
	public int generateBottleID(String codeBottleInfoData){
		//解析生成的二维码域
		int len = codeBottleInfoData.length()/2;
		// Two hex characters form each byte, so an odd trailing character is ignored. At least 56
		// characters are needed to reach byte 27.
		byte[] data = new byte[len];
		char[] array = codeBottleInfoData.toCharArray();
		// The ID uses the same byte order as getBottleInfoByErWeiMa: bytes 26 and 27 are the high
		// half, and bytes 24 and 25 the low half.
		for(int i=0;i<len;i++){
	            data[i] = (byte) ((hexChar2Byte(array[2*i])<<4)|hexChar2Byte(array[2*i+1]));
		}
		// BOTTLEID
		return (data[26]&0xff)*256*256*256
	               +(data[27]&0xff)*256*256
	               +(data[24]&0xff)*256
	               +(data[25]&0xff);
	}
	
	private static byte hexChar2Byte(char c) {
        // Only uppercase hex digits are recognised. indexOf returns -1 for any other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

	/** 发送ACK*/
	public void sendACK(byte seq){
		// The ACK carries the received sequence byte plus one.
		byte[] request = new byte[6];
		request[0] = (byte) 0xB0;
		request[1] = (byte) 0x03;
		request[2] = (byte) 0xA0;
		request[3] = (byte) (seq+1);
		request[4] = (byte) 0xA2;
		// The checksum is the low byte of the sum of bytes 2–4. For example seq 0x05 gives 0xA0 +
		// 0x06 + 0xA2 = 0x148, stored as 0x48.
		request[5] = (byte) (request[2]+request[3]+request[4]);
		bgProtocol.connectedThread.write(request);
		// The frame is written straight to the thread, bypassing sendFrame, and the shared static
		// counter in BG5Protocol is advanced by 2 here instead.
		BG5Protocol.sendCounter += 2;
	}
	
	/**将字节转换成 Hex字符串*/
	/** 16 进制 输出工具*/
	private static String bytesToHex(byte[] bytes){ 
		// Each byte becomes two uppercase hex characters. For example {0x0A, 0xFF} gives "0AFF".
		String hexString = "";
		for (int i = 0; i < bytes.length; i++) { 

		String tem = Integer.toHexString(bytes[i] & 0XFF);
		if (tem.length() == 1) {
		    tem = '0' + tem;
		}
		hexString += tem.toUpperCase();
		} 
		return hexString; 
	}
	
	/** 通知处理 包括 各种消息*/
	@Override
	public void msg3A(byte[] data) {
		// Every event callback acknowledges first, using sequence byte 3, before acting on the
		// frame.
		sendACK(data[3]);
		byte command = data[8];
		if ((command & 0xff) == 0x02) {
			//血糖仪状态
			if (mode==1||mode==2) {
				// When byte 8 is 0x02 and setParams chose mode 1 or 2, the meter is sent a frame
				// whose last byte is the mode.
				byte[] request = new byte[5];
				request[0] = (byte) 0xA2;
				request[1] = (byte) 0x31;
				request[2] = 0x00;
				request[3] = 0x00;
				if(mode==1)
					request[4] = 0x01;
				else if(mode==2)
					request[4] = 0x02;
				else
					return;
				bgProtocol.sendFrame(request);
				byte[] response=bgProtocol.connectedThread.readBuffer;
				if(response.length!=0 && response!=null){
					if(debug){
		        		String msg=bytesToHex(BG5Protocol.extractPayload(response));
		        		}
				}
			}
		}
	}

	@Override
	public void msg39(byte[] data) {
		// This event is only acknowledged.
		sendACK(data[3]);
	}
	/*** 试纸插入 */
	@Override
	public void msg33(byte[] data) {
		// The callback fires once per run of identical events: strip-in twice in a row notifies
		// once, while strip-in, blood, strip-in notifies three times, because every other event
		// clears this flag.
		sendACK(data[3]);
		if(!stripInNotified){
			bg5subject.notifyObserverStripIn();
			errorNotified = false;
			stripInNotified = true;
			bloodNotified = false;
			resultNotified = false;
			stripOutNotified = false;
			pendingNotify = false;
		}
	}
	/** 点血*/
	@Override
	public void msg34(byte[] data) {
		sendACK(data[3]);
		// Same one-shot rule as the strip-in callback, but for the blood-drop event.
		if(!bloodNotified){
			bg5subject.notifyObserverGetBlood();
			errorNotified = false;
			stripInNotified = false;
			bloodNotified = true;
			resultNotified = false;
			stripOutNotified = false;
			pendingNotify = false;
		}
	}
	/** 显示测试结果 */
	@Override
	public void msg36(byte[] data) {
		sendACK(data[3]);
		// A result is handled once until another event clears resultNotified. Repeated result
		// frames are acknowledged but ignored.
		if(!resultNotified){
			//保存数据
			int result = (data[6] & 0xff)*256+(data[7] & 0xff);
			long unixTime = DateUtils.getTimestamp();
			//时段
			String mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			// The local hour picks the period: 4–9 gives 1, 10–15 gives 3, 16–21 gives 5, and 22–3
			// gives 7.
			int mHours = Integer.parseInt(mDate.split(" ")[1].split(":")[0]);
			BgResultRecord bloodGlucoseRecord = new BgResultRecord();
			bloodGlucoseRecord.setChangeType(1);
			bloodGlucoseRecord.setLastChangeTime(unixTime);
			String deviceAddress=connectedThread.socket.getRemoteDevice().getAddress().replace(":", "");
			bloodGlucoseRecord.setDataId(DateUtils.makeDataId(deviceAddress, unixTime, result));
			bloodGlucoseRecord.setMeasureTime(unixTime);
			bloodGlucoseRecord.setLatitude(0.0);
			bloodGlucoseRecord.setLongitude(0.0);
			bloodGlucoseRecord.setTimeZone(DateUtils.getTimeZone());
			bloodGlucoseRecord.setBgValue(result);
			bloodGlucoseRecord.setMedication(0);
			if(mHours>=4&&mHours<7)
				bloodGlucoseRecord.setTimePeriod(1);
			else if(mHours>=7&&mHours<10)
				bloodGlucoseRecord.setTimePeriod(1);
			else if(mHours>=10&&mHours<13)
				bloodGlucoseRecord.setTimePeriod(3);
			else if(mHours>=13&&mHours<16)
				bloodGlucoseRecord.setTimePeriod(3);
			else if(mHours>=16&&mHours<19)
				bloodGlucoseRecord.setTimePeriod(5);
			else if(mHours>=19&&mHours<22)
				bloodGlucoseRecord.setTimePeriod(5);
			else bloodGlucoseRecord.setTimePeriod(7);
			
			bloodGlucoseRecord.setMeasureType(2);
			bloodGlucoseRecord.setOwnerFlag(1);
			bloodGlucoseRecord.setSourceFlag(1);
			bloodGlucoseRecord.setCreateTime(System.currentTimeMillis()/1000L);
			bloodGlucoseRecord.setNote("");
			bloodGlucoseRecord.setDeviceType("BG5");
			bloodGlucoseRecord.setDeviceId(deviceAddress);
			bloodGlucoseRecord.setUserFlag(1);
			bloodGlucoseRecord.setBottleId(String.valueOf(parsedBottleId));
			bloodGlucoseRecord.setUserId(userId);

			// The row needs the context that connect() sets.
			if(context!=null){
				// The record is saved to TB_BGResult and an upload starts only when connect has
				// already stored a Context.
				BgDatabaseHelper dbHelper = new BgDatabaseHelper(context);
				dbHelper.insertRecord("TB_BGResult", bloodGlucoseRecord);
				//瓶子信息处理
		    	BgResultUploader uploader = new BgResultUploader(context, userId);
		    	uploader.upload();
			}
			// Readings from 20 to 600 are reported as results. Anything else is reported as error
			// 1, though the record was saved either way.
			if(result>=20&&result<=600)
				bg5subject.notifyObserverResult(result);
			else
				bg5subject.notifyObserverErrorMsg(1);
				
			errorNotified = false;
			stripInNotified = false;
			bloodNotified = false;
			resultNotified = true;
			stripOutNotified = false;
			pendingNotify = false;
		}
	}
	/** 拔出试纸*/
	@Override
	public void msg35(byte[] data) {
		sendACK(data[3]);
		// Same one-shot rule as the strip-in callback, but for the strip-out event.
		if(!stripOutNotified){
			bg5subject.notifyObserverStripOut(); 
			errorNotified = false;
			stripInNotified = false;
			bloodNotified = false;
			resultNotified = false;
			stripOutNotified = true;
			pendingNotify = false;
		}
	}
	/** 错误提示 */
	@Override
	public void msg2C(byte[] data) {
		sendACK(data[3]);
		// The error code is byte 6, read unsigned, so 0xFF is reported as 255.
		if(!errorNotified){
			byte errorCode = data[6];
			int result = errorCode & 0x000000ff;
			bg5subject.notifyObserverErrorMsg(result);
				
			errorNotified = true;
			stripInNotified = false;
			bloodNotified = false;
			resultNotified = false;
			stripOutNotified = false;
			pendingNotify = false;
		}
	}
	/** 读取EE返回数据*/
	@Override
	public void msgEE(byte[] data) {
		// Bytes 13–18 are read as six single-byte characters and stored per device address in
		// DeviceManager, where readOfflineData later looks them up.
		byte temp1_0 = data[13];
		byte temp1_1 = data[14];
		byte temp2_0 = data[15];
		byte temp2_1 = data[16];
		byte temp3_0 = data[17];
		byte temp3_1 = data[18];
		String EE = String.valueOf((char)temp1_0)+String.valueOf((char)temp1_1)+
				String.valueOf((char)temp2_0)+String.valueOf((char)temp2_1)+
				String.valueOf((char)temp3_0)+String.valueOf((char)temp3_1);
		DeviceManager.getInstance().setEE(device.getAddress(), EE);
	}
	
	/** 读取EE信息*/
	public boolean readEE(){
		// Only starts the exchange and always returns false. The result arrives later through
		// msgEE.
		bgProtocol.sendHandshake();
		return false;
	}
	/** 关闭连接*/
	public synchronized void stop() {
		// Synchronized so that concurrent stops cancel the thread only once. Later calls that use
		// connectedThread will find it null.
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}
	
	/** 返回编译结果 */
	public byte[] complieQR(String codeBottleInfoData){
		// Builds the same packet as generateCode and also replaces lastCode.
		lastCode = bgProtocol.buildPacket(codeBottleInfoData); 
		return lastCode;
	}

	/** 启动认证线程*/
	static void startVerifyThread(BG5Control control, Context context, String clientId, String clientSecret) {
		// Runs AuthorizationDialogThread with the client credentials on a new thread.
		new AuthorizationDialogThread(control, clientId, clientSecret, context).start();
	}

	/** 云端认证 认证结果通过handler发送*/
	static void verifyOnline(BG5Control control, Context context, String clientId, String clientSecret) {
		// verifying is set before the authorization check runs, so it reads true while the check
		// is in progress.
		control.verifying = true;
		String[] apiNames = {"OpenApiBG"};
		String userId = control.userId;
		AccountStore authenticator = new AccountStore();
		// The check uses control.context, not the context argument, and the userId that connect
		// stored.
		int resultCode = authenticator.checkAuthorization(control.context, apiNames, clientId, clientSecret, userId);
		Message message = new Message();
		message.what = resultCode;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", apiNames[0]);
		message.setData(bundle);
		// The handler receives the result code as what, the given context as obj, and the
		// credentials plus the API name in the bundle.
		control.handler.sendMessage(message);
		// verifying stays true only when the code is 33, and is cleared for every other code.
		if (resultCode != 33) {
			control.verifying = false;
		}
	}

	/** 清除验证标记*/
	static void resetVerifying(BG5Control control, boolean flag) {
		// Always sets verifying to false, whatever flag is passed.
		control.verifying = false;
	}

}
