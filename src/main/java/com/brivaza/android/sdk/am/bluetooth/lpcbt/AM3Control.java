/*
 * Drives one AM3 activity tracker over a Bluetooth LE link. Public request methods check
 * authorization and hand a command to the LpcbtConnection protocol object. The device's replies
 * come back as byte arrays through the matching callback methods, which decode fixed offsets and
 * report to the single BrivazaAM3Observer, mostly as JSON strings. connect runs authenticate on a
 * worker thread, and only statuses 1 to 3 set authorized; until then every gated request returns
 * silently with no callback. Activity and sleep chunks are buffered and handed to parse threads
 * only once the end of a transfer is confirmed.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.BaseDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.util.UserIdentifier;
import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM3Control extends BaseDevice implements LPCBTDevice {
	/**
	 * Raw activity chunks collected during one transfer; endActivityDatas empties it after handing
	 * each chunk to a parse thread.
	 */
	private List<byte[]> activityDataList = new ArrayList<>();
	/**
	 * Raw sleep chunks for one transfer, emptied the same way by endSleepDatas.
	 */
	private List<byte[]> sleepDataList = new ArrayList<>();
	public boolean isSyncActivityDatas = false;
	/**
	 * Two header bytes taken from the update information reply; readyUpdate writes them over the
	 * first two bytes of the update data.
	 */
	protected byte[] updateHeader = new byte[2];
	private AMCommManager commManager = AMCommManager.getInstance();
	BrivazaAM3Observer observer;
	private BluetoothDevice device;
	boolean authenticating = false;
	private ConnectionListener connectionListener;
	private String firmwareVersion;
	private LPCBTService service;
	/**
	 * Static, so the value authenticate last read from the account's preferences is shared by
	 * every instance; 0 when none is stored.
	 */
	public static int userId;
	/**
	 * Set only by authenticate for statuses 1 to 3, and checked by most request methods before
	 * anything is sent.
	 */
	boolean authorized = false;
	/**
	 * Starts at -1 so that the first package request, even for package 0, always starts a
	 * QueryDataThread.
	 */
	private int lastPackageNumber = -1;
	String account;
	Context context;
	int packageNumber = 0;
	LpcbtConnection protocol;

	public AM3Control() {}

	public AM3Control(final ConnectionListener connectionListener, final LPCBTService service, final BluetoothDevice device) {
		this.connectionListener = connectionListener;
		this.service = service;
		this.device = device;
		this.protocol = new LpcbtConnection(this.service, device, this);
	}
	
	/**
	 * Returns the static userId loaded by authenticate and sends nothing; getUserID queries the
	 * device instead.
	 */
	public int getUserId() {
		return userId;
	}

	public void connect(final Context context, final String account, final String appKey, final String appSecret) {
		this.context = context;
        this.account = account;
        // Authentication runs on a new thread, so connect returns at once and the result arrives
        // later through msgUserStatus_AM3; addObserver must be called first, because the reported
        // statuses all go through observer.
        new Thread(new AuthenticateTask(this, appKey, appSecret)).start();
	}

	// Verifies access to the activity and sleep APIs and reports the resulting user status.
	void authenticate(final String appKey, final String appSecret) {
		this.authenticating = true;
		String[] apiNames = { "OpenApiActivity", "OpenApiSleep" };
		String account = this.account;
		AccountStore authenticator = new AccountStore();
		int status = authenticator.checkAuthorization(this.context, apiNames, appKey, appSecret, account);
		SharedPreferences userInfoPre = this.context.getSharedPreferences(this.account + "userinfo",
				Context.MODE_PRIVATE);
		// userId is read before the status is examined, so it is refreshed whatever the outcome;
		// it is 0 when the account has no stored ID.
		userId = userInfoPre.getInt("user_ID", 0);
		switch (status) {
		// Statuses 1, 2 and 3 each store the identified flag under a key built from the first API
		// name, grant access and set the device clock before reporting the status.
		case 1: {
			SharedPreferences timePre = this.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor timeEditor = timePre.edit();
			timeEditor.putBoolean("IsIdentifed" + apiNames[0], true);
			// commit writes synchronously, so the flag is stored before the observer hears the
			// result.
			timeEditor.commit();
			this.authorized = true;
			this.syncTime();
			this.observer.msgUserStatus_AM3(1);
			return;
		}
		case 2: {
			SharedPreferences timePre = this.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor timeEditor = timePre.edit();
			timeEditor.putBoolean("IsIdentifed" + apiNames[0], true);
			timeEditor.commit();
			// Only status 2 also refreshes the account through UserIdentifier.
			UserIdentifier userIdentifier = new UserIdentifier(this.context, account);
			userIdentifier.identify();
			this.authorized = true;
			this.syncTime();
			this.observer.msgUserStatus_AM3(2);
			return;
		}
		case 3: {
			SharedPreferences timePre = this.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor timeEditor = timePre.edit();
			timeEditor.putBoolean("IsIdentifed" + apiNames[0], true);
			timeEditor.commit();
			this.authorized = true;
			this.syncTime();
			this.observer.msgUserStatus_AM3(3);
			return;
		}
		// Statuses 4 to 8 are only reported; authorized stays false, so gated requests keep
		// returning with no callback.
		case 4:
			this.observer.msgUserStatus_AM3(4);
			return;
		case 5:
			this.observer.msgUserStatus_AM3(5);
			return;
		case 6:
			this.observer.msgUserStatus_AM3(6);
			return;
		case 7:
			this.observer.msgUserStatus_AM3(7);
			return;
		case 8:
			this.observer.msgUserStatus_AM3(8);
			return;
		// Status 33 hands off to AuthRetryThread and reports nothing now; any unlisted status is
		// dropped with no callback.
		case 33: {
			Context context = this.context;
			new AuthRetryThread(this, context, appKey, appSecret).start();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void identification() {
		this.protocol.sendIdentifyRequest();
	}

	public void idenOk() {
		// Within this class the connection listener is told of a connection only here.
		this.connectionListener.onDeviceConnected(true, this.device);
	}

	public void deciphering(final byte[] cipherText) {
		this.protocol.sendIdentifyData(cipherText);
	}

	public void reset(final int id) {
		// When access was not granted this returns at once, so msgReset_AM3 never fires for the
		// call.
		if (!this.authorized) {
			return;
		}
		this.protocol.sendReset(id);
	}

	/**
	 * 是否复位成功 true 复位成功 false 复位失败
	 * 
	 * @param isOk
	 */
	public void factoryOK(final boolean isOk) {
		this.observer.msgReset_AM3(isOk);
	}

	final void syncTime() {
		int year;
		int month;
		int day;
		int week;
		int hour;
		int minute;
		int second;
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getDefault());
		// The year is sent as its offset from 2000, and 1 is added because Calendar months start
		// at 0.
		year = now.get(Calendar.YEAR) - 2000;
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and it is passed last, after the
		// seconds.
		week = now.get(Calendar.DAY_OF_WEEK);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		second = now.get(Calendar.SECOND);

		this.protocol.sendTime(year, month, day, hour, minute, second, week);
	}

	public void queryDeviceinformation() {
		// Reads the firmware version from the service's device information into a field; nothing
		// is sent and no callback fires.
		this.firmwareVersion = this.service.getiDPS().getFirmVersion();
	}

	public void getUserID() {
		if (!this.authorized) {
			return;
		}
		this.protocol.queryUserId();
	}

	public void getUserId(final byte[] userIdBytes) {
		// Bytes 2 to 5 form a big-endian ID: 00 00 01 2C gives 1*256 + 44 = 300. Bytes 0 and 1 are
		// not read.
		int temp1 = userIdBytes[2] & 0xff;
		temp1 = temp1 * 256 * 256 * 256;
		int temp2 = userIdBytes[3] & 0xff;
		temp2 = temp2 * 256 * 256;

		int temp3 = userIdBytes[4] & 0xff;
		temp3 = temp3 * 256;

		int temp4 = userIdBytes[5] & 0xff;
		int id = temp1 + temp2 + temp3 + temp4;

		this.observer.msgUserId_AM3(id);
	}

	public void getUserInfo() {
		if (!this.authorized) {
			return;
		}
		this.protocol.queryUserInfo();
	}

	public void getUserInfo(final byte[] userInfo) {
		String valueString = userInfoJson(userInfo);
		this.observer.msgUserinfo_AM3(valueString);
	}

	private static String userInfoJson(final byte[] userInfo) {
		JSONArray userinfoJsonArray = new JSONArray();
		JSONObject jsonDataMainObj = new JSONObject();
		JSONObject jsonDataAppObj;
		jsonDataAppObj = new JSONObject();
		try {
			// Fields sit at fixed offsets: age 2, height 4, gender 5, weight 6 and 7, unit 8,
			// target 9 and 10; byte 3 is skipped, and every value is written as a string.
			jsonDataAppObj.put("age", (userInfo[2] & 0xff) + "");
			jsonDataAppObj.put("height", (userInfo[4] & 0xff) + "");
			jsonDataAppObj.put("gender", (userInfo[5] & 0xff) + "");
			// Weight joins the whole byte and the fraction byte as text, so 70 and 5 give "70.5",
			// while 70 and 25 give "70.25".
			String weightTemp = (userInfo[6] & 0xff) + "";
			weightTemp += ".";
			weightTemp += userInfo[7] & 0xff;
			jsonDataAppObj.put("weight", weightTemp);
			jsonDataAppObj.put("unit", (userInfo[8] & 0xff) + "");
			// Target is big-endian: 0x27 0x10 gives 39*256 + 16 = 10000.
			int point = userInfo[9] & 0xff;
			point = point * 256;
			point += userInfo[10] & 0xff;
			jsonDataAppObj.put("target", point + "");
			userinfoJsonArray.put(jsonDataAppObj);
			// The result has the shape {"userInfo":[{...}]}; if a put fails, the exception is
			// printed and the partly built object is still returned.
			jsonDataMainObj.putOpt("userInfo", userinfoJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonDataMainObj.toString();
	}

	public void queryAMState() {
		if (!this.authorized) {
			return;
		}
		this.protocol.queryState();
	}

	public void getStateInfo(final byte[] stateInfo) {
		String valueString = stateInfoJson(stateInfo);
		this.observer.msgStateInfo_AM3(valueString);
	}

	private static String stateInfoJson(final byte[] stateInfo) {
		JSONArray stateInfoJsonArray = new JSONArray();
		JSONObject jsonDataMainObj = new JSONObject();
		JSONObject jsonDataAppObj;
		jsonDataAppObj = new JSONObject();
		try {
			// State is byte 0; battery is byte 1 with a "0" appended as text, so a byte of 8 is
			// reported as "80".
			int stateValue = stateInfo[0] & 0xff;
			jsonDataAppObj.put("state", stateValue + "");
			jsonDataAppObj.put("battery", (stateInfo[1] & 0xff) + "0");
			stateInfoJsonArray.put(jsonDataAppObj);
			jsonDataMainObj.putOpt("stateInfo", stateInfoJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonDataMainObj.toString();
	}

	public void setFlyMode() {
		if (!this.authorized) {
			return;
		}
		this.protocol.setFlyMode(2);
	}

	public void setFlyModeOK() {
		this.observer.msgSetMode_AM3(true);
	}

	public void setUser(final int id) {
		if (!this.authorized) {
			return;
		}
		this.protocol.sendUserId(id);
	}

	public void setUserIdOK() {
		this.observer.msgSetUserId_AM3(true);
	}

	public void setUserInfo(final int age, final int height, final float weight,
			final int gender, final int unit, final int target, final int activityLevel) {
		if (!this.authorized) {
			return;
		}
		double calorie = 0;
		// Step length is (height - 2/3 * height / 7) / 2, truncated: height 175 gives (175 -
		// 16.67) / 2 = 79.17, sent as 79. Sleep and distance targets use integer division, so a
		// target of 10000 gives 5000 and 2500.
		int stepLength = (int) ((height - 2d / 3 * height / 7) / 2d);
		int sleepTarget = target / 2;
		int distanceTarget = target / 4;
		this.protocol.sendUserInfo(age, stepLength, height, gender, weight, unit, target, sleepTarget, distanceTarget);
		// Blocks the calling thread for 300 ms so that the user info and BMR commands are not sent
		// back to back.
		SystemClock.sleep(300);
		// Gender 1 and 0 select different coefficient sets, and any other gender leaves calorie at
		// 0. Worked example, gender 1, weight 70, height 175, age 30: 937.79 + 839.825 - 170.31 +
		// 88.362 = 1695.667.
		switch (gender) {
		case 1:
			calorie = 13.397 * weight + 4.799 * height - 5.677 * age + 88.362;
			break;
		case 0:
			calorie = 9.247 * weight + 3.098 * height - 4.330 * age + 447.593;
			break;
		}
		// Activity levels 1, 2 and 3 scale by 1.0, 1.05 and 1.1, and other levels leave the value
		// unscaled; level 3 turns 1695.667 into about 1865.23.
		switch (activityLevel) {
		case 1:
			calorie = calorie * 1.0;
			break;
		case 3:
			calorie = calorie * 1.1;
			break;
		case 2:
			calorie = calorie * 1.05;
			break;
		}
		if (calorie < 0) {
			calorie *= -1.0;
		}
		BigDecimal bigDecimal = new BigDecimal(calorie);
		// Rounds half up to a whole number, so 1865.23 becomes 1865; that value is both sent to
		// the device and stored.
		int BMR = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		this.protocol.sendBmr(BMR);
		SharedPreferences preDATA = this.context.getSharedPreferences("BMR",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editDATA = preDATA.edit();
		// Stored per account in the BMR preferences; getRealTimeDatas reads it back to estimate
		// the resting calories burned so far today.
		editDATA.putInt(this.account, BMR);
		editDATA.commit();

	}

	public void setUserInfoOK() {
		this.observer.msgSetUserInfo_AM3(true);
	}

	public void syncRealData() {
		if (!this.authorized) {
			return;
		}
		this.protocol.queryRealTimeData();
	}

	public void getRealTimeDatas(final byte[] realTimeDatas) {
		int stepValue;
		int calorieValue;
		int totalCalorieValue;

		// Steps are bytes 0 and 1 and calories bytes 2 and 3, each a big-endian 16-bit value, so
		// neither can exceed 65535.
		int stepTemp = realTimeDatas[0] & 0xff;
		stepTemp = stepTemp * 256;
		int stepTempSub = realTimeDatas[1] & 0xff;
		stepValue = stepTemp + stepTempSub;

		int calorieTemp = realTimeDatas[2] & 0xff;
		calorieTemp = calorieTemp * 256;
		int calorieTempSub = realTimeDatas[3] & 0xff;
		calorieValue = calorieTemp + calorieTempSub;

		long currentTime = System.currentTimeMillis() / 1000;
		// Hour, minute and second of the current local time come from the time part of the
		// TS2String text, after the space.
		int todayHour = Integer.parseInt(TS2String(currentTime).split(" ")[1].split(":")[0]);
		int todayMinute = Integer.parseInt(TS2String(currentTime).split(" ")[1].split(":")[1]);
		int todaySecond = Integer.parseInt(TS2String(currentTime).split(" ")[1].split(":")[2]);

		SharedPreferences preDATA = this.context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
		int bmr = preDATA.getInt(this.account, 0);

		// Adds the share of the stored BMR that has elapsed today: with BMR 1865 at 12:00:00 that
		// is 1865 / 86400 * 43200 = 932.5, truncated to 932. With no stored BMR, the total equals
		// calorie.
		totalCalorieValue = calorieValue
				+ (int) (bmr / 86400.0F * (todayHour * 60 * 60 + todayMinute * 60 + todaySecond));

		String valueString = realDataJson(stepValue, calorieValue, totalCalorieValue);
		this.observer.msgRealData_AM3(valueString);

	}

	private static String realDataJson(int step, int calorie, int totalCalorie) {
		JSONArray realDataJsonArray = new JSONArray();
		JSONObject jsonDataMainObj = new JSONObject();
		JSONObject jsonDataAppObj;
		jsonDataAppObj = new JSONObject();
		try {
			jsonDataAppObj.put("steps", step + "");
			jsonDataAppObj.put("calorie", calorie + "");
			jsonDataAppObj.put("totalCalories", totalCalorie + "");
			realDataJsonArray.put(jsonDataAppObj);
			jsonDataMainObj.putOpt("realData", realDataJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonDataMainObj.toString();
	}

	/**
	 * Converts seconds since the epoch to yyyy-MM-dd HH:mm:ss in the default time zone; the input
	 * is multiplied by 1000 because Date takes milliseconds.
	 */
	public static String TS2String(final long timestamp) {
		Date date = new Date();
		date.setTime(timestamp * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(date);
		return time;
	}

	public void syncActivityData() {
		if (!this.authorized) {
			return;
		}
		this.protocol.syncActivityData();
	}

	/**
	 * Unlike syncActivityData, the start, repeat and end steps of a transfer are not gated on
	 * authorized.
	 */
	public void startActivityDatas() {
		this.protocol.sendCommandAC();
	}

	public void lastActivityDatas() {
		this.protocol.syncActivityDataAgain();
	}

	public void endActivityDatas() {
		// The end of the transfer is confirmed before parsing starts. Each queued chunk then gets
		// its own ActivityParseThread, so chunks may be parsed in any order, and the list is
		// cleared so the next transfer starts empty.
		this.protocol.confirmActivityDataEnd();

		for (byte[] i : this.activityDataList) {
			new ActivityParseThread(this, i).start();
		}
		this.activityDataList.clear();
	}

	public void syncSleepData() {
		if (!this.authorized) {
			return;
		}
		this.protocol.syncSleepData();
	}

	public void startSleepDatas() {
		this.protocol.sendCommandB0();
	}

	public void lastSleepDatas() {
		this.protocol.syncSleepDataAgain();
	}

	public void endSleepDatas() {
		// Same order as endActivityDatas: confirm the end, start one SleepParseThread per queued
		// chunk, then clear the list.
		this.protocol.confirmSleepDataEnd();

		for (byte[] i : this.sleepDataList) {
			new SleepParseThread(this, i).start();
		}
		this.sleepDataList.clear();
	}

	public void getActivityDatas(final byte[] activityData) {
		// Only queues the chunk; nothing is parsed until endActivityDatas runs.
		activityDataList.add(activityData);
	}

	public void getSleepDatas(final byte[] sleepData) {
		sleepDataList.add(sleepData);
	}

	public void getAlarmClockNum() {
		if (!this.authorized) {
			return;
		}
		this.protocol.getAlarmAll();
	}

	public void getAlarmNumber(final byte[] alarmNumber) {
		// Byte 2 is the alarm count and bytes 3 to 5 hold the IDs, so a count of 2 with IDs 5 and
		// 7 yields {5, 7}. At most three ID bytes are read, and any further slots keep the array
		// default 0.
		int length = alarmNumber[2] & 0xff;
		int[] alarmIdString = new int[length];
		for (int i = 0; i < (alarmNumber[2] & 0xff); i++) {
			if (i == 0) {
				alarmIdString[i] = alarmNumber[3] & 0xff;
			}
			if (i == 1) {
				alarmIdString[i] = alarmNumber[4] & 0xff;
			}
			if (i == 2) {
				alarmIdString[i] = alarmNumber[5] & 0xff;
			}
		}
		this.observer.msgAlarmId_AM3(alarmIdString);
	}

	public void checkAlarmClock(final int alarmId) {
		if (!this.authorized) {
			return;
		}
		this.protocol.getAlarmById(alarmId);
	}

	public void getAlarmInfo(final byte[] alarmInfo) {
		int id = alarmInfo[2] & 0xff;
		int hour = alarmInfo[3] & 0xff;
		int min = alarmInfo[4] & 0xff;
		// Each flag is true only for exactly 0x01; any other byte counts as false.
		boolean isRepeat = alarmInfo[5] == 0x01 ? true : false;

		String weekString = "";
		// Week is a seven-character string of bits from byte 6, most significant first, and the
		// lowest bit is not used: 0xC1 gives "1100000".
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				int remain = (alarmInfo[6] & 0x80) >> 7;
				weekString += remain;
			}
			if (i == 1) {
				int remain = (alarmInfo[6] & 0x40) >> 6;
				weekString += remain;
			}
			if (i == 2) {
				int remain = (alarmInfo[6] & 0x20) >> 5;
				weekString += remain;
			}
			if (i == 3) {
				int remain = (alarmInfo[6] & 0x10) >> 4;
				weekString += remain;
			}
			if (i == 4) {
				int remain = (alarmInfo[6] & 0x08) >> 3;
				weekString += remain;
			}
			if (i == 5) {
				int remain = (alarmInfo[6] & 0x04) >> 2;
				weekString += remain;
			}
			if (i == 6) {
				int remain = (alarmInfo[6] & 0x02) >> 1;
				weekString += remain;
			}
		}

		boolean isActive = alarmInfo[7] == 0x01 ? true : false;

		String valueString = alarmInfoJson(id, hour, min, isRepeat, weekString, isActive);
		this.observer.msgAlarmInfo_AM3(valueString);
	}

	private static String alarmInfoJson(int id, int hour, int min,
			boolean isRepeat, String weekString, boolean isActive) {
		JSONArray alarmInfoJsonArray = new JSONArray();
		JSONObject jsonDataMainObj = new JSONObject();
		JSONObject jsonDataAppObj;
		jsonDataAppObj = new JSONObject();
		try {
			jsonDataAppObj.put("id", id + "");
			jsonDataAppObj.put("hour", hour + "");
			jsonDataAppObj.put("min", min + "");
			jsonDataAppObj.put("isRepeat", isRepeat + "");
			jsonDataAppObj.put("week", weekString + "");
			// The active flag is published under the key isOpen, as the text "true" or "false".
			jsonDataAppObj.put("isOpen", isActive + "");
			alarmInfoJsonArray.put(jsonDataAppObj);
			jsonDataMainObj.putOpt("alarmInfo", alarmInfoJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonDataMainObj.toString();
	}

	public void setAlarmClock(final int id, final int hour, final int min,
			final boolean isRepeat, final int[] week, final boolean isActive) {
		if (!this.authorized) {
			return;
		}
		this.protocol.setAlarm(id, hour, min, isRepeat, week, isActive);
	}
	/**
	 * 设置闹钟成功
	 */
	public void setAlarmOK() {
		this.observer.msgSetAlarmClock_AM3(true);
	}

	public void deleteAlarmClock(final int id) {
		if (!this.authorized) {
			return;
		}
		this.protocol.alarmDeleteById(id);
	}

	/**
	 * 删除闹钟
	 */
	public void deleteAlarmOK() {
		this.observer.msgDeleteAlarmClock_AM3(true);
	}

	public void getActivityRemind() {
		if (!this.authorized) {
			return;
		}
		this.protocol.queryRemind();
	}

	public void getRemindInfo(final byte[] remindInfo) {
		// Hour is byte 2, minute byte 3, and the active flag byte 4, which is true only for 0x01.
		int hour = remindInfo[2] & 0xff;
		int min = remindInfo[3] & 0xff;

		boolean isActive = remindInfo[4] == 0x01 ? true : false;

		String valueString = remindInfoJson(hour, min, isActive);
		this.observer.msgRemindInfo_AM3(valueString);
	}

	private static String remindInfoJson(int hour, int min, boolean isActive) {
		JSONArray remindInfoJsonArray = new JSONArray();
		JSONObject jsonDataMainObj = new JSONObject();
		JSONObject jsonDataAppObj;
		jsonDataAppObj = new JSONObject();
		try {
			jsonDataAppObj.put("hour", hour + "");
			jsonDataAppObj.put("min", min + "");
			jsonDataAppObj.put("isOpen", isActive + "");
			remindInfoJsonArray.put(jsonDataAppObj);
			// Reminder data is published under the key alarmInfo, the same key alarmInfoJson uses.
			jsonDataMainObj.putOpt("alarmInfo", remindInfoJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonDataMainObj.toString();
	}

	public void setActivityRemind(final int hour, final int min, final boolean isActive) {
		if (!this.authorized) {
			return;
		}
		this.protocol.setRemind(hour, min, isActive);
	}

	public void setRemindOK() {
		this.observer.msgSetRemind_AM3(true);
	}

	@Override
	public void discoverService() {
		this.service.discoverService();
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
	public void queryInformation() {
		this.protocol.buildQueryCommand();
	}

	@Override
	public void queryInformation(final byte[] info) {
		// Saves the first two reply bytes for readyUpdate and continues straight into startUpdate;
		// info must hold at least two bytes.
		this.updateHeader[0] = info[0];
		this.updateHeader[1] = info[1];

		this.startUpdate();
	}
	
	
	@Override
	public void startUpdate() {
		this.protocol.buildInfoCommand();
	}

	@Override
	public void readyUpdate() {
		int i = 0;
		// Copies the informations list of Byte into an array, then overwrites positions 0 and 1
		// with the saved header. The list must hold at least two entries, and
		// queryInformation(byte[]) must have filled updateHeader first.
		byte[] param = new byte[informations.size()];
		for (i = 0; i < param.length; i++) {
			param[i] = (Byte) informations.get(i);
		}

		param[0] = this.updateHeader[0];
		param[1] = this.updateHeader[1];
		
		this.protocol.buildDataCommand(param);
	}

	public void queryData(final byte[] packageNumberBytes) {
		// The package number arrives low byte first: 0x02 0x01 gives 1*256 + 2 = 258.
		int lowByte = packageNumberBytes[0] & 0xff;
		int highByte = packageNumberBytes[1] & 0xff;
		packageNumber = highByte * 256 + lowByte;
		// A repeated request for the same number starts no thread; only a new number starts a
		// QueryDataThread, and lastPackageNumber is updated after that start.
		if (lastPackageNumber != packageNumber) {
			new QueryDataThread(this).start();
			lastPackageNumber = packageNumber;
		}
	}

	@Override
	public void upDateReturn() {
		this.protocol.buildResetCommand();
	}

	@Override
	public void stopUpdate() {
		this.protocol.buildSleepCommand();
	}

	@Override
	public BaseCommand getLcbtCommand() {
		return this.protocol;
	}
	
	public void upReturn(byte[] data) {
	}

	@Override
	public BluetoothDevice getDevice() {
		return this.device;
	}

	public void addObserver(BrivazaAM3Observer observer) {
		// Holds a single observer, so a later call replaces the earlier one.
		this.observer = observer;
	}

	@Override
	public String get_BLE_IDPS() {
		// The fixed Bluetooth base UUIDs below include the standard Device Information service and
		// its model, serial, firmware, hardware and manufacturer name characteristics.
		return "0000180a-0000-1000-8000-00805f9b34fb";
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
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		// Standard Client Characteristic Configuration descriptor UUID.
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "00002a31-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_SERVICE() {
		// Each of the three arrays pairs a standard UUID at index 0 (Heart Rate service, control
		// point and measurement) with a custom 128-bit one at index 1, and the arrays line up by
		// index.
		return new String[] { "0000180d-0000-1000-8000-00805f9b34fb",
				"636f6d2e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[] { "00002a39-0000-1000-8000-00805f9b34fb",
				"7265632e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		return new String[] { "00002a37-0000-1000-8000-00805f9b34fb",
				"7365642e-6a69-7561-6e2e-414d56313000" };
	}
}
