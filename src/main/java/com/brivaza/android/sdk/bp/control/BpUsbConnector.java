/*
 * Sets up a single wired connection: builds a USBControlForBP on socketThread, gives it the static
 * uartInterface from BPDeviceManager, then reads IDPS and runs the identification handshake. On
 * success the control is stored under the fixed id "000001" and commObservable gets a connect
 * event with that id and "BP3M". The maps and observable are static and shared by every caller.
 */
package com.brivaza.android.sdk.bp.control;

public final class BpUsbConnector {
	private java.util.UUID serviceUuid = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static java.util.HashMap deviceMap = new java.util.HashMap<String, com.brivaza.android.sdk.bp.control.BpProtocol>();
	public static java.util.HashMap connectedDevices = new java.util.HashMap<String, com.brivaza.android.sdk.bp.control.BpProtocol>();
	public static java.lang.String currentDeviceId = null;
	private com.brivaza.android.sdk.bp.control.BpProtocol usbControl;
		public static java.util.ArrayList pendingCommands = new java.util.ArrayList<String>();
		
		private java.lang.String logTag = "HS3_BluetoothCommend";
		
	private SocketRwThread socketThread ;
	public static java.lang.String idpsInfo;
	
	// 初始化观察者 (BPCommManager hands its msgSubject here)
		public static com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP commObservable = new com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP();
	
	public final boolean connectUsb()
    {
		// The map is cleared first, so after this call it holds at most the one entry added below.
		connectedDevices.clear();
		// The returned instance is discarded; the call only precedes the read of the static
		// uartInterface.
		com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager.getInstance();
	   	
		usbControl = new com.brivaza.android.sdk.bp.usb.USBControlForBP(socketThread);																	
		usbControl.setUartInterface(com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager.uartInterface);
		usbControl.setCommUSBForBP();
		idpsInfo = usbControl.getIDPSInfo();
		// The 300 ms pause separates the IDPS exchange from the handshake that follows.
		android.os.SystemClock.sleep(300);
		boolean flag = false;
		com.brivaza.android.sdk.bp.log.Logger.info("usb","开始认证～～");
		
		if(usbControl.IdentifyDevice())
		{
			connectedDevices.put("000001", usbControl);
			flag = true;
			com.brivaza.android.sdk.bp.log.Logger.info("usb","bp5认证成功");
		}
		else {
			connectedDevices.remove("000001");
			com.brivaza.android.sdk.bp.log.Logger.info("usb","bp5认证失败");
		}
	    
        if (flag)     //连接成功
        {
        	com.brivaza.android.sdk.bp.log.Logger.info(logTag, "添加USB设备 --- 成功");
			//给注册的观察者 发送事件
        	commObservable.notifyConnect("000001","BP3M");
        }
        else {
        	com.brivaza.android.sdk.bp.log.Logger.error(logTag, "添加USB设备 --- 失败");
		}
        return flag;
    }
	
}
