/*
 * Manages Bluetooth RFCOMM links to BG5 devices and tells observers about connections,
 * disconnections and headset changes. A connect call opens a socket and wraps it in a
 * ConnectedThread that reports disconnects back to msgDisconnect. The resulting BG5Control is kept
 * in a static map, keyed by the device address without colons, only if its identification
 * succeeds. The constructor registers a broadcast receiver and saves the music volume. unRegister
 * must be called once to unregister the receiver, stop every control and empty the map.
 */
package com.brivaza.android.sdk.bg.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.bluetooth.ConnectedThread;
import com.brivaza.android.sdk.bg.listener.DisconnectListener;
import com.brivaza.android.sdk.bg.observer.BgMsgSubject;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.device.DeviceManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BG_CommManager
  implements DisconnectListener
{

  private final BluetoothAdapter adapter;
  private UUID serialUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  public static ArrayList bluetoothList = new ArrayList();

  /**
   * Holds only the most recent socket; each connect attempt overwrites it.
   */
  private BluetoothSocket socket = null;
  private ConnectedThread connection;
  private BG5Control bg5Control;
  /**
   * Static, so all instances share it; address 00:11:22:AA:BB:CC is stored under the key
   * 001122AABBCC.
   */
  private static Map controlMap = new ConcurrentHashMap();
  private Context context;
  public BgMsgSubject msgSubject;
  AudioManager audioManager;
  /**
   * Read from the music stream in the constructor; HeadsetPlugReceiver restores it on unplug when
   * volumeAdjusted is true.
   */
  static int savedVolume = 0;
  static boolean volumeAdjusted = false;
  /**
   * Created as a field initializer so it exists before the constructor body calls initReceiver.
   */
  BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);

  public BG_CommManager(Context paramContext)
  {
    this.context = paramContext;
    this.adapter = BluetoothAdapter.getDefaultAdapter();

    initReceiver();

    this.msgSubject = new BgMsgSubject();

    this.audioManager = ((AudioManager)paramContext.getSystemService("audio"));
    savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * The receiver handles only the headset action; the discovery actions reach it but are ignored.
   */
  public void initReceiver() {
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");

    localIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");

    localIntentFilter.addAction("android.bluetooth.device.action.FOUND");

    localIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");

    this.context.registerReceiver(this.headsetReceiver, localIntentFilter);
  }

  /**
   * Refuses a device that is already in the map. The connect call blocks, and a
   * ConcurrentModificationException or IOException from it makes this return false.
   */
  public boolean ConnectBluetoothDevice(BluetoothDevice paramBluetoothDevice)
  {
    String str = paramBluetoothDevice.getAddress().replace(":", "");
    boolean bool = isInMap(str);
    if (bool)
      return false;
    try
    {
      if (this.socket != null) {
        this.socket.close();
        this.socket = null;
      }
      this.socket = paramBluetoothDevice.createRfcommSocketToServiceRecord(this.serialUuid);

      this.socket.connect();
    }
    catch (ConcurrentModificationException localConcurrentModificationException)
    {
      return false;
    }
    catch (IOException localIOException)
    {
      return false;
    }
    if (this.socket == null) {
      return false;
    }

    this.connection = new ConnectedThread(this.socket);

    // Registered before start so that a disconnect detected at once still reaches msgDisconnect.
    this.connection.disconnectListeners.addListener(this);

    this.connection.start();

    this.bg5Control = new BG5Control(paramBluetoothDevice, this.connection);
    // Only identified devices are stored and announced to observers with device type BG5.
    if (this.bg5Control.Identification())
    {
      controlMap.put(this.socket.getRemoteDevice().getAddress().replace(":", ""), this.bg5Control);

      String str3 = this.socket.getRemoteDevice().getAddress().replace(":", "");
      Enumeration localEnumeration = this.msgSubject.getObservers();
      while (localEnumeration.hasMoreElements()) {
        ((Interface_Observer_BGCoomMsg)localEnumeration.nextElement()).msgDeviceConnect_Bg(str3, "BG5");
      }

      // The idle broadcast is sent on both outcomes of identification, but not when the socket
      // fails to open.
      this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
      return true;
    }
    // A device that fails the check is not kept open.
    this.bg5Control.stop();
    this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));

    return false;
  }

  /**
   * Linear scan with an exact, case-sensitive key comparison; it gives the same answer as
   * containsKey.
   */
  public boolean isInMap(String paramString)
  {
    Iterator localIterator = controlMap.entrySet().iterator();
    Map.Entry localEntry;
    do
    {
      if (!localIterator.hasNext())
        return false;
      localEntry = (Map.Entry)localIterator.next();
    }
    while (!((String)localEntry.getKey()).equals(paramString));
    return true;
  }

  public static Map getBluetoothControlMap()
  {
    return controlMap;
  }

  /**
   * Returns null when no control is stored under the key.
   */
  public static BG5Control getBG5Control(String paramString) {
    Iterator localIterator = controlMap.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      if (((String)localEntry.getKey()).equals(paramString))
        return (BG5Control)localEntry.getValue();
    }
    return null;
  }

  /**
   * Synchronized on this instance while the map is static, so it stops controls added by any
   * instance; the entries stay in the map.
   */
  public synchronized void stop() {
    Iterator localIterator = controlMap.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      ((BG5Control)localEntry.getValue()).stop();
    }
  }

  /**
   * Unregistering a receiver that is not registered throws IllegalArgumentException, so a second
   * call fails before stop runs.
   */
  public void unRegister()
  {
    this.context.unregisterReceiver(this.headsetReceiver);
    stop();
    controlMap.clear();
  }

  @Override
  public void msgDisconnect(String paramString1, String paramString2)
  {
    // The presence check means repeated disconnect reports for one address notify observers only
    // once.
    if (isInMap(paramString1))
    {
      controlMap.remove(paramString1);
      this.msgSubject.notifyDisconnect(paramString1, paramString2);
    }
  }

  /**
   * Opens an RFCOMM socket through the reflective createRfcommSocket call with argument 10. It
   * then sets a PIN derived from the address, connects and returns the result of readEE. The
   * device is never added to the map. Any reflection, security or I/O failure returns false.
   */
  public boolean getBg5EE(BluetoothDevice paramBluetoothDevice)
  {
    String address = paramBluetoothDevice.getAddress().replace(":", "");
    boolean bool = isInMap(address);
    if (bool)
      return false;
    try
    {
      this.socket = ((BluetoothSocket)paramBluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE }).invoke(paramBluetoothDevice, new Object[] { Integer.valueOf(10) }));

      // Hex to bytes: 001122AABBCC becomes 00 11 22 AA BB CC, so the PIN below is 22 AA BB CC. An
      // address with fewer than eight hex digits throws an uncaught
      // ArrayIndexOutOfBoundsException.
      String str1 = paramBluetoothDevice.getAddress().replace(":", "");
      int j = str1.length();
      byte[] addressBytes = new byte[j / 2];
      char[] arrayOfChar = str1.toCharArray();
      for (int i = 0; i < j / 2; i++)
        addressBytes[i] = ((byte)(hexCharToByte(arrayOfChar[(i * 2)]) << 4 | hexCharToByte(arrayOfChar[(i * 2 + 1)])));

      // The PIN is the last four bytes of the device address
      byte[] pin = new byte[4];
      pin[0] = addressBytes[(addressBytes.length - 4)];
      pin[1] = addressBytes[(addressBytes.length - 3)];
      pin[2] = addressBytes[(addressBytes.length - 2)];
      pin[3] = addressBytes[(addressBytes.length - 1)];
      Method localMethod = paramBluetoothDevice.getClass().getMethod("setPin", new Class[] { byte[].class });
      localMethod.invoke(paramBluetoothDevice, new Object[] { pin });
      this.socket.connect();
      this.connection = new ConnectedThread(this.socket);

      this.connection.disconnectListeners.addListener(this);

      this.connection.start();

      this.bg5Control = new BG5Control(paramBluetoothDevice, this.connection);
      if (this.bg5Control.readEE())
      {
        return true;
      }

      return false;
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
      return false;
    } catch (NoSuchMethodException localNoSuchMethodException) {
      localNoSuchMethodException.printStackTrace(); } catch (IllegalArgumentException localIllegalArgumentException) {
      localIllegalArgumentException.printStackTrace(); } catch (IllegalAccessException localIllegalAccessException) {
      localIllegalAccessException.printStackTrace(); } catch (InvocationTargetException localInvocationTargetException) {
      localInvocationTargetException.printStackTrace(); } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
    return false;
  }

  /**
   * Accepts uppercase hex digits only; any other character gives -1. Because the -1 sign-extends
   * in the OR, a bad low digit yields byte FF and a bad high digit yields F0 plus the low digit.
   */
  private static byte hexCharToByte(char c) {
    return (byte)"0123456789ABCDEF".indexOf(c);
  }
}
