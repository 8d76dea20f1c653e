/*
 * Drives one Bluetooth SpO2 and pulse device. Requests go out through a PO3CommandHandler built
 * with this object, and replies come back through the byte[] overloads and callbacks below, which
 * forward text or numbers to the one registered observer. connect hands context and hostId to
 * ConnectRunner, which sets identified; until then getBattery, syncHistoryDatas and startRealTime
 * send nothing. The last real-time frame is held until endRealTimeDatasEx saves it as a TB_PO row
 * and starts a PoRecordSync upload. Helper threads read context, hostId, commandHandler and
 * dataSize directly, so these must be set first.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.util.DateUtils;
import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.BaseDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.po.util.PoUtils;
import com.brivaza.android.sdk.po.sync.PoDatabase;
import com.brivaza.android.sdk.po.sync.PoRecord;
import com.brivaza.android.sdk.po.sync.PoRecordSync;
import com.brivaza.lpcbt.LPCBTDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PO3Control extends BaseDevice implements LPCBTDevice {

	private static String TAG = "lpcbtDevicePO";

	public BluetoothDevice device;
	
	/**
	 * Set from the third byte of the history start reply; a Java byte is signed, so 0x05 gives 5
	 * but 0x90 gives -112.
	 */
	public int offNum=0;
	
	private ConnectionListener bleConnector;

	LPCBTService service;

	BrivazaPO3Observer observer;
	
	private boolean decipherEnabled=false;
	
	PO3CommandHandler commandHandler;
	Context context;
	String hostId;
	public static int userId;
	/**
	 * Read and set by ConnectRunner, so overlapping connect calls run the authorization once.
	 */
	boolean connecting=false;
	
	/**
	 * Set by ConnectRunner on authorization codes 1 to 4; it gates the battery, history and
	 * real-time requests.
	 */
	boolean identified=false;

	private String deviceInfo;

	private Timer realTimeTimer;
	private TimerTask realTimeTask;

	/**
	 * Holds the last non-null real-time frame; endRealTimeDatasEx reads bytes 0 to 2 and then
	 * clears it.
	 */
	private byte[] realTimeBytes;

	private boolean realTimeStarted=false;

	List historyData=new ArrayList();

	/**
	 * Starts at -1, outside the 0 to 65535 range queryData can compute, so the first size reply
	 * always starts an update thread.
	 */
	private int lastDataSize=-1;

	int dataSize=0;

	/**
	 * Leaves commandHandler, service and device null, so the command methods need the
	 * three-argument constructor.
	 */
	public PO3Control() {
		super();
	}

	public PO3Control(ConnectionListener bleConnector, LPCBTService lpcbtService, BluetoothDevice device) {
		this.bleConnector = bleConnector;
		this.service = lpcbtService;
		this.device = device;
		this.commandHandler = new PO3CommandHandler(lpcbtService, device,this);
	}

	/**
	 * Holds a single observer; a second call replaces the first.
	 */
	public void addObserver(BrivazaPO3Observer observer) {
		this.observer=observer;
	}

	void setConnecting(boolean connecting) {
		this.connecting=connecting;
	}

	void setIdentified(boolean identified) {
		this.identified=identified;
	}

	@Override
	public void identification() {
		commandHandler.sendPayloadFrame();
	}

	public void deciphering(byte[] random) {
		decipherEnabled=true;
		commandHandler.sendFrame(random);
	}
	
	public void inden(){
		bleConnector.onDeviceConnected(true, device);
	}
	
	public void reset(){
		commandHandler.sendRequestVersion();
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Each of these getters returns a fixed UUID string; the receive and transmit lists name the
	 * same characteristic.
	 */
	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_PROTOCOL_STRING() {
		return "00002a30-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MANUFA() {
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[] { "0000FF71-0000-1000-8000-00805f9b34fb" };
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[] { "0000FF71-0000-1000-8000-00805f9b34fb" };
	}

	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "00002a31-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[] { "0000FF70-0000-1000-8000-00805f9b34fb" };
	}

	/**
	 * context and hostId are stored before the thread starts because ConnectRunner and its helpers
	 * read them from this object.
	 */
	public void connect(Context context, String hostId, String appKey, String string) {
		this.context = context;
		this.hostId = hostId;
		new Thread(new ConnectRunner(this, appKey, string)).start();

	}

	final void syncTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		// The year goes out as an offset from 2000, and Calendar months are zero-based, so MONTH 0
		// is sent as 1.
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		commandHandler.sendParameters(year, month, date, hour, minute, second);
	}

	public void queryDeviceinformation() {
		deviceInfo = service.getiDPS().getFirmVersion();
	}

	@Override
	public void discoverService() {
		service.discoverService();
	}

	@Override
	public DeviceInfo getIDPS() {
		return service.getiDPS();
	}

	@Override
	public void disconnect() {
		service.disconnect(device);
	}

	@Override
	public void queryInformation() {
		commandHandler.buildQueryCommand();
	}

	/**
	 * The device's D0 reply: the update starts at once.
	 */
	@Override
	public void queryInformation(byte[] data) {
		startUpdate();
	}

	@Override
	public void startUpdate() {
		commandHandler.buildInfoCommand();
	}

	@Override
	public void readyUpdate() {
		// Copies the inherited informations list into a byte array; any element that is not a Byte
		// throws ClassCastException on the cast.
		byte[] updateDatas = new byte[informations.size()];
		for (int i = 0; i < updateDatas.length; i++) {
			updateDatas[i] = (Byte) informations.get(i);
		}
		commandHandler.buildDataCommand(updateDatas);
	}

	@Override
	public void upDateReturn() {
		commandHandler.buildResetCommand();
	}

	@Override
	public void stopUpdate() {
		commandHandler.buildSleepCommand();
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	@Override
	public BaseCommand getLcbtCommand() {
		return commandHandler;
	}

	public void getBattery() {
		if(!identified){
			return;
		}
		commandHandler.sendRequestBattery();
	}

	public void getBattery(byte[] data) {
		if(observer != null){
			// The first reply byte is widened with its sign, so 0x64 reports 100 and 0xFF reports
			// -1.
			observer.msgBattery(data[0]);
		}
	}

	public void syncHistoryDatas() {
		if(!identified){
			return;
		}
		// Frames from an earlier sync are dropped before the history request goes out.
		historyData.clear();
		commandHandler.sendRequestHistory();
	}

	public void startHistoryDatas(byte[] data) {
		offNum=data[2];
		new HistoryStartThread(this).start();
		
	}

	public void getHistoryDatas() {
		commandHandler.sendRequestUpdate();
	}

	public void lastHistoryDatas() {
		commandHandler.sendRequestHistoryData();
	}

	public void endHistoryDatas() {
		commandHandler.sendEndHistory();
		new HistoryDataThread(this).start();
	}
	/**
	 * Returns an empty string when nothing is stored for the colon-free address, which
	 * ConnectRunner treats as a device with no sync time.
	 */
	static String getLastSyncTime(Context context, String deviceAddress) {
		SharedPreferences sp = context.getSharedPreferences("LastSyncTime",
				Context.MODE_PRIVATE);
		return sp.getString(deviceAddress, "");
	}

	/**
	 * Writes date as the device's LastSyncTime, keyed by the address without colons.
	 */
	static void writeDefaultSyncTime(PO3Control control, Context context, String deviceAddress, String date) {
		SharedPreferences sp = context.getSharedPreferences("LastSyncTime",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(deviceAddress, date);
		edit.commit();
	}

	public void readyDataReceive() {
		commandHandler.sendRequestInfo();
	}

	public void startRealTime() {
		if(!identified){
			return;
		}
		commandHandler.sendRequestStatus();
	}

	public void realTimeData(byte[] datum) {
		if(!realTimeStarted){
			realTimeStarted=true;
		}
		if(datum != null) {
			// A null frame leaves the previous bytes in place, so the saved result is the last
			// real frame received.
			realTimeBytes = datum;
		}
		if(realTimeTimer != null) {
			realTimeTimer.cancel();
			realTimeTask.cancel();
		}
		if(observer != null){
			observer.msgRealtimeData(PoUtils.toText(datum));
		}
	}

	public void endRealTimeDatas() {
		commandHandler.sendRequestRealTime();
	}

	public void endRealTimeDatasEx() {
		// Nothing is reported or stored when no frame is held, which is also the case after a save
		// has cleared it.
		if(realTimeBytes == null) {
			return;
		}
		realTimeStarted=false;
		if(observer != null){
			observer.msgResultData(PoUtils.toText(realTimeBytes));
		}
		
		byte[] bytes=realTimeBytes;
		//开始保存到数据库
		long createTime = System.currentTimeMillis()/1000;
		PoRecord record = new PoRecord();
		record.setType(1);
		record.setStartTime(createTime);
		record.setRecordId(createTime + "");
		record.setEndTime(createTime);
		record.setLatitude(0.0);
		record.setLongitude(0.0);
		record.setStartTimeText(DateUtils.now());
		record.setFlag(0);
		record.setNote("");
		// Masking with 0xff reads each byte as 0 to 255, so 0xC8 becomes 200 instead of -56; the
		// frame must hold at least three bytes.
		record.setSpo2(bytes[1] & 0xff);//当前血氧
		record.setPulse(bytes[0] & 0xff);//当前脉率
		record.setStatus(bytes[2] & 0xff);//手指状态
		record.setMinValue(0);
		record.setMaxValue(0);
		record.setUnit("");
		record.setSource("");
		record.setCreateTime(createTime);
		record.setUpdateTime(createTime);
		record.setDeviceType("PO3");
		record.setDeviceAddress(getDevice().getAddress().replaceAll(":", ""));
		record.setHostId(hostId);
		PoDatabase db = new PoDatabase(context);
		db.insert("TB_PO", record);
		// Cleared after the insert, so a repeated call does not store the same reading twice.
		realTimeBytes = null;
		PoRecordSync poUploader=new PoRecordSync(context,hostId);
		poUploader.sync();
	}

	public void getHistoryDatas(byte[] data) {
		historyData.add(data);
		
	}

	public void queryData(byte[] data) {
			// Reads a little-endian 16-bit size: data[0]=0x10 and data[1]=0x02 give 2*256+16=528.
			dataSize =(data[1]&0xff)*256+(data[0]&0xff);
			// A repeated reply with the same size does not start a second update thread.
			if(lastDataSize != dataSize){
				new FirmwareUpdateThread(this).start();
				lastDataSize=dataSize;
			}
		
	}

}
