/*
 * Controls one activity band over a Bluetooth link and turns its byte replies into JSON strings
 * for a registered BrivazaAM3SObserver. Requests go out through an AM3SCommandSender. Decoded
 * replies come back through public callbacks such as getUserInfo or setUserOK, and each callback
 * builds JSON and notifies the observer. connect starts a background task for the authorization
 * check, and only a passing result sets isReady. Until then, most request methods return without
 * sending anything. Activity and sleep history arrive as byte arrays that are buffered in lists
 * and handed to upload tasks once the end-of-transfer callback runs. Field widths and record sizes
 * depend on whether the firmware version string parses to 110 or more.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.am.data.SleepRecord;
import com.brivaza.android.sdk.am.data.WorkOutRecord;
import com.brivaza.android.sdk.am.b.LocalDatabase;
import com.brivaza.android.sdk.am.db.ActivitySummary;
import com.brivaza.android.sdk.am.b.DataUploader;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.BaseDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.util.DateUtils;
import com.brivaza.android.sdk.util.UserIdentifier;
import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM3SControl extends BaseDevice implements LPCBTDevice {
	private ConnectionListener authCallback;
	private LPCBTService mLPCBTService;
	private BluetoothDevice mDevice;
	private boolean isConnected = false;
	String TAG = "AM3SControl";
	/**
	 * 返回结果的监听者
	 */
	BrivazaAM3SObserver observer;
	/**
	 * Built only by the three-argument constructor. The no-argument constructor leaves it, the
	 * service and the device null.
	 */
	AM3SCommandSender command;
	private AMCommManager commManager = AMCommManager.getInstance();
	Context context;
	String mac;
	/**
	 * Static, so every instance shares it. Each checkAuthorization overwrites it from the
	 * "<mac>userinfo" preferences key "user_ID", or 0 if that key is absent.
	 */
	public static int userId;

	boolean identifying = false;
	/**
	 * Gate checked by most request methods. It is set only in checkAuthorization, for results 1 to
	 * 3.
	 */
	boolean isReady = false;
	/**
	 * Six decimal digits, most significant first, that setUser rebuilds into a number. For example
	 * {1,2,3,4,5,6} compares as 123456.
	 */
	int[] userIdDigits = new int[6];

	public void addObserver(BrivazaAM3SObserver observer) {
		this.observer = observer;
	}

	public AM3SControl(ConnectionListener authCallback, LPCBTService mLPCBTService, BluetoothDevice mDevice) {
		this.authCallback = authCallback;
		this.mLPCBTService = mLPCBTService;
		this.mDevice = mDevice;
		// The sender is bound to the same service and device, and is given this controller.
		command = new AM3SCommandSender(mLPCBTService, mDevice, this);
	}

	public AM3SControl() {
	}

	public int getUserId() {
		return userId;
	}

	/*
	 * 尝试连接手环
	 */
	public void connect(Context context, String mac, String hardId, String hardKey) {
		// context and mac are stored before the thread starts, because checkAuthorization and the
		// later reply callbacks read both fields.
		this.context = context;
		this.mac = mac;
		new Thread(new ConnectTask(this, hardId, hardKey)).start();
	}

	void checkAuthorization(String hardId, String hardKey) {
		identifying = true;
		String[] apiNames = { "OpenApiActivity", "OpenApiSleep" };
		// The result code decides the branch below. The stored user ID is loaded whatever the
		// result.
		int result = new AccountStore().checkAuthorization(context, apiNames, hardId, hardKey, mac);
		SharedPreferences userInfoSp = context.getSharedPreferences(mac + "userinfo", 0);
		userId = userInfoSp.getInt("user_ID", 0);

		// 1-3: 校验通过, 4-8: 校验失败, 33: 重新校验
		switch (result) {
		case 1:
		case 2:
		case 3:
			// Records success under the "noNetWorkTime" preferences, with key "IsIdentifed"
			// followed by the first API name.
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			if (result == 2)
				new UserIdentifier(context, mac).identify();
			// isReady is set before the observer hears the result, so requests it makes from that
			// callback pass the gate. The clock is synced right away.
			isReady = true;
			syncTime();
			observer.msgUserStatus_AM3s(result);
			return;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			observer.msgUserStatus_AM3s(result);
			return;
		case 33:
			// Code 33 retries on a RetryAuthTask and does not notify the observer. Any unlisted
			// code returns silently and leaves isReady as it was.
			new RetryAuthTask(this, context, hardId, hardKey).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each of these getters returns a fixed UUID string. The three COMM getters return two
	 * alternatives each.
	 */
	@Override
	public String get_PROTOCOL_STRING() {
		return "0000ff01-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MANUFA() {
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "0000ff02-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[] { "636f6d2e-6a69-7561-6e2e-414d56313100", "636f6d2e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[] { "7265632e-6a69-7561-6e2e-414d56313100", "7265632e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[] { "7365642E-6A69-7561-6E2E-414D56313100", "7365642e-6a69-7561-6e2e-414d56313000" };
	}
	
	@Override
	public void identification() {
		// Starts identification with an ACK. deciphering passes the device's bytes back through
		// sendIdentifyData, and idenOk reports the connection to authCallback.
		command.ACK();
	}
	
	public void idenOk()
	{
		authCallback.onDeviceConnected(true, mDevice);
	}
	
	public void deciphering(byte[] rpt)
	{
		command.sendIdentifyData(rpt);
	}

	public void reset(int i) {
		if (!isReady)
			return;
		// The ResetTask thread is started before the factory-reset command is sent. The outcome
		// reaches the observer through factoryOK.
		new ResetTask(this).start();
		command.confirmFactoryReset(i);
	}

	public void factoryOK(boolean b) {
		observer.msgReset_AM3s(b);
	}

	public void syncTime() {
		Calendar c = Calendar.getInstance();
		
		// Sends the local wall-clock time. A year of 2000+n is sent as n, the month is made
		// 1-based, and the weekday keeps Calendar's 1 (Sunday) to 7 (Saturday) numbering. The week
		// argument goes last, after the seconds.
		c.setTimeZone(TimeZone.getDefault());
		int year = c.get(Calendar.YEAR) - 2000;
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int week = c.get(Calendar.DAY_OF_WEEK);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		
		command.confirmUserInfo(year, month, day, hour, min, seconds, week);
	}

	/**
	 * Returns the default zone's offset in hours, with DST savings added only while daylight time
	 * is in effect. For example, a raw offset of 3600000 ms plus 3600000 ms of DST gives 2.0, and
	 * a half-hour zone gives values such as 5.5.
	 */
	public static float getTimeZone() {
		float curTimeZone = 0;
		float timebilv = 0;
		int timeoffset = 1;

		timebilv = TimeZone.getDefault().getDSTSavings() / (1000.0f * 3600.0f);
		if (TimeZone.getDefault().inDaylightTime(new Date()))
			timeoffset = 1;
		else
			timeoffset = 0;

		curTimeZone = TimeZone.getDefault().getRawOffset() / (1000.0f * 3600.0f);
		curTimeZone = curTimeZone + timeoffset * timebilv;

		return curTimeZone;
	}

	private String firmVersion;

	public void queryDeviceinformation() {
		// Reads the version from the service for this device's address.
		firmVersion = mLPCBTService.getFirmVersion(mDevice.getAddress());
	}

	public void queryUserID() {
		if (!isReady)
			return;
		command.confirmUserInfoSetup();
	}

	public void queryAMState() {
		if (!isReady)
			return;

		command.confirmFactoryResult();
	}

	/**
	 * The two header bytes from queryInformation(byte[]). readyUpdate copies them over the first
	 * two bytes of its payload.
	 */
	protected byte[] informationBytes = new byte[2];

	public boolean isSyncActivityDatas = false;

	public void getStateInfo(byte[] decode) {
		observer.msgStateInfo_AM3s(buildStateInfoJson(decode));
	}

	/**
	 * Produces {"stateInfo":[{"state":..,"battery":..}]}. The battery gets a literal "0" appended,
	 * so a raw 8 becomes "80". On a JSONException the trace is printed and whatever was built so
	 * far is returned.
	 */
	private static String buildStateInfoJson(byte[] decode) {
		JSONArray stateInfo = new JSONArray();
		JSONObject object = new JSONObject();

		JSONObject stateInfoJSON = new JSONObject();

		try {
			stateInfoJSON.put("state", ((decode[0] & 0xFF) + ""));

			stateInfoJSON.put("battery", ((decode[1] & 0xFF) + "") + "0");

			stateInfo.put(stateInfoJSON);

			object.putOpt("stateInfo", stateInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	public void setFlyMode() {
		if (!isReady)
			return;

		// Flight mode uses confirmGetUserInfo with argument 2. The device's acknowledgement
		// arrives in setFlyModeOK.
		command.confirmGetUserInfo(2);
	}

	public void setFlyModeOK() {
		observer.msgMode_AM3s(true);
	}

	public void setUser(int userId, int i) {
		if (!isReady)
			return;
		// A userId that does not match the six stored digits is refused at once with false, and
		// nothing is sent to the device.
		if (userId != userIdDigits[0] * 100000 + userIdDigits[1] * 10000 + userIdDigits[2] * 1000 + userIdDigits[3] * 100 + userIdDigits[4] * 10 + userIdDigits[5])
			observer.msgSetUserId_AM3s(false);
		else
			command.confuseUserId(i);
	}

	public void setUserOK() {
		observer.msgSetUserId_AM3s(true);
	}

	public void setUserInfo(int age, int height, float weight, int gender, int unit, int target, int activityLevel) {
		if (!isReady)
			return;

		// Integer arithmetic on the arguments as they stand: height=175 gives (175 - 16.67) / 2 =
		// 79.17, cast to 79. The two targets truncate too, so target=10000 gives 5000 and 2500.
		int stepLength = (int) ((height - 2.0 / 3 * height / 7) / 2);
		// Here target is an int, so target=7 gives 3 and 1.
		int sleepTarget = target / 2;
		int distanceTarget = target / 4;
		command.confuseUserInfo(age, stepLength, height, gender, weight, unit, target, sleepTarget, distanceTarget);
		// Pauses the calling thread 300 ms between the user-info command and the calorie command.
		SystemClock.sleep(300);

		double bmr = 0;

		// 基础代谢
		if (gender == 1)// 男生
			bmr = 13.397 * weight + 4.799 * height - 5.677 * age + 88.362;
		else if (gender == 0)// 女生
			bmr = 9.247 * weight + 3.098 * height - 4.330 * age + 447.593;

		// 1，	低活动量：只有轻体力活动（100%）
		// 2，	充分活动量： 少量运动量》30分钟（105%）
		// 3，	理想活动量：具有适量的运动量1小时（110%）
		switch (activityLevel) {
		case 1:
			bmr = bmr * 1.00;
			break;
		case 2:
			bmr = bmr * 1.05;
			break;
		case 3:
			bmr = bmr * 1.10;
			break;
		// Levels outside 1 to 3 leave bmr unscaled.
		default:
			break;
		}

		// A negative result, possible for large ages with the formulas above, is sent and stored
		// as its absolute value.
		if (bmr < 0)
			bmr = -1 * bmr;

		// Rounds half up to whole calories. For gender=1, weight=70, height=175, age=30: 1695.667,
		// and activityLevel=2 makes it 1780.45, which is sent as 1780.
		BigDecimal b = new BigDecimal(bmr);
		int cal = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

		command.confirmSetUserInfo(cal);

		// Stored per device under the mac in the "BMR" preferences. getRealTimeDatas reads it back
		// to estimate resting calories.
		SharedPreferences sp = context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(mac, cal);
		editor.commit();
	}

	public void setUserInfoOK() {
		observer.msgSetUserInfo_AM3s(true);
	}

	/**
	 * Takes seconds, not milliseconds, and formats them in the default time zone.
	 */
	public static String TS2String(long timestamp) {
		Date d = new Date();
		d.setTime(timestamp * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

	public void checkUserInfo() {
		if (!isReady)
			return;

		command.queryUserInfo();
	}

	public void getUserInfo(byte[] decode) {
		observer.msgUserinfo_AM3s(buildUserInfoJson(decode));
	}

	private String buildUserInfoJson(byte[] decode) {
		JSONArray userInfo = new JSONArray();
		JSONObject object = new JSONObject();

		JSONObject userInfoJSON = new JSONObject();

		try {
			userInfoJSON.put("age", ((decode[2] & 0xFF) + ""));

			userInfoJSON.put("height", ((decode[4] & 0xFF) + ""));

			userInfoJSON.put("gender", ((decode[5] & 0xFF) + ""));

			// Whole and fractional parts come from separate bytes, high byte at 7. So 70 and 5
			// give "70.5", and 70 and 50 give "70.50".
			userInfoJSON.put("weight", ((decode[7] & 0xFF) + "") + "." + (decode[6] & 0xFF));

			userInfoJSON.put("unit", (decode[8] & 0xFF) + "");

			// Firmware 110 or later sends a 4-byte big-endian target in bytes 9 to 12; for example
			// 00 00 27 10 gives 10000. Older firmware sends 2 bytes in 9 and 10.
			if (Integer.parseInt(mLPCBTService.getFirmVersion(mDevice.getAddress())) >= 110)
				userInfoJSON.put("target",
						(((decode[9] & 0xFF) * 256 * 256 * 256 + (decode[10] & 0xFF) * 256 * 256 + (decode[11] & 0xFF) * 256 + (decode[12] & 0xFF)) + ""));
			else
				userInfoJSON.put("target", (((decode[9] & 0xFF) * 256 + (decode[10] & 0xFF)) + ""));

			userInfo.put(userInfoJSON);

			object.putOpt("userInfo", userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	public void sendRandom() {
		if (!isReady)
			return;
		// The random exchange runs on a SendRandomTask. Its acknowledgement arrives in
		// sendRandomOK.
		new SendRandomTask(this).start();
	}

	public void sendRandomOK() {
		observer.msgRandom_AM3s(true);
	}

	public void syncRealData() {
		if (!isReady)
			return;

		command.confirmRealTimeData();
	}

	public void getRealTimeDatas(byte[] data) {

		int steps = 0;
		int kcal = 0;
		int sumKcal = 0;
		// Firmware 110 or later puts 4-byte steps in bytes 0 to 3 and 2-byte kcal in 4 and 5.
		// Older firmware uses 2 bytes for each, in 0 to 3.
		if (Integer.parseInt(mLPCBTService.getFirmVersion(mDevice.getAddress())) >= 110) {
			steps = (data[0] & 0xFF) * 256 * 256 * 256 + (data[1] & 0xFF) * 256 * 256 + (data[2] & 0xFF) * 256 + (data[3] & 0xFF);

			kcal = (data[4] & 0xFF) * 256 + (data[5] & 0xFF);
		} else {
			steps = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
			kcal = (data[2] & 0xFF) * 256 + (data[3] & 0xFF);
		}

		int h = 0;
		int m = 0;
		int s = 0;
		// All three parses use the same time value, so hour, minute and second come from one
		// instant.
		long time = System.currentTimeMillis() / 1000;
		h = Integer.parseInt(TS2String(time).split(" ")[1].split(":")[0]);
		m = Integer.parseInt(TS2String(time).split(" ")[1].split(":")[1]);
		s = Integer.parseInt(TS2String(time).split(" ")[1].split(":")[2]);

		SharedPreferences sp = context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
		int bmr = sp.getInt(mac, 0);
		// Adds the share of the stored daily BMR that has passed since local midnight. A bmr of
		// 1780 at 12:00:00 (43200 s) adds 890. If setUserInfo never ran for this mac, bmr is 0 and
		// totalCalories equals calorie.
		sumKcal = kcal + (int) ((bmr / 86400.0f) * (h * 60 * 60 + m * 60 + s));

		observer.msgRealData_AM3s(buildRealDataJson(steps, kcal, sumKcal));
	}

	private static String buildRealDataJson(int steps, int kcal, int sumKcal) {
		JSONArray realData = new JSONArray();
		JSONObject object = new JSONObject();

		JSONObject realDataJSON = new JSONObject();

		try {
			realDataJSON.put("steps", (steps + ""));
			realDataJSON.put("calorie", (kcal + ""));
			realDataJSON.put("totalCalories", (sumKcal + ""));

			realData.put(realDataJSON);
			object.putOpt("realData", realData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Raw packets appended by getActivityDatas, in arrival order, and drained by endActivityDatas.
	 */
	private List activityDatas = new ArrayList();

	public void syncActivityData() {
		if (!isReady)
			return;

		// Only this entry point checks isReady. The start, last and end steps send their commands
		// unconditionally.
		command.syncActivityData();
	}

	public void startActivityDatas() {
		command.sendCommandAC();

	}

	public void lastActivityDatas() {
		command.syncActivityDataAgain();

	}

	public void endActivityDatas() {
		command.confirmActivityDataEnd();

		boolean wide = false;

		// The firmware check is done once here and passed to every upload task as the wide flag.
		if (Integer.parseInt(mLPCBTService.getFirmVersion(mDevice.getAddress())) >= 110)
			wide = true;
		else
			wide = false;

		// One ActivityUploadTask thread per buffered packet. The list is then cleared so the next
		// sync starts empty; the tasks keep their own array references.
		for (Iterator it = activityDatas.iterator(); it.hasNext();) {
			byte[] b = (byte[]) it.next();
			new ActivityUploadTask(this, b, wide).start();
		}
		activityDatas.clear();

	}

	/**
	 * Raw sleep packets appended by getSleepDatas and drained by endSleepDatas.
	 */
	private List sleepDatas = new ArrayList();

	public void syncSleepData() {
		if (!isReady)
			return;

		command.confirmSleepSesion0();

	}

	public void startSleepDatas() {
		command.sendCommandB0();

	}

	public void lastSleepDatas() {
		command.confirmSleepSesion1();

	}

	public void syncStageReportData() {
		if (!isReady)
			return;

		command.confirmGetRandomData();

	}

	public void getAM3SStageReportDatas(byte[] data) {
		observer.msgStageReportData_AM3s(buildStageReportJson(data));
	}

	/**
	 * Beyond returning JSON, this stores each workout record in the local database and starts an
	 * upload. Sleep records only go into the JSON.
	 */
	private String buildStageReportJson(byte[] decode) {
		List stageDatas = new ArrayList();
		List stageDatas_1 = new ArrayList();

		if (decode != null && decode.length > 0) {
			int length = 0;
			if (Integer.parseInt(mLPCBTService.getFirmVersion(mDevice.getAddress())) >= 110)
				length = 21;
			else
				length = 17;

			// Records are fixed-size, 21 or 17 bytes. A trailing partial record is skipped, so 40
			// bytes at length 17 give 2 records.
			for (int i = 0; i < decode.length / length; i++) {
				// The record's first byte picks its type: 1 is a workout, 2 is sleep, and any
				// other value is skipped.
				if (decode[0 + i * length] == 1) {
					WorkOutRecord stageProtocal = new WorkOutRecord();

					stageProtocal.setId(1);

					// Fields are not zero-padded: month 3, day 5, hour 7, minute 9 become "3-5
					// 7:9". SimpleDateFormat's numeric parsing in parseDateTimeToSeconds still
					// accepts this.
					stageProtocal.setOverTime("20" + (decode[1 + i * length] & 0x00FF) + "-" + (decode[2 + i * length] & 0x00FF) + "-" + (decode[3 + i * length] & 0x00FF) + " "
							+ (decode[4 + i * length] & 0x00FF) + ":" + (decode[5 + i * length] & 0x00FF));

					stageProtocal.setUseTime((decode[6 + i * length] & 0x00FF) * 256 + (decode[7 + i * length] & 0x00FF));

					if (Integer.parseInt(mLPCBTService.getFirmVersion(mDevice.getAddress())) >= 110) {
						stageProtocal.setSteps((decode[8 + i * length] & 0x00FF) * 256 * 256 * 256 + (decode[9 + i * length] & 0x00FF) * 256 * 256
								+ (decode[10 + i * length] & 0x00FF) * 256 + (decode[11 + i * length] & 0x00FF));

						// Distance joins an integer byte and a fraction byte as text, so 2 and 35
						// give 2.35. The upload below stores 2350.
						stageProtocal.setDistance(Float.parseFloat((decode[12 + i * length] & 0xFF) + "." + (decode[13 + i * length] & 0xFF)));

						stageProtocal.setCalorie((decode[14 + i * length] & 0x00FF) * 256 + (decode[15 + i * length] & 0x00FF));
					} else {
						stageProtocal.setSteps((decode[8 + i * length] & 0x00FF) * 256 + (decode[9 + i * length] & 0x00FF));

						stageProtocal.setDistance(Float.parseFloat((decode[10 + i * length] & 0xFF) + "." + (decode[11 + i * length] & 0xFF)));

						stageProtocal.setCalorie((decode[12 + i * length] & 0x00FF) * 256 + (decode[13 + i * length] & 0x00FF));
					}

					stageDatas.add(stageProtocal);
				} else if (decode[0 + i * length] == 2) {
					SleepRecord stageProtocal = new SleepRecord();

					stageProtocal.setId(2);
					stageProtocal.setOverTime("20" + (decode[1 + i * length] & 0x00FF) + "-" + (decode[2 + i * length] & 0x00FF) + "-" + (decode[3 + i * length] & 0x00FF) + " "
							+ (decode[4 + i * length] & 0x00FF) + ":" + (decode[5 + i * length] & 0x00FF));
					stageProtocal.setUseTime((decode[6 + i * length] & 0x00FF) * 256 + (decode[7 + i * length] & 0x00FF));
					// Two bytes in tenths. 0x03,0x84 is 900, which gives 90.0.
					stageProtocal.setSleepEfficiency(Float.parseFloat(((decode[8 + i * length] & 0xFF) * 256 + (decode[9 + i * length] & 0xFF)) + "") / 10);
					stageProtocal.setIsDelayFifty(decode[10 + i * length] & 0xFF);

					stageDatas_1.add(stageProtocal);
				}
			}
		}

		JSONArray stageWorkOutData = new JSONArray();
		JSONArray stageSleepData = new JSONArray();
		JSONObject object = new JSONObject();

		for (int i = 0; i < stageDatas.size(); i++) {
			JSONObject workOutJSON = new JSONObject();
			try {
				workOutJSON.put("id", (((WorkOutRecord) stageDatas.get(i)).getId()) + "");

				workOutJSON.put("overTime", (((WorkOutRecord) stageDatas.get(i)).getOverTime()) + "");

				workOutJSON.put("useTime", (((WorkOutRecord) stageDatas.get(i)).getUseTime()) + "");

				workOutJSON.put("steps", (((WorkOutRecord) stageDatas.get(i)).getSteps()) + "");

				workOutJSON.put("distance", (((WorkOutRecord) stageDatas.get(i)).getDistance()) + "");

				workOutJSON.put("calorie", (((WorkOutRecord) stageDatas.get(i)).getCalorie()) + "");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			stageWorkOutData.put(workOutJSON);
		}

		for (int i = 0; i < stageDatas_1.size(); i++) {
			JSONObject workOutJSON = new JSONObject();
			try {
				workOutJSON.put("id", (((SleepRecord) (stageDatas_1.get(i))).getId()) + "");

				workOutJSON.put("overTime", (((SleepRecord) (stageDatas_1.get(i))).getOverTime()) + "");

				workOutJSON.put("useTime", (((SleepRecord) (stageDatas_1.get(i))).getUseTime()) + "");

				workOutJSON.put("sleepEfficiency", (((SleepRecord) (stageDatas_1.get(i))).getSleepEfficiency()) + "");

				workOutJSON.put("isDelayFifty", (((SleepRecord) (stageDatas_1.get(i))).getIsDelayFifty()) + "");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			stageSleepData.put(workOutJSON);
		}

		try {
			object.putOpt("stageWorkOutData", stageWorkOutData);
			object.putOpt("stageSleepData", stageSleepData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < stageDatas.size(); i++) {

			WorkOutRecord mWorkOutRecord = ((WorkOutRecord) stageDatas.get(i));
			ActivitySummary uploadData = new ActivitySummary();
			// Each record gets the current timestamp as both its creation time and its dataId.
			long now = DateUtils.getTimestamp();

			uploadData.setType(1);
			uploadData.setCreateTime(now);
			uploadData.setDataId(now + "");
			uploadData.setMeasureTime(parseDateTimeToSeconds(mWorkOutRecord.getOverTime()));
			uploadData.setLatitude(0.0);
			uploadData.setLongitude(0.0);
			uploadData.setTimeZone(DateUtils.getTimeZone());
			uploadData.setUseTime(mWorkOutRecord.getUseTime());
			uploadData.setSteps(mWorkOutRecord.getSteps());
			uploadData.setDistance((int) (mWorkOutRecord.getDistance() * 1000));
			uploadData.setCalorie((float) mWorkOutRecord.getCalorie());
			uploadData.setNote("");
			uploadData.setLabel("");
			uploadData.setExtra("");
			uploadData.setDeviceType("AM3S");
			uploadData.setDeviceId(getDevice().getAddress().replaceAll(":", ""));
			uploadData.setUserName(mac);
			uploadData.setLabel("");

			LocalDatabase writer = new LocalDatabase(context);
			// A new database handle is opened and closed for every record.
			writer.insert("TB_AM_ActivitySummary", uploadData);
			writer.close();
		}

		// The upload runs on every call, even when no workout records were parsed.
		new DataUploader(context, mac).upload();

		return object.toString();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch seconds, or -1 if
	 * parsing fails.
	 */
	static long parseDateTimeToSeconds(String dateTime) {
		long a = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date d = sdf.parse(dateTime);
			a = d.getTime();
			a /= 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return a;
	}

	public void getAlarmClockNum() {
		if (!isReady)
			return;
		command.getAlarmAll();

	}

	public void getAlarmNumber(byte[] decode) {
		// decode[2] gives the count, and IDs are read only from bytes 3 to 5. For a count above 3
		// the extra slots stay 0. For example bytes 2,4,7 at offsets 2 to 4 give {4,7}.
		int[] a = new int[decode[2] & 0xff];
		for (int i = 0; i < (decode[2] & 0xff); i++) {
			if (i == 0)
				a[i] = decode[3] & 0xff;
			if (i == 1)
				a[i] = decode[4] & 0xff;
			if (i == 2)
				a[i] = decode[5] & 0xff;
		}
		observer.msgAlarmId_AM3s(a);
	}

	public void checkAlarmClock(int i) {
		if (!isReady)
			return;
		command.getAlarmById(i);
	}

	public void getAlarmInfo(byte[] decode) {
		int id = decode[2] & 0xff;
		int hour = decode[3] & 0xff;
		int min = decode[4] & 0xff;
		// isRepeat and isOpen are true only when their byte is exactly 1.
		boolean isRepeat = decode[5] == 1;

		String week = "";
		// Builds a 7-character string from bits 7 down to 1 of decode[6], ignoring bit 0. For
		// example 0xA8 gives "1010100".
		for (int i = 0; i < 7; i++)
			if (i == 0)
				week += ((decode[6] & 0x80) >> 7) + "";
			else if (i == 1)
				week += ((decode[6] & 0x40) >> 6) + "";
			else if (i == 2)
				week += ((decode[6] & 0x20) >> 5) + "";
			else if (i == 3)
				week += ((decode[6] & 0x10) >> 4) + "";
			else if (i == 4)
				week += ((decode[6] & 0x08) >> 3) + "";
			else if (i == 5)
				week += ((decode[6] & 0x04) >> 2) + "";
			else if (i == 6)
				week += ((decode[6] & 0x02) >> 1) + "";

		boolean isOpen = decode[7] == 1;
		observer.msgAlarmInfo_AM3s(buildAlarmInfoJson(id, hour, min, isRepeat, week, isOpen));
	}

	private static String buildAlarmInfoJson(int id, int hour, int min, boolean isRepeat, String week, boolean isOpen) {

		JSONArray alarmInfo = new JSONArray();
		JSONObject object = new JSONObject();
		JSONObject alarmInfoJSON = new JSONObject();
		try {
			alarmInfoJSON.put("id", (id + ""));
			alarmInfoJSON.put("hour", (hour + ""));
			alarmInfoJSON.put("min", (min + ""));
			alarmInfoJSON.put("isRepeat", (isRepeat + ""));
			alarmInfoJSON.put("week", (week + ""));
			alarmInfoJSON.put("isOpen", (isOpen + ""));
			alarmInfo.put(alarmInfoJSON);
			object.putOpt("alarmInfo", alarmInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public void setAlarmClock(int id, int hour, int min, boolean isRepeat, int[] week, boolean isOpen) {
		if (!isReady)
			return;
		command.setAlarm(id, hour, min, isRepeat, week, isOpen);

	}

	public void setAlarmOK() {
		observer.msgSetAlarmClock_AM3s(true);
	}

	public void deleteAlarmClock(int id) {
		if (!isReady)
			return;
		command.alarmDeleteById(id);
	}

	public void deleteAlarmOK() {
		observer.msgDeleteAlarmClock_AM3s(true);
	}

	public void getActivityRemind() {
		if (!isReady)
			return;
		command.confuseRemind();
	}

	public void getRemindInfo(byte[] decode) {
		int hour = decode[2] & 0xff;
		int min = decode[3] & 0xff;
		boolean isOpen = decode[4] == 1;
		// The JSON is built under the key "alarmInfo", the same key alarm queries use.
		observer.msgRemindInfo_AM3s(buildRemindInfoJson(hour, min, isOpen));
	}

	private static String buildRemindInfoJson(int hour, int min, boolean isOpen) {

		JSONArray alarmInfo = new JSONArray();
		JSONObject object = new JSONObject();
		JSONObject alarmInfoJSON = new JSONObject();
		try {
			alarmInfoJSON.put("hour", (hour + ""));
			alarmInfoJSON.put("min", (min + ""));
			alarmInfoJSON.put("isOpen", (isOpen + ""));
			alarmInfo.put(alarmInfoJSON);
			object.putOpt("alarmInfo", alarmInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public void setActivityRemind(int hour, int min, boolean isOpen) {
		if (!isReady)
			return;
		command.confuseRemind(hour, min, isOpen);
	}

	public void setRemindOK() {
		observer.msgSetRemind_AM3s(true);
	}

	public void queryhour() {
		// Unlike setHour, this query does not check isReady. The answer reaches the observer
		// through gethour.
		command.confirmUpdateTime();

	}

	public void setHour(int status) {
		if (!isReady)
			return;
		command.setHourMode(status);
	}

	public void setHourOK() {
		observer.msgSetHour_AM3s(true);
	}

	public void endSleepDatas() {
		command.confirmSleepSesion2();
		// Same pattern as endActivityDatas: the end is confirmed, one SleepUploadTask runs per
		// buffered packet, and the list is cleared.
		for (Iterator it = sleepDatas.iterator(); it.hasNext();) {
			byte[] b = (byte[]) it.next();
			new SleepUploadTask(this, b).start();
		}
		sleepDatas.clear();
	}

	@Override
	public void discoverService() {
		mLPCBTService.discoverService();
	}

	@Override
	public DeviceInfo getIDPS() {
		return mLPCBTService.getiDPS();
	}

	@Override
	public void disconnect() {
		mLPCBTService.disconnect(mDevice);
	}

	@Override
	public void queryInformation() {
		command.buildQueryCommand();
	}

	@Override
	public void queryInformation(byte[] decode) {
		// Keeps the two header bytes for readyUpdate, then starts the update exchange.
		informationBytes[0] = decode[0];
		informationBytes[1] = decode[1];
		startUpdate();
	}

	@Override
	public void startUpdate() {
		command.buildInfoCommand();
	}

	@Override
	public void readyUpdate() {
		// Copies the informations list of Byte values. The list needs at least two entries,
		// because the first two bytes are then replaced by the stored header.
		byte[] b = new byte[informations.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = (Byte) informations.get(i);

		b[0] = informationBytes[0];
		b[1] = informationBytes[1];

		command.buildDataCommand(b);
	}

	public void getActivityDatas(byte[] decode) {
		activityDatas.add(decode);
	}

	public void getUserId_AM3S(int userId2) {
		observer.msgUserId_AM3s(userId2);
	}

	public void gethour(int i) {
		observer.msgHour_AM3s(i);
	}

	public void getSleepDatas(byte[] decode) {
		sleepDatas.add(decode);
	}

	public void getSleepDatas() {

	}

	private int lastDataIndex = -1;

	int dataIndex = 0;

	public void queryData(byte[] decode) {
		// The index is little-endian: 0x05,0x01 gives 261.
		dataIndex = ((decode[1] & 0xFF) * 256 + (decode[0] & 0xFF));

		// A repeated reply with the same index starts no second QueryDataTask. lastDataIndex
		// starts at -1, so even index 0 starts a task the first time.
		if (lastDataIndex != dataIndex) {
			new QueryDataTask(this).start();
			lastDataIndex = dataIndex;
		}
	}

	@Override
	public void upDateReturn() {
		command.buildResetCommand();
	}

	@Override
	public void stopUpdate() {
		command.buildSleepCommand();
	}

	@Override
	public BaseCommand getLcbtCommand() {
		return command;
	}

	@Override
	public BluetoothDevice getDevice() {
		return mDevice;
	}
}
