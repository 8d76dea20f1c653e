/*
 * Turns broadcasts into changes on the single DeviceManager it is given. The broadcasts come from
 * the Bluetooth adapter, from the SDK's own connecting, connected, disconnected and idle actions,
 * and from system dialogs closing. The changes land on the manager's pending-connection maps, its
 * discovery timer and task, and its comm managers. A found device that is bonded and has a name
 * stops discovery and is passed to the comm manager picked by a substring of its name. Connect and
 * disconnect actions keep btConnecting and bleConnecting current and start the next scan. The idle
 * actions pass scanning between classic discovery and the bound BLE service.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.log.FileLogger;

/**
 * Holds no state of its own: each branch reads or changes fields of the manager, which are
 * package-private so this class can reach them.
 */
final class DeviceActionReceiver extends BroadcastReceiver
{

	final DeviceManager manager;
	
	DeviceActionReceiver(DeviceManager manager)
	{
		this.manager = manager;
	}
	
    final String keyReason = "reason"; //关闭系统对话框的原因
    final String keyHomeKey = "homekey";//按钮动作：Home键
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	
    	//查找到蓝牙设备
    	if (BluetoothDevice.ACTION_FOUND.equals(action)) 
    	{
    		// ACTION_FOUND carries the found device in EXTRA_DEVICE.
    		BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

    		StringBuilder builder = new StringBuilder();
    		builder.append("found device: name:")
    		.append(bluetoothDevice.getName()).append(" --- mac: ").append(bluetoothDevice.getAddress());
    		
    		FileLogger.info("DeviceManager", builder.toString());

    		// Devices that are not paired are logged above and then ignored, so only bonded
    		// devices are ever connected from here.
    		if(bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED)
    		{
    			return;
    		}
    		
    		// This return must come before the contains() checks below, which would throw on a
    		// null name.
    		if(bluetoothDevice.getName()==null)
    		{
    			return;
    		}

    		// Discovery and the idle timer are stopped before any connect, so the scheduled task
    		// for this scan never runs. This happens even when the name matches no branch below,
    		// in which case nothing connects until the next scan.
    		if (manager.bluetoothAdapter.isDiscovering()) 
    		{
    			manager.bluetoothAdapter.cancelDiscovery();
    		}
    		
    		if(manager.scanTask!=null)
    		{
    			manager.scanTask.cancel();
    			manager.scanTask = null;
    		}

    		if(manager.scanTimer!=null)
    		{
    			manager.scanTimer.cancel();
    			manager.scanTimer = null;
    		}

    		// Names are matched by substring and the first matching branch wins, so the order of
    		// these checks decides the manager.
    		if(bluetoothDevice.getName().contains("BP5"))
    		{
    			// A BP5 is offered to both the ABI and the BP comm managers.
    			manager.abiCommManager.startConnect(bluetoothDevice);
    			manager.bpCommManager.startConnect(bluetoothDevice);
    		}
    		else if(bluetoothDevice.getName().contains("BP7"))
    		{
    			manager.bpCommManager.startConnect(bluetoothDevice);
    		}
    		else if (bluetoothDevice.getName().contains("BG5")) 
    		{
    			// getEE answers "0" for a MAC with no stored value, so a BG5 never seen before
    			// takes the getBg5EE path first.
    			String key = manager.getEE(bluetoothDevice.getAddress());
    			if (null != key && (key.equals("0") | key.equals(""))) 
    			{
    				manager.bgCommManager.getBg5EE(bluetoothDevice);
    				// The connect follows 3 s later, when the EE answer is in, without holding the main thread.
    				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
    					public void run() {
    						manager.bgCommManager.ConnectBluetoothDevice(bluetoothDevice);
    					}
    				}, 3000);
    			} 
    			else 
    			{
    				manager.bgCommManager.ConnectBluetoothDevice(bluetoothDevice);
    			}

    		} 
    		else if (bluetoothDevice.getName().contains("iHealth HS3")) 
    		{
    			manager.hsCommManager.startBlueToothConnect(bluetoothDevice);
    		} else if (bluetoothDevice.getName().contains("iHealth HS5")) 
    		{
    			manager.hsCommManager.startBlueToothConnect(bluetoothDevice);
    		} 
    		else if (bluetoothDevice.getName().contains("HS4S")) 
    		{
    			manager.hsCommManager.startBlueToothConnect(bluetoothDevice);
    		}             	
    	}
    	else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
    	{

    	} 
    	else if (DeviceManager.MSG_BLE_CONNECTING_DEVICE.equals(action)) 
    	{
    		// The MAC is both key and value. ConcurrentHashMap rejects null keys, so the broadcast
    		// must carry a "mac" extra.
    		String mac = intent.getStringExtra("mac");
    		manager.bleConnecting.put(mac, mac);
    	} 
    	else if (DeviceManager.MSG_BT_CONNECTING_DEVICE.equals(action)) 
    	{
    		String mac = intent.getStringExtra("mac");
    		manager.btConnecting.put(mac, mac);            	
    	} 
    	else if (DeviceManager.MSG_CONNECTED_DEVICE.equals(action)) 
    	{
    		String mac = intent.getStringExtra("mac");

    		// A device that has connected is no longer pending on either transport, and a new scan
    		// starts to look for further devices.
    		manager.btConnecting.remove(mac);
    		manager.bleConnecting.remove(mac);

    		manager.scanDevice();
    	} else if (DeviceManager.MSG_DISCONNECT_DEVICE.equals(action)) 
    	{
    		String mac = intent.getStringExtra("mac");
    		String model = intent.getStringExtra("type");          		

    		// BP5 and BP7 leave the static connected map and are reported to observers.
    		// bpMsgSubject is only set by initBpStateCallback, so that call must have been made.
    		if(mac!=null && model!=null && model.equals("BP5"))
    		{
    			BPCommManager.mapBPDeviceConnected.remove(mac);
    			manager.bpMsgSubject.notifyDisconnect(mac, "BP5");
    		}

    		if(mac!=null && model!=null && model.equals("BP7"))
    		{
    			BPCommManager.mapBPDeviceConnected.remove(mac);
    			manager.bpMsgSubject.notifyDisconnect(mac, "BP7");
    		}

    		// remove() returns non-null only if the MAC was a pending classic connection, and only
    		// then is the BLE scan tried first.
    		if (manager.btConnecting.remove(mac) != null) 
    		{
    			// Without a bound BLE service (no BLE on the phone) the classic scan goes on instead.
    			if(!DeviceManager.destroy && manager.lpcbtService != null)
    			{
    				manager.lpcbtService.scanLpcbtDevice();
    			}
    			else
    			{
    				manager.scanDevice();
    			}
    		} 
    		else 
    		{
    			// In this branch the MAC is dropped from bleConnecting if present, and a classic
    			// scan starts either way.
    			if(manager.bleConnecting.remove(mac)!=null)
    			{
    				manager.scanDevice();
    			}else
    			{
    				manager.scanDevice();
    			}
    		}
    	} 
    	else if(DeviceManager.MSG_BLE_IDLE.equals(action))
    	{
    		manager.scanDevice();
    	}
    	else if(DeviceManager.MSG_BT_IDLE.equals(action))
    	{
    		// When classic scanning goes idle on a BLE-capable phone, BLE scanning takes over
    		// unless the manager has been torn down; otherwise classic discovery simply restarts.
    		if(manager.isBluetoothLeSupported())
    		{
    			if(!DeviceManager.destroy)
    			{
    				manager.lpcbtService.scanLpcbtDevice();
    			}
    		}
    		else
    		{
    			manager.scanDevice();
    		}
    	}
    	else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
    	{         
    		//蓝牙关闭时停止搜索，开启时搜索
    		if (manager.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) 
    		{
    			manager.cancelScanDevice();
    		}
    		else if (manager.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) 
    		{
    			// After the Home key has been seen, turning Bluetooth on does not restart
    			// scanning.
    			if(!DeviceManager.isHomeKey())
    			{
    				manager.scanDevice();
    			}
    		}  
    	}
    	else if(Hs4sControl.MSG_HS4S_DISCONNECT.equals(action))
    	{
    		String mac = intent.getStringExtra(Hs4sControl.MSG_HS4S_MAC);
    		HSCommManager.mapHS4SDeviceConnected.remove(mac);
    	}
    	
    	

    	// This is a separate if rather than part of the chain above, so it runs for every action
    	// but only matches the close-dialogs broadcast.
    	if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))// 关闭系统对话框
    	{
    		String reason = intent.getStringExtra("reason");
    		
    		if ((reason != null) && (reason.equals("homekey"))) // home键
    		{
    			// Besides stopping Bluetooth scans, a Home press also stops the Wi-Fi timer and
    			// the UDP socket.
    			DeviceManager.setHomeKey(true);
    			manager.cancelScanDevice();
    			manager.wifiCommManager.cancelWifi_timer();
    			manager.wifiCommManager.closeUdpSoket();
    		} 
    	} 
    }

}
