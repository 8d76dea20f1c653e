/*
 * Singleton that opens classic Bluetooth serial connections to devices whose names contain HS3,
 * HS4S or HS5. init must run once with a Context before any connect, since it supplies the context
 * and the CommSubject used for notifications and registers the discovery receiver.
 * startBlueToothConnect filters by name and MAC, openSocket creates and connects an RFCOMM socket,
 * and a Get*Control method wraps that socket in a reader thread and a control object. HS3 and HS5
 * controls are kept in static maps keyed by colon-free MAC; msgErr removes entries on disconnect,
 * and stop and unRegister tear everything down.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.c.ErrorListener;
import com.brivaza.android.sdk.hs.observer_comm.CommSubject;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HSCommManager implements ErrorListener {
	boolean debug = true;
	private String tag = "BTCommManager";


	private BluetoothAdapter adapter;
	/**
	 * Standard Serial Port Profile UUID, used for every RFCOMM socket here.
	 */
	private UUID sppUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Static and shared by all devices of one family, so each new connection replaces the previous
	 * socket reference.
	 */
	private static BluetoothSocket hs3Socket;
	private SocketRwThread hs3Thread;
	private HS3Control hs3Control;

	// 适应HS3协议多设备的处理方式
	public static java.util.Map mapHS3DeviceConnected = new ConcurrentHashMap();

	private static BluetoothSocket hs4sSocket;
	private BluetoothConnectionThread hs4sThread;
	private Hs4sControl hs4sControl;
	/**
	 * Keyed like the other maps, but nothing in this class adds entries to it; stop still
	 * disconnects whatever it holds.
	 */
	public static java.util.Map mapHS4SDeviceConnected = new ConcurrentHashMap();
	public static String onlineHS4SDeviceType;
	public static BluetoothDevice onlineHS4SDevice;
	
	private static BluetoothSocket hs5Socket;
	private SocketRwThread hs5Thread;
	private HS5Control hs5Control;

	// 适应HS5协议多设备的处理方式
	public static java.util.Map mapHS5DeviceConnected = new ConcurrentHashMap();
	public CommSubject msgSubject;

	private Context context;

	private static HSCommManager instance = null;

	Queue pendingQueue = new LinkedList();

	/**
	 * Lazily created on the first call; the instance cannot connect until init has run.
	 */
	public static HSCommManager getInstance() {
		if (instance == null) {
			instance = new HSCommManager();
		}
		return instance;
	}

	/**
	 * Created by the field initializer before init, then registered in init for the discovery
	 * started, device found and discovery finished actions.
	 */
	private BroadcastReceiver receiver = new BluetoothDiscoveryReceiver(this);

	private HSCommManager() {
	}

	public void init(Context context) {
		this.context = context;
		msgSubject = new CommSubject();
		adapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.context.registerReceiver(receiver, filter);
	}

	public boolean startBlueToothConnect(BluetoothDevice device) {
		boolean connectOK = false;
		// Names are matched as substrings, so any name containing one of the three tags passes;
		// every other name returns false.
		if (device.getName().contains("HS3")||device.getName().contains("HS4S")||device.getName().contains("HS5"))
			{
			// The map key is the address with colons removed, giving 12 hex characters.
			String mac = device.getAddress().replace(":", "");
			// 已连接的设备不再重复连接
			if (mapHS3DeviceConnected.get(mac) == null
					&& mapHS4SDeviceConnected.get(mac) == null
					&& mapHS5DeviceConnected.get(mac) == null) {
				connectOK = openSocket(device);
			} else {
				connectOK = false;
			}
		} else {
			connectOK = false;
		}
		// Sent on every path, whether the connection succeeded, was refused as a duplicate or
		// failed.
		context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
		return connectOK;
	}

	private boolean openSocket(BluetoothDevice device) {
		try {
			// Tags are checked in the order HS3, HS4S, HS5; a name matching none reaches the final
			// return false.
			if (device.getName().contains("HS3")) {
				try{
					hs3Socket = device.createRfcommSocketToServiceRecord(sppUuid);
					// connect() blocks until the link is up or throws IOException, which is
					// reported as false.
					hs3Socket.connect();
				}catch (ConcurrentModificationException e) {
					if(debug){
						e.printStackTrace();
					}
					return false;
				}catch (IOException e){
					if(debug){
						e.printStackTrace();
					}
					return false;
				}
				
				if (hs3Socket == null) {
					return false;
				} else {
					return GetHS3Control(device, hs3Socket);
				}
			}else if(device.getName().contains("HS4S")){
				try{
					hs4sSocket = device.createRfcommSocketToServiceRecord(sppUuid);
					hs4sSocket.connect();
				}catch (ConcurrentModificationException e) {
					if(debug){
						e.printStackTrace();
					}
					return false;
				}catch (IOException e){
					if(debug){
						e.printStackTrace();
					}
					return false;
				}
				if (hs4sSocket == null) {
					return false;
				} else {
					return GetHS4SControl(device, hs4sSocket);
				}
			} else if (device.getName().contains("HS5")) {
				try{
					hs5Socket = device.createRfcommSocketToServiceRecord(sppUuid);
					hs5Socket.connect();
				}catch (ConcurrentModificationException e) {
					if(debug){
						e.printStackTrace();
					}
					return false;
				}catch (IOException e){
					if(debug){
						e.printStackTrace();
					}
					return false;
				}
				
				if (hs5Socket == null) {
					return false;
				} else {
					return GetHS5Control(device, hs5Socket);
				}
			} 
		} catch (Exception e) {
			// Any other exception from the branches above is printed when debug is on and reported
			// as false.
			if (debug) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}
	
	public boolean GetHS3Control(BluetoothDevice device, BluetoothSocket socket) {
		hs3Socket = socket;
		if (hs3Socket == null) {
			return false;
		}
		try {
			hs3Thread = new SocketRwThread(device, hs3Socket);
			// Registers this manager on the thread's disconnect notifier, so link loss reaches
			// msgErr.
			hs3Thread.disconnectNotifier.addListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		hs3Thread.start();
		hs3Control = new HS3Control(context, hs3Thread);

		// Storing the control makes later startBlueToothConnect calls for the same MAC return
		// false until msgErr or unRegister removes it.
		mapHS3DeviceConnected.put(
				device.getAddress().replace(":", ""), hs3Control); // 匹配在线设备和控制类
		
		msgSubject.notifyConnect(
				device.getAddress().replaceAll(":", ""), "HS3");
		return true;

	}

	public boolean GetHS4SControl(BluetoothDevice device, BluetoothSocket socket) {
		hs4sSocket = socket;
		if (hs4sSocket == null) {
			return false;
		}
		try {
			hs4sThread = new BluetoothConnectionThread(context, device,
					hs4sSocket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		hs4sThread.start();
		// Unlike the HS3 and HS5 paths, no listener is registered, the control is not stored in
		// mapHS4SDeviceConnected and no connect notification is sent.
		hs4sControl = new Hs4sControl(hs4sThread, context, device);

		return true;

	}

		public boolean GetHS5Control(BluetoothDevice device, BluetoothSocket socket) {
			hs5Socket = socket;
			if (hs5Socket == null) {
				return false;
			}
			try {
				hs5Thread = new SocketRwThread(device, hs5Socket);
				hs5Thread.disconnectNotifier.addListener(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Same sequence as GetHS3Control: start the reader thread, wrap it, store it by MAC,
			// then notify with type HS5.
			hs5Thread.start();
			hs5Control = new HS5Control(hs5Thread);

			mapHS5DeviceConnected.put(
					device.getAddress().replace(":", ""), hs5Control); // 匹配在线设备和控制类
			msgSubject.notifyConnect(
					device.getAddress().replaceAll(":", ""), "HS5");
			return true;

		}

	
	@Override
	public void msgErr(BluetoothDevice device) {
		// HS3 is tested before HS5; any other name, including an HS4S one, removes nothing and is
		// reported with an empty type.
		String deviceType = "";
		if (device.getName().contains("HS3")) {
			deviceType = "HS3";
			mapHS3DeviceConnected.remove(device
					.getAddress().replace(":", ""));
		} else if (device.getName().contains("HS5")) {
			deviceType = "HS5";
			mapHS5DeviceConnected.remove(device
					.getAddress().replace(":", ""));
		}
		// Notified on every call, even when no map entry was removed.
		msgSubject.notifyDisconnect(
				device.getAddress().replaceAll(":", ""), deviceType);
	}

	/**
	 * Disconnects every stored control but leaves the map entries in place; unRegister clears them
	 * afterwards.
	 */
	public void stop() {
		Iterator hs3Iterator = mapHS3DeviceConnected.entrySet().iterator();
		while (hs3Iterator.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) hs3Iterator.next();
			HS3Control info = (HS3Control) entry.getValue();
			info.disconnect();
		}
		Iterator hs4sIterator = mapHS4SDeviceConnected.entrySet().iterator();
		while (hs4sIterator.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) hs4sIterator.next();
			Hs4sControl info = (Hs4sControl) entry.getValue();
			info.disconnect();
		}
		Iterator hs5Iterator = mapHS5DeviceConnected.entrySet().iterator();
		while (hs5Iterator.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) hs5Iterator.next();
			HS5Control info = (HS5Control) entry.getValue();
			info.disconnect();
		}
	}

	public void unRegister() {
		// Requires init to have run, since it set the context and registered this receiver;
		// controls are disconnected while the maps still hold them, then the maps are emptied.
		context.unregisterReceiver(receiver);
		stop();
		mapHS3DeviceConnected.clear();
		mapHS5DeviceConnected.clear();
		mapHS4SDeviceConnected.clear();
	}
}
