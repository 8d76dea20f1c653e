/*
 * Holds the lasting connection to two blood pressure monitors, one upper-limb and one lower-limb,
 * each kept in a DeviceConnection slot. connectDevice opens an RFCOMM socket, starts a
 * BluetoothLink reader and authenticates a BloodPressureDevice, then files it into the slot that
 * matches the measureMode it reports. During a measurement the devices call the BluetoothNotifier
 * methods here. These update the zeroed and finished flags, start small tasks on new threads once
 * both limbs reach a step, and forward each event to the attached observer. setSubjectCommMsgABI
 * must be called before any device connects, because a successful connect reports through
 * commSubject.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import com.brivaza.android.sdk.abi.observer.bluetooth.BluetoothNotifier;
import com.brivaza.android.sdk.abi.observer.bluetooth.Interface_Observer_BluetoothAbi;
import com.brivaza.android.sdk.abi.observer_comm.CommMsgDispatcher;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * 1.蓝牙通信子模块
 * 基于蓝牙socket通信方式
 * 公开蓝牙通信方法，监听接口回调
 * 例如 : 连接、功能性采血像操作、设备事件回调监听等 
 */
public class ABIControl implements BluetoothNotifier {


	/** 调试开关*/
	private  final boolean loggable = true;
	/** 打印TAG */
	private  final String logTag = "ABIControl";
	/** 上臂血压计**/
	public static final int UPPERLIMB_DEVICE = 0;
	/** 下肢血压计**/
	public static final int LOWERLIMB_DEVICE = 1;
	/** 设备类型 : 血压计 ABI **/
	public static final String DEVICETYPE = "ABI";
	/** 蓝牙服务UUID**/
	private UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** 蓝牙的socket*/
	private BluetoothSocket socket;
	/** bluetooth device manager **/
	private BluetoothDevice	device;
	/** socket threads**/
	private BluetoothLink socketThread;
	
	/** 上臂血压计**/
	DeviceConnection upperLimb = new DeviceConnection();
	/** 下肢血压计**/
	DeviceConnection lowerLimb = new DeviceConnection();
	
	/** 上臂血压计是否校零完成**/
	private boolean upperZeroed = false;
	/** 下肢血压计是否校零完成**/
	private boolean lowerZeroed = false;
	/** 上臂血压计是否测量完成**/
	private boolean upperFinished = false;
	/** 下肢血压计是否测量完成**/
	private boolean lowerFinished = false;
	
	/**调用者上下文 **/
	private Context context;
	
	/** 调用者的身份识别ID**/
	private  String deviceId;
	
	/** 注册观察者列表Vecter**/
	private Vector observers;
	
	/**
	 * ABIControl 构造函数
	 * @param context
	 * @param deviceId
	 */
	public ABIControl(Context context , String deviceId){
		// attach clears this list before adding, so it holds at most one observer.
		this.observers =  new Vector();
		this.context =  context;
		this.deviceId = deviceId;
	}
	
	/** 将观察者赋值*/
	private CommMsgDispatcher commSubject;
	
	/**
	 * 开始连接某个设备
	 * @param device
	 */
	public boolean startConnect(BluetoothDevice device) {
		this.device = device;
		// Returns true only when the device authenticated, reported ABI mode and took a free limb
		// slot.
		if(connectDevice(this.device))
			return true;
		return false;
	}
	
	/**
	 * 传入消息分发主体
	 * @param msgSubjectABI
	 */
	public void setSubjectCommMsgABI(CommMsgDispatcher msgSubjectABI){
		this.commSubject = msgSubjectABI;
	}
	
	/**
	 *开始测量（上臂血压计，下臂血压计）
	 * @param clientId
	 * @param clientSecret
	 * @return
	 */
	public int startMeasure(String clientId, String clientSecret) {

		// Return codes are 0 when the upper limb is missing (checked first, so also when both are
		// missing), 1 when only the lower limb is missing, and 2 after registration starts on
		// both.
		if (!upperLimb.isConnected() || !lowerLimb.isConnected()) {
			if(!upperLimb.isConnected()){
				return 0;
			}else if(!lowerLimb.isConnected()){
				return 1;
			}
			
		} else {
			// All four step flags are cleared, so the zero-over and finish gates wait for fresh
			// reports from both limbs.
			upperZeroed = false;
			lowerZeroed = false;
			upperFinished = false;
			lowerFinished = false;
			
			upperLimb.getConnection().startRegistration(context, clientId, clientSecret);
			lowerLimb.getConnection().startRegistration(context, clientId, clientSecret);
			
			return 2;
		}
		return 2;
	}
	
	/**
	 *开始测量（上臂血压计）
	 * @param clientId
	 * @param clientSecret
	 * @return
	 */
	public int startMeasure_UpperLimb(String clientId, String clientSecret,int row) {

		if (upperLimb.isConnected()) {
			upperZeroed = false;
			// Lower flags are preset to true so the two-limb gates in notifyObserverZoreOver and
			// notifyObserverMeasureFinish open on the upper limb's report alone. Returns 0 when
			// started and -1 when the upper limb is not connected.
			lowerZeroed = true;
			upperFinished = false;
			lowerFinished = true;
			
			upperLimb.getConnection().startRegistration(context, clientId, clientSecret);
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * 中断测量
	 */
	public void interruptMeasure() {
		// Each limb gets its own thread, and each task checks that its slot is connected before
		// sending, so a missing limb is skipped.
		new Thread(new UpperLimbInterruptTask(this)).start();
		new Thread(new LowerLimbInterruptTask(this)).start();
	}
	
	/**
	 * 返回当前状态设备状态
	 */
	public int getDeviceState() {
		// Codes are -1 when neither limb is connected, 0 when only the lower is, 1 when only the
		// upper is, and 3 when both are; 2 is never returned.
		int deviceType = -1;
		if (!upperLimb.isConnected() && !lowerLimb.isConnected()) {
			deviceType = -1;
		} else if(!upperLimb.isConnected()){
			deviceType = 0;
		} else if (!lowerLimb.isConnected()){
			deviceType = 1;
		}else{
			deviceType = 3;
		}
		return deviceType;
	}
	
	/**
	 * 返回特定血压计功能点
	 */
	public DeviceFunction getDeviceFunction(int deviceType) {
		// An unknown type or a limb that is not connected gets all-false flags. A connected limb
		// is first sent syncTimeAndSend(1); then its isOverPressure, isCuffLoose, isAlarm and
		// isReady are copied into backtoConnect, isbacktoConnect, isoffLinedata and offLinedata,
		// in that order.
		DeviceFunction df = new DeviceFunction();
		switch (deviceType) {
		case UPPERLIMB_DEVICE:
			if (upperLimb.isConnected()) {
				upperLimb.getConnection().syncTimeAndSend(1);
				df.backtoConnect = upperLimb.getConnection().isOverPressure;
				df.isbacktoConnect = upperLimb.getConnection().isCuffLoose;
				df.isoffLinedata = upperLimb.getConnection().isAlarm;
				df.offLinedata = upperLimb.getConnection().isReady;
			}
			break;
		case LOWERLIMB_DEVICE:
			
		if(lowerLimb.isConnected()){
			lowerLimb.getConnection().syncTimeAndSend(1);
			df.backtoConnect = lowerLimb.getConnection().isOverPressure;
			df.isbacktoConnect = lowerLimb.getConnection().isCuffLoose;
			df.isoffLinedata = lowerLimb.getConnection().isAlarm;
			df.offLinedata = lowerLimb.getConnection().isReady;
			}
			
			break;
		default:
			break;
		}
		return df;
	}
	
	/**
	 * 查询设备电量值 返回上肢或者下肢的电量值
	 */
	public int getBattery(int deviceType) {
		// -1 stands for an unknown type or a limb that is not connected; otherwise the level is
		// read back right after readBatteryLevel is sent.
		int battery = -1;
		switch (deviceType) {
		case UPPERLIMB_DEVICE:
			if(upperLimb.isConnected()){
			upperLimb.getConnection().readBatteryLevel();
			battery = upperLimb.getConnection().getBatteryLevel();
			}
			break;
		case LOWERLIMB_DEVICE:
			if(lowerLimb.isConnected()){
			lowerLimb.getConnection().readBatteryLevel();
			battery = lowerLimb.getConnection().getBatteryLevel();
			}
			break;
		default:
			break;
		}
		return battery;
	}

	/**
	 * 测量结束
	 */
	public void measureFinish(int deviceType) {
		// Types other than 0 and 1 start nothing; each task sends queryDataReady only if its limb
		// is still connected.
		switch (deviceType) {
		case UPPERLIMB_DEVICE:
			new Thread(new UpperLimbMeasureTask(this)).start();
			break;
		case LOWERLIMB_DEVICE:
			new Thread(new LowerLimbMeasureTask(this)).start();
			break;
		}
		
	}
	
	/**
	 * connectDevice(S:蓝牙设备)
	 * 
	 * @return connect state
	 */
	private boolean connectDevice(BluetoothDevice device) {

		try {
			// The socket field keeps only the latest device's socket; a failed connect sets it to
			// null so the check below returns false.
			this.socket = device.createRfcommSocketToServiceRecord(this.serviceUuid);
			this.socket.connect();
			SystemClock.sleep(500);
		} catch (IOException ex) {
			this.socket = null;
			ex.printStackTrace();
		}
		
		if (this.socket != null) {
			return connectSocket(device, this.socket);
		}
		return false;
	}
	
	/**
	 * connectSocket(蓝牙设备，安卓蓝牙接口)
	 * 
	 * @param device
	 * @param socket
	 * @return
	 */
	private boolean connectSocket(BluetoothDevice device, BluetoothSocket socket) {

		if (socket == null) {
			return false;
		}
	
		try {
			this.socketThread = new BluetoothLink(device, socket);
		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				this.socket.close();
				this.socket = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return false;
		}

		/** 开启socket链接 **/
		this.socketThread.start();
		// Gives the reader thread 100 ms to start before authenticateBackup runs.
		SystemClock.sleep(100);

		/** 初识蓝牙设备 **/
		BloodPressureDevice conn = new BloodPressureDevice(deviceId, context, socketThread, this);

		/** 对设备对象进行安全认证 */
		boolean isSuccess = conn.authenticateBackup();
		if (isSuccess) {
			// Time sync runs before the checks below because they read isAbiMode and
			// measureMode from the connection.
			conn.syncTimeAndSend(3);
			// A device that is not in ABI mode is rejected. So is one that reports a limb whose
			// slot is already connected: for example, a second device with measureMode 0 while
			// upper is filled sets isSuccess to false.
			if (conn.isAbiMode) {
				if (conn.measureMode == UPPERLIMB_DEVICE && !upperLimb.isConnected()) {
					upperLimb.setDevice(device);
					upperLimb.setConnection(conn);
					upperLimb.setConnected(true);
					upperLimb.setMode(UPPERLIMB_DEVICE);
					// commSubject is called here without a null check, so setSubjectCommMsgABI
					// must come first.
					commSubject.notifyDeviceConnect(device.getAddress(), DEVICETYPE, UPPERLIMB_DEVICE);
				} else if (conn.measureMode == LOWERLIMB_DEVICE && !lowerLimb.isConnected()) {
					lowerLimb.setDevice(device);
					lowerLimb.setConnection(conn);
					lowerLimb.setConnected(true);
					lowerLimb.setMode(LOWERLIMB_DEVICE);
					commSubject.notifyDeviceConnect(device.getAddress(), DEVICETYPE, LOWERLIMB_DEVICE);
				} else {
					isSuccess = false;
				}
			} else {
				isSuccess = false;
			}
		}
		if (isSuccess) {
			return true;
		} else {
			// 认证失败或被拒绝：先移除该设备对象再关闭socket，使其不再回调
			this.socketThread.dataObserver.observers.remove(conn);
			try {
				this.socket.close();
				this.socket = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 注册观察者
	 * @param observer_bletooth
	 */
	public void attach(Interface_Observer_BluetoothAbi observer_bletooth) {
		// Replaces any existing observer, so only the most recently attached one receives
		// callbacks.
		observers.clear();
		observers.add(observer_bletooth);
	}
	
	 /**
     * 移除观察者
     * @param observer_bletooth
     */
    public void detach(Interface_Observer_BluetoothAbi observer_bletooth) {
        observers.remove(observer_bletooth);
    }

	public void notifyObserverInden() {
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgInden();
		}
	}

	/**
	 * deviceType arrives as Object and is cast to Integer before forwarding, as in the notify
	 * methods below.
	 */
	public void notifyObserverBattery(Object deviceType, int battery) {
		
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgBattery((Integer) deviceType, battery);
		}
	}

	@Override
	public void notifyObserverUserStatus(int userStatus) {
		
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgUserStatus(userStatus);
		}
	}

	@Override
	public void notifyObserverErrorMsg(Object deviceType, int errorMsg) {
		
		// Every error, not just code 12, first sends the interrupt to both limbs.
		interruptMeasure();
		
		// Error 12 marks the limb disconnected and reports it with that limb's address, before
		// observers get the error.
		if (errorMsg == 12) {
			switch ((Integer) deviceType) {
			
			case UPPERLIMB_DEVICE:
				upperLimb.setConnected(false);
				if (commSubject != null) {
					// The address comes from the slot's stored device, which is set when
					// connectSocket first files that limb.
					commSubject.notifyDeviceDisconnect(upperLimb.device.getAddress(), DEVICETYPE, UPPERLIMB_DEVICE);
				}
				break;
				
			case LOWERLIMB_DEVICE:
				lowerLimb.setConnected(false);
				if (commSubject != null) {
					commSubject.notifyDeviceDisconnect(lowerLimb.device.getAddress(), DEVICETYPE, LOWERLIMB_DEVICE);
				}
				break;
			}
		}
	
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgError((Integer) deviceType, errorMsg);
		}
		
	}

	@Override
	public void notifyObserverAngle(Object deviceType, int angle) {

		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgAngle((Integer) deviceType, angle);
		}
	}

	@Override
	public void notifyObserverZoreIng(Object deviceType) {

		// The zeroing-in-progress event is forwarded without saying which limb sent it.
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgZeroIng();
		}
	}

	@Override
	public void notifyObserverZoreOver(Object deviceType) {
		
		// Types other than 0 and 1 set no flag but still reach the check below.
		switch ((Integer) deviceType) {
		case UPPERLIMB_DEVICE:
			upperZeroed = true;
			break;
		case LOWERLIMB_DEVICE:
			lowerZeroed = true;
			break;
		}
		// 上、下肢双通道需等到双通道均调零完成后进入测量
		if (upperZeroed && lowerZeroed) {
			// After both limbs report zero-over, each limb gets queryAndReset on its own thread,
			// and observers hear msgZeroOver once. Flags are cleared only by the startMeasure
			// methods, so another zero-over report before then runs this block again.
			new Thread(new UpperLimbFinishTask(this)).start();
			new Thread(new LowerLimbFinishTask(this)).start();
			
			for (Iterator it = observers.iterator(); it.hasNext();) {
				Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
				listener.msgZeroOver();
			}
		}
	}

	@Override
	public void notifyObserverPressure(Object deviceType, int pressure) {
		
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgPressure((Integer) deviceType, pressure);
		}
	}

	@Override
	public void notifyObserverMeasure(Object deviceType, int pressure, int[] wave, boolean isSecondary) {
		
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgMeasure((Integer) deviceType, pressure, wave, isSecondary);
		}
		
	}

	@Override
	public void notifyObserverResult(Object deviceType, int[] result) {
		
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgResult((Integer) deviceType, result);
		}
	}

	@Override
	public void notifyObserverPowerOff(Object deviceType) {

		// Power-off only clears the connected flag; unlike error 12, it sends no disconnect
		// through commSubject.
		switch ((Integer) deviceType) {
		
		case UPPERLIMB_DEVICE:
			upperLimb.setConnected(false);
			break;
			
		case LOWERLIMB_DEVICE:
			lowerLimb.setConnected(false);
			break;
		}
		
		for (Iterator it = observers.iterator(); it.hasNext();) {
			Interface_Observer_BluetoothAbi listener = (Interface_Observer_BluetoothAbi) it.next();
			listener.msgPowerOff((Integer) deviceType);
		}
	}

	@Override
	public void notifyObserverMeasureFinish(Object deviceType) {
		
		switch ((Integer) deviceType) {
		case UPPERLIMB_DEVICE:
			upperFinished = true;
			break;
		case LOWERLIMB_DEVICE:
			lowerFinished = true;
			break;
		}
		// Once both flags are set, measureFinish sends queryDataReady to each limb. After
		// startMeasure_UpperLimb, lowerFinished is already true, so the upper report alone
		// triggers this.
		if (upperFinished && lowerFinished) {
			measureFinish(UPPERLIMB_DEVICE);
			measureFinish(LOWERLIMB_DEVICE);
		}
	}
	
	/** 返回所有设备是否连接**/
	public boolean deviceIsConnect(){
		if(upperLimb.isConnected() && lowerLimb.isConnected()){
			return true;
		}
		return false;
	}
	
	/**
	 * 返回当前设备是否连接
	 * @param device
	 * @return
	 */
	public boolean deviceIsConnect(BluetoothDevice device){
		
		// Matches by Bluetooth address against either connected slot; a slot marked disconnected
		// is ignored even though it still holds its device.
		if( upperLimb.isConnected() ){
			if( upperLimb.device.getAddress().equals(device.getAddress())){
				return true;
			}
		}
		if( lowerLimb.isConnected() ){
			if( lowerLimb.device.getAddress().equals(device.getAddress())){
				return true;
			}
		}
		return false;
	}
	
}
