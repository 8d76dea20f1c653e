/*
 * Keeps one process-wide manager that watches for a supported USB blood-pressure monitor and opens
 * it. initDeviceManager stores the context and user name, fills the VID/PID table and sets isInit.
 * usbConnectTimer then starts UsbCheckTask, which scans attached USB devices every 50 ms and calls
 * initUsbCommHost on a match. initUsbCommHost opens and configures the shared static USBDriver and
 * starts ConnectThread, which fills usbControl and the devices list. The usbConnected, connecting
 * and isInit flags are plain fields that both the timer thread and the connect thread read and
 * write.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.brivaza.android.sdk.bp.control.BpUsbConnector;
import com.brivaza.android.sdk.bp.log.Logger;
import com.brivaza.android.sdk.bp.usb.USBControlForBP;
import com.brivaza.android.sdk.bp.usb.USBDriver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 血压计设备管理器
 * 
 */
public class BPDeviceManager implements Serializable {
	
	public static final int MSG_CONNECTED = 101;
	
	public Context context;			
	public boolean isInit = false;	
	String userName;		//用户名
	public static USBDriver uartInterface;//USB设备
	/**
	 * These serial settings go to configure in initUsbCommHost: 57600 baud, 8 data bits, 1 stop
	 * bit, parity 0 and flow control 0.
	 */
	private int baudRate = 57600; 		
	private byte stopBits = 1;       
	private byte dataBits = 8;      
	private byte parity = 0;    
	private byte flowControl = 0;
	private int status = 1;
	private int deviceCount;
	
	public boolean isInden = false;	 
	
	/**
	 * startConnectUSB sets this before the thread starts, and ConnectThread clears it at its end.
	 * UsbCheckTask starts no new connect while it is true.
	 */
	public boolean connecting = false;
	//USB控制类
	public USBControlForBP usbControl;
    BpUsbConnector connector;
	
	private Timer timer = new Timer();
	/**
	 * DeviceReceiver fills this with the Bluetooth devices that pass its bond and name filter.
	 */
	Queue foundDevices = new LinkedList();
	
	public static boolean isStopScanDevice = false;
	private boolean enabled = true;
	
	private BPDeviceManager(){}
	
	/**
	 * The instance is created the first time getInstance touches InstanceHolder. Class
	 * initialisation guarantees that creation happens once, even under concurrent calls.
	 */
	private static class InstanceHolder{
		static final BPDeviceManager instance = new BPDeviceManager();
	}
	public static BPDeviceManager getInstance(){
		return InstanceHolder.instance;
	}
	
	/**
	 * Each successful ConnectThread run appends one BPDeviceInfo here. Nothing here removes
	 * entries, so every reconnect appends another.
	 */
	ArrayList devices = new ArrayList();
	public HashMap deviceMap = new HashMap();
    
	BroadcastReceiver deviceReceiver = new DeviceReceiver(this);  
	
	/**
	 * USB检测时使用的VID/PID表
	 */
	Map vidPidMap = new HashMap();
	/**
	 * The map is keyed by PID, each listed PID being unique, so the several PIDs of vendor 1027 all
	 * stay listed; UsbCheckTask looks up an attached device's PID and compares its VID.
	 */
	public void initDeviceManager(String userName, Context context) {
		// The context must be set before initReceiver, usbConnectTimer or isRunInBackground runs,
		// because each of them dereferences it.
		this.context = context;
		this.userName = userName;
		
		vidPidMap.put(688, 1118);
		vidPidMap.put(24577, 1027);
		vidPidMap.put(24596, 1027);
		vidPidMap.put(24592, 1027);
		vidPidMap.put(24593, 1027);
		vidPidMap.put(24597, 1027);
		vidPidMap.put(44449, 1027);
		vidPidMap.put(45088, 1412);
		// UsbCheckTask starts a connect only after this flag is true, so the table above is
		// already filled. Calling this method again puts the same pairs and adds no entries.
		isInit = true;
	}
	
	
	/**
	 * 初始化
	 */
	public void initUsbCommAccessory() {
		
	}
	
	public boolean isRunInBackground(String packageName)    
	  {
	      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	      List<RunningTaskInfo> appProcesses = activityManager.getRunningTasks(100);
	      if (appProcesses.size()>0){
	    	  for(int i=0;i<appProcesses.size();i++) {
	    		  RunningTaskInfo appProcess = appProcesses.get(i);
			      if (packageName.equals(appProcess.topActivity.getPackageName())) {
			    	  return false;
			      }
			      return true;
	    	  }
	      }
	      // An empty task list also gives false.
	      return false;  
	  }
	 
	/**
     *初始化 USB连接检测（HOST）
     */
	public void initUsbCommHost() {
        Logger.info("DeviceManager", "initUsbCommHost()");
        // Each call replaces the shared static driver that ConnectThread later reads; the replaced
        // driver's reader stops, so two readers never share the device's bytes.
        if (uartInterface != null) uartInterface.reading = false;
        uartInterface = new USBDriver(context); 
        // With zero devices nothing is opened and no ConnectThread starts. usbConnected keeps the
        // true value UsbCheckTask set, so no new attempt happens until the device is gone from a
        // later scan.
        deviceCount = uartInterface.countDevices();
        if(deviceCount>0){
        	try {
				uartInterface.openDevice();
				uartInterface.configure(baudRate, dataBits, stopBits, parity, flowControl);
				startConnectUSB();
			} catch (Exception e) {
				// A failure in openDevice or configure ends the call quietly, without starting
				// ConnectThread. usbConnected is left as it was.
				return;
			}
        }
	}
	
	public USBControlForBP getUsbControlForBP(){
		return usbControl;
	}
	
	public void reStart(){
		// Starts another ConnectThread on the driver that is already open, without reopening or
		// reconfiguring it.
		startConnectUSB();
	}
	
	public void startConnectUSB(){
		// connecting is set on the calling thread before start(), so the next UsbCheckTask tick
		// sees it at once.
		connecting=true;
		ConnectThread connectThread =  new ConnectThread(this);
		connectThread.start();
	}
	
	/**
	 * 注册广播
	 */
	public void initReceiver(){
        // Covers Bluetooth state, discovery and found-device broadcasts plus two custom action
        // strings. DeviceReceiver changes state only for ACTION_FOUND.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction("device");
        filter.addAction("permission");
        
        context.registerReceiver(deviceReceiver, filter); 
	}
	
	
	/**
	 * UsbCheckTask sets this just before a connect attempt. ConnectThread clears it when the
	 * connect fails, and UsbCheckTask clears it when no matching device is attached.
	 */
	public boolean usbConnected = false;	
	private Timer usbTimer = new Timer();
	private TimerTask usbCheckTask;
	UsbManager usbManager;
	public void usbConnectTimer() {							
		usbCheckTask = new UsbCheckTask(this);
		try {
			// The first run comes after 50 ms and then every 50 ms on the timer's single thread,
			// so a tick that calls initUsbCommHost delays later ticks. A second call adds a second
			// task to the same timer rather than replacing the first.
			usbTimer.schedule(usbCheckTask, 50, 50);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
	}
}
