/*
 * Runs the first stage of connecting a monitor whose Bluetooth name contains BP5. It opens an
 * RFCOMM socket, starts a BluetoothLink reader, runs BloodPressureDevice.authenticate and then
 * closes the socket. When authenticate returns false, the device is handed to a static ABIControl,
 * which reconnects and keeps the session. That ABIControl is built on first use with this
 * instance's context, deviceId and msgSubject, and every instance shares it because the field is
 * static.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import com.brivaza.android.sdk.abi.observer_comm.CommMsgDispatcher;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.UUID;

/** 
*	基于观察者模式设计的Android端对接血压计设备的通信管理类
*/
public class ABICommManager {

	/** 调试开关*/
	private final boolean loggable = true;
	
	/** 打印TAG */
	private final String logTag = "ABICommManager";

	/** 上臂血压计**/
	public static final int UPPERLIMB_DEVICE = 0;
	/** 下肢血压计**/
	public static final int LOWERLIMB_DEVICE = 1;
	/** 设备类型 : 血压计 ABI **/
	public static final String DEVICETYPE = "ABI";

	
	/** 蓝牙服务UUID**/
	private UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** 具体的设备连接通信端**/
	public static ABIControl abiControl;
	
	/** socket**/
	private static BluetoothSocket socket;

	/** 蓝牙的socket*/
	private BluetoothLink socketThread;
	
	/** 调用者上下文环境**/
	private Context context;
	/** 调用者的身份认证ID**/
	private  String deviceId;

	/** 设备对象**/
	private BluetoothDevice	device;
	
	/**
	* ABICommManager(调用者上下文，调用者在第三方唯一认证ID注册)
	*/
	public ABICommManager(Context context , String deviceId){
		this.context  = context;
		this.deviceId = deviceId;
		/** 消息分发主体**/
		msgSubject = new CommMsgDispatcher();
	}
	
	/**开始连接某个设备**/
	public void startConnect(BluetoothDevice device){
		this.device = device;
		//包含血压计标识
		if(this.device.getName().contains("BP5")){
			// Devices the shared ABIControl already holds, matched by Bluetooth address, are
			// skipped; with no ABIControl yet, the device counts as not connected.
			boolean isconnect = abiControl!=null && abiControl.deviceIsConnect(this.device);
			if (!isconnect) {
				connectDevice(this.device);
			}
		}
	}
	
	/**将观察者赋值* */
	public CommMsgDispatcher msgSubject;
	
	/**
	 * 开始对接血压计设备
	 * connectDevice(S:蓝牙设备)
	 * @return connect state
	 */
	private boolean connectDevice(BluetoothDevice device) {
		
		String name = device.getName();
	
		// Name markers map to 0 through 3, but only 0 (BP5) has a case below, and every other
		// value falls through to return false. Since startConnect only passes BP5 names, case 0 is
		// the path taken.
		int val = -1;


		if (name.contains("BP5")) {
			val = 0;
		} else if (name.contains("BP7")) {
			val = 1;
		} else if (name.contains("HS3")) {
			val = 2;
		} else if (name.contains("HS5")) {
			val = 3;
		} else {
			val = -1;
		}

		switch (val) {
		// upper limb device
		case 0:
			try {
				socket = device.createRfcommSocketToServiceRecord(this.serviceUuid);
				socket.connect();
			} catch (ConcurrentModificationException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			if (socket == null) {
				return false;
			} else {
				return connectSocket(device, socket);
			}

		}
		return false;
	}
	
	/**
	 * 蓝牙socket创建 - socket == null 时返回false
	* connectSocket(蓝牙设备，蓝牙socket)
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
				socket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return false;
		}

		// The reader thread starts before the device object is built and authenticated, so frames
		// read from the socket are dispatched while authentication runs.
		this.socketThread.start();

		/** 初识蓝牙设备**/
		BloodPressureDevice conn = new BloodPressureDevice(deviceId, context, socketThread);

		/** 对设备对象进行安全认证, 认证调用返回false时才继续连接*/
		boolean isSuccess = !conn.authenticate();

		// The socket is closed whether or not authentication succeeded; ABIControl opens its own
		// socket for the lasting session.
		try {
			//关闭蓝牙socket
			socket.close();

			if (isSuccess) {
				SystemClock.sleep(1000);

				//如果没有被释放
				if(abiControl==null){
					/** 通信对象不存在则创建**/
					abiControl = new ABIControl(context ,deviceId);
					abiControl.setSubjectCommMsgABI(msgSubject);
				}
				
				// ABIControl's result becomes this method's result, but the public startConnect
				// here does not use it.
				return abiControl.startConnect(device);
	
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
