/*
 * Drives one scale over the LPCBT Bluetooth service. It passes connection, measurement,
 * offline-data and firmware-update requests to an LpcbtProtocol built in the three-argument
 * constructor, and turns byte replies handed to its callbacks into weights and JSON for the
 * registered observer. connect stores the context, unit id and unit, then starts verification on a
 * background thread; getOfflineData and startMeasure do nothing until that verification sets
 * authorized. Firmware updates move through queryInformation, startUpdate, readyUpdate and
 * queryData, each sending through a small worker thread that reads shared fields of this control.
 * Online readings are also stored in a local database and uploaded.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.BaseDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.util.DateUtils;
import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.hs.measure.MeasureRecord;
import com.brivaza.android.sdk.hs.upload.RecordUploader;
import com.brivaza.lpcbt.LPCBTDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HS4Control extends BaseDevice implements LPCBTDevice {
	private boolean debug = false;
	private static String TAG = "HS4Control";
	LpcbtProtocol protocol;
	private BluetoothDevice device;
	private LPCBTService service;

	/**
	 * The no-argument constructor leaves protocol, service, device and callback null, so every
	 * method that sends a frame or touches the service needs the three-argument constructor
	 * instead.
	 */
	public HS4Control() {
	}

	/**
	 * Only one observer is kept; a later call replaces the earlier one.
	 */
	public void addObserver(BrivazaHS4Observer observer) {
		this.observer = observer;
	}

	BrivazaHS4Observer observer;
	private ConnectionListener callback;
	private boolean deciphered = false;

	public HS4Control(ConnectionListener callback, LPCBTService service,
			BluetoothDevice device) {
		this.callback = callback;
		this.service = service;
		this.device = device;
		// This control is handed to the protocol, and UploadDataThread later reaches it again
		// through protocol.hs4Control.
		this.protocol = new LpcbtProtocol(service, device, this);
	}

	@Override
	public void identification() {
		this.protocol.sendBaseFrame();
	}

	public void deciphering(byte[] deciphering) {
		// Sets deciphered before forwarding the bytes unchanged as a frame.
		this.deciphered = true;
		this.protocol.sendFrame(deciphering);
	}

	public void authenticationOk() {

		// The firmware version is read from the service's device info before the callback hears of
		// the connection, so it is already set when the listener reacts.
		this.firmwareVersion = this.service.getiDPS().getFirmVersion();
		this.callback.onDeviceConnected(true, device);
	}

	private String firmwareVersion;

	public void queryDeviceinformation() {
	}

	public void createUploadLink(int currentDay, int currentHour,
			int currentMinute, int currentMonth, int currentSecond,
			int currentYear) {
		// The arguments arrive in day, hour, minute, month, second, year order and are passed on
		// in year, month, day, hour, minute, second order.
		this.protocol.sendMeasureSettingsBasic(currentYear, currentMonth,
				currentDay, currentHour, currentMinute, currentSecond);
	}

	public void uploadDataParam() {
		this.protocol.sendOfflineDataQuery();
	}

	public void uploadDatas() {

		// 下载离线数据
		this.protocol.sendHistoryDataQuery();
	}

	/**
	 * 建立测量链接
	 * 
	 * @param Unit
	 * @param isWeightOrImpedance
	 */
	public void createMeasureLink(int Unit, int isWeightOrImpedance) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		// The current local time is split into fields for the device. The year is sent as an
		// offset from 2000, and the month is raised by one because Calendar months start at 0. So
		// a year of 2024 goes out as 24, and Calendar's March (2) goes out as 3. The
		// weight-or-impedance choice and the unit follow the time fields in the call.
		int currentYear = calendar.get(Calendar.YEAR) - 2000;
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DATE);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentSecond = calendar.get(Calendar.SECOND);

		this.protocol.sendMeasureSettings(currentYear, currentMonth,
				currentDay, currentHour, currentMinute, currentSecond,
				isWeightOrImpedance, Unit);
	}

	/**
	 * 建立历史数据上传链接
	 */
	public void createHistoryUploadLink() {
		// Uses the same time encoding as createMeasureLink, but through the basic settings frame,
		// which carries no unit or mode.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int currentYear = calendar.get(Calendar.YEAR) - 2000;
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DATE);

		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentSecond = calendar.get(Calendar.SECOND);

		this.protocol.sendMeasureSettingsBasic(currentYear, currentMonth,
				currentDay, currentHour, currentMinute, currentSecond);

	}

	/**
	 * The token given to connect; it is reused as the authorization token, as the firmware field
	 * of stored online records and by RecordUploader.
	 */
	String unitId;
	Context context;

	public void connect(Context context, String token, String key,
			String secret, int mUnit) {
		this.context = context;
		this.unitId = token;
		this.unit = mUnit;

		// The unit is set on the protocol before verification starts. context and unitId are
		// stored first because VerifyRunnable reads both on its own thread.
		protocol.setUnit(mUnit);

		verify(key, secret);
	}

	/** 验证key secret */
	public void verify(String key, String secret) {
		// Each call starts a new thread; VerifyRunnable returns at once when verifying is already
		// set.
		Thread thread = new Thread(new VerifyRunnable(this, key, secret));
		thread.start();
	}

	/** 用户是否登录授权 */
	boolean authorized = false;
	/** 验证线程是否存在 */
	boolean verifying = false;

	public void getOfflineData() {
		if (authorized)
			OverCurrentLink(1);
	}

	public void startMeasure() {
		if (authorized)
			OverCurrentLink(2);
	}

	/**
	 * Callers in this class use mode 1 for offline data and 2 for measuring, while the no-argument
	 * overload sends mode 0. isOverCurrentLink is reset to false before each request.
	 */
	public void OverCurrentLink(int mode) {
		isOverCurrentLink = false;

		protocol.sendMeasureMode(mode);
	}

	public boolean isOverCurrentLink = false;

	public void OverCurrentLink() {
		protocol.sendMeasureMode(0);
	}

	/** 单位 **/
	private int unit;

	protected byte[] resumeNumber = new byte[2];

	/** 获取离线数据，每条记录16字节 */
	public void getOffLineData(byte[] deviceHistoryData) {

		long nowTime = System.currentTimeMillis() / 1000L;

		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		try {

			// Records are read in 16-byte steps, of which the first 9 bytes are used: a big-endian
			// two-byte year, then month, day, hour, minute and second, then a big-endian weight in
			// tenths. For year bytes 0x07 0xE8 the year is 7 * 256 + 232 = 2024, and weight bytes
			// 0x02 0x9A give 666 / 10 = 66.6.
			for (int i0 = 0; i0 < deviceHistoryData.length; i0 += 16) {
				int year = (deviceHistoryData[0 + i0] & 0xFF) * 256
						+ (deviceHistoryData[1 + i0] & 0xFF);
				int month = deviceHistoryData[2 + i0] & 0xFF;
				int day = deviceHistoryData[3 + i0] & 0xFF;
				int hour = deviceHistoryData[4 + i0] & 0xFF;
				int minute = deviceHistoryData[5 + i0] & 0xFF;
				int second = deviceHistoryData[6 + i0] & 0xFF;
				float weight = ((deviceHistoryData[7 + i0] & 0xFF) * 256
						+ (deviceHistoryData[8 + i0] & 0xFF)) / 10.0F;

				StringBuilder dateText = new StringBuilder(String.valueOf(year));
				dateText.append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute).append(":").append(second);

				// The text is parsed in the default time zone, and single-digit fields such as
				// "2024-3-5 9:4:7" are accepted by the pattern. String2TS returns -1 when parsing
				// fails.
				long dateTime = String2TS(dateText.toString());

				// Records whose time is later than the current second are left out of the array.
				if (dateTime <= nowTime) {
					JSONObject record = new JSONObject();
					record.put("offlineDate", TS2String(dateTime));
					record.put("weightResult", new StringBuilder(String.valueOf(weight)).toString());

					array.put(record);

				}
			}

			// 组合JSON数据
			jsonObject.putOpt("offline", array);

		} catch (Exception e) {
		}

		// If any record throws, for example when the array length is not a multiple of 16 and the
		// last record is cut short, the loop stops before the array is attached and the observer
		// receives "{}". Otherwise it receives an object whose "offline" key holds the array.
		if (observer != null) {
			observer.msgOffLineData_HS4(jsonObject.toString());
		}
	}

	public void haveNoOfflineData() {
		if (observer != null) {
			// An empty string, not an empty JSON object, tells the observer the device had no
			// offline records.
			observer.msgOffLineData_HS4("");

		}
	}

	/** 获取当前数据 */
	public void getCurrentData(byte[] currentData) {
		if (observer != null) {
			// Uses the same big-endian tenths encoding as the offline weight: bytes 0x02 0x9A give
			// 666, then 66.6 after dividing by 10. Nothing is decoded while no observer is set.
			float bodyWeight = (currentData[0] & 0xFF) * 256
					+ (currentData[1] & 0xFF);
			bodyWeight /= 10;
			observer.msgCurrentData_HS4(bodyWeight);
		}
	}

	public void getOnLineData(byte[] temp)  {

		// The whole body, including the database insert and the upload, runs only when an observer
		// is registered. context and unitId are the values stored by connect.
		if (observer != null) {
			float fBodyWeight = (float) (((temp[0] & 0xFF) * 256 + (temp[1] & 0xFF)) / 10.0);

			/** 当前时间戳（秒） */
			long nowSeconds, nowMillis;
			nowSeconds = System.currentTimeMillis() / 1000L;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			nowMillis = System.currentTimeMillis();
			Date now = new Date(nowMillis);
			String nowText = dateFormat.format(now);
			/* 立即存入数据库 */

			int userStatus = 1;
			double weight = fBodyWeight;
			double bodyFat = 0.0f;

			double muscle = 0.0f;
			double bone = 0.0f;
			double protein = 0.0f;
			double visceralFat = 0.0f;
			String model = "123";
			String mesaureDate = nowText;

			String remark = "";
			long createTime = nowSeconds;
			long updateTime = nowSeconds;

			int score = 1;
			long age = 1;

			String mac = "";

			int status = 1;
			double bmr = 0;
			double calorie = 0;

			RecordUploader uploader = null;

			// Only the weight and the timestamps come from the reading. The body-composition
			// values are zero and the other fields are fixed values, with data type 7 and unit 1.
			MeasureRecord md = new MeasureRecord();
			md.setIndex(userStatus);
			md.setMeasureTime(createTime);
			md.setMeasureDate(mesaureDate + "");
			md.setCreateTime(updateTime);
			md.setWeight(weight);
			md.setBodyFat(bodyFat);
			md.setNickname(DateUtils.now());
			md.setMuscle((float) muscle);
			md.setBone((float) bone);
			md.setProtein((float) protein);
			md.setVisceralFat((float) visceralFat);
			md.setBmr((float) bmr);
			md.setCalorie((float) calorie);
			md.setScore(score);
			md.setSubcutaneousFat(0.0f);
			md.setUpdateTime(updateTime);
			md.setRemark(remark);
			md.setStatus(status);

			md.setDeviceMac(mac);
			md.setModel(model);
			md.setFirmware(unitId);
			md.setUnit(1);
			md.setStartTime(nowSeconds);

			md.setAge((int) age);
			md.setHeight(1);
			md.setNickname("");
			md.setAvatarUrl("");
			md.setPhone("");
			md.setLocation("");
			md.setDataType(7);
			// The record is inserted into the TB_HSResult table before RecordUploader runs, and
			// the observer is told last.
			HsDatabase database = new HsDatabase(context);
			Boolean flag = database.insert("TB_HSResult", md);
			if (flag && debug) {
				// 已存入数据库
			}

			/* 上传服务器 */
			uploader = new RecordUploader(context, unitId);
			uploader.upload();

			observer.msgOnLineData_HS4(fBodyWeight);
		}
	}

	public void endOnLineData() {
		protocol.sendStableWeightRequest();
	}

	/** 发现服务 */
	@Override
	public void discoverService() {
		this.service.discoverService();

	}

	@Override
	public String get_ACCESSORY_MANUFA() {
		// These UUIDs use the Bluetooth base UUID form with a 16-bit id in the first group. The
		// three COMM methods are the exception and return full 128-bit ids, with receive and
		// transmit returning the same one.
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "0000ff02-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[]{"636F6D2E-6A69-7561-6E2E-425753563031"};
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[]{"7274782E-6A69-7561-6E2E-425753563031"};
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[]{"7274782E-6A69-7561-6E2E-425753563031"};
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
		return "0000ff01-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public DeviceInfo getIDPS() {
		return this.service.getiDPS();
	}

	@Override
	public void disconnect() {
		this.service.disconnect(this.device);

	}

	@Override
	public BluetoothDevice getDevice() {
		return this.device;

	}

	/**
	 * Filled by readyUpdate and read by ReadyUpdateThread when it runs.
	 */
	byte[] updateData;

	/**
	 * 开始请求固件升级
	 */
	@Override
	public void queryInformation() {
		// The query command is built and sent from a new thread, so this returns right away.
		QueryInformationThread infoThread = new QueryInformationThread(this);
		infoThread.start();
	}

	/**
	 * 设备升级控制的回调
	 */
	@Override
	public void queryInformation(byte[] data) {
		// 只存储本次的升级编码
		resumeNumber[0] = data[0];
		// Only the first two bytes of data are kept. readyUpdate later writes them over the start
		// of updateData, so this callback has to come before readyUpdate.
		resumeNumber[1] = data[1];
		startUpdate();
	}

	/*
	 * 设备开始更新
	 */
	@Override
	public void startUpdate() {

		this.protocol.buildInfoCommand();
	}

	@Override
	public void readyUpdate() {
		// informations is copied entry by entry into a byte array, and its first two bytes are
		// replaced with the resume number, so it needs at least two entries. The command is then
		// built and sent on ReadyUpdateThread.
		updateData = new byte[informations.size()];
		for (int i = 0; i < updateData.length; i++)
			updateData[i] = (Byte) this.informations.get(i);
		/**
		 * 前两个字节填入续传编号
		 */
		updateData[0] = resumeNumber[0];
		updateData[1] = resumeNumber[1];

		ReadyUpdateThread readyUpdateThread = new ReadyUpdateThread(this);
		readyUpdateThread.start();
	}

	int packetIndex;

	/** 上次请求的包序号 */
	private int lastPacketIndex = -1;

	public void queryData(byte[] data) {
		// The packet index is little-endian: data[0] is the low byte, so bytes 0x05 0x01 give 1 *
		// 256 + 5 = 261.
		packetIndex = (data[1] & 0xff) * 256 + (data[0] & 0xff);

		// A request for the same index as the last one starts no new send. lastPacketIndex starts
		// at -1, which no two-byte index can equal, so the first request always sends.
		if (lastPacketIndex != packetIndex) {
			SendPacketThread sendPacketThread = new SendPacketThread(this);
			sendPacketThread.start();
			lastPacketIndex = packetIndex;
		}

	}

	@Override
	public void upDateReturn() {
		UpdateReturnThread updateReturnThread = new UpdateReturnThread(this);
		updateReturnThread.start();
	}

	@Override
	public void stopUpdate() {
		StopUpdateThread stopUpdateThread = new StopUpdateThread(this);
		stopUpdateThread.start();
	}

	@Override
	public BaseCommand getLcbtCommand() {
		return protocol;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns whole seconds since the
	 * epoch, or -1 when the text cannot be parsed. SimpleDateFormat is lenient by default, so
	 * out-of-range fields roll over instead of failing.
	 */
	public static long String2TS(String timeString) {
		long timeStamp = -1L;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(timeString);
			timeStamp = date.getTime();
			timeStamp /= 1000L;
		} catch (ParseException e) {
			e.printStackTrace();

		}
		return timeStamp;
	}

	/**
	 * 时间戳转换成时间字符串
	 *
	 * @param timeStamp
	 */
	public static String TS2String(long timeStamp) {
		// 时间戳转换成时间
		Date d = new Date();
		// The seconds are turned back into milliseconds and formatted in the default time zone
		// with the pattern String2TS parses, so the two methods round-trip whole seconds.
		d.setTime(timeStamp * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置时间输出格式
		String date = sdf.format(d); // 获得时间
		return date + "";
	}

}
