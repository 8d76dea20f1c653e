/*
 * Reader thread for a Bluetooth socket. run blocks on the input stream and leaves each read's
 * count and bytes in the public bytesRead and readBuffer fields for polling callers such as
 * BG5Protocol. It also dispatches some replies to registered message listeners by a type byte. A
 * read failure or end of stream notifies the disconnect listeners and ends the thread. write sends
 * on the caller's thread, and cancel closes the socket, which makes a pending read throw and so
 * reaches the disconnect path.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bg.listener.DisconnectListener;
import com.brivaza.android.sdk.bg.listener.DisconnectListenerList;
import com.brivaza.android.sdk.bg.listener.MessageListener;
import com.brivaza.android.sdk.bg.listener.MessageListenerList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public final class ConnectedThread extends Thread
{
  public DisconnectListenerList disconnectListeners;
  public MessageListenerList messageListeners;
  private final boolean debug = false;
  public final BluetoothSocket socket;
  private final InputStream inputStream;
  private final OutputStream outputStream;
  private static String threadName = "ConnectedThread";
  /**
   * Reused for every read, so bytes past bytesRead are left over from earlier reads, and a poller
   * may see them overwritten by the next read.
   */
  public byte[] readBuffer = new byte[256];
  /**
   * Written by this thread and reset to 0 by BG5Protocol before each send.
   */
  public int bytesRead;
  
  public ConnectedThread(BluetoothSocket socket)
  {
    this.socket = socket;
    InputStream tmpIn = null;
    OutputStream tmpOut = null;
    try
    {
      tmpIn = this.socket.getInputStream();
      tmpOut = this.socket.getOutputStream();
    }
    catch (IOException e)
    {
      // If a stream cannot be obtained, the exception is only printed and that stream field stays
      // null.
      e.printStackTrace();
    }
    this.inputStream = tmpIn;
    this.outputStream = tmpOut;
    this.disconnectListeners = new DisconnectListenerList();
    this.messageListeners = new MessageListenerList();
  }
  
  public final void run()
  {
    while (true)
    {
      try
      {
        this.bytesRead = this.inputStream.read(this.readBuffer);
        // The end of the stream is a disconnect as well.
        if (this.bytesRead < 0)
          throw new IOException("end of stream");
        // A copy of exactly the bytes read, used for the length check and the type dispatch.
        byte[] tempbuffer = new byte[this.bytesRead];
        for (int i = 0; i < this.bytesRead; i++)
          tempbuffer[i] = this.readBuffer[i];
        // When the buffer starts with 'A' 'T' (65, 84), msgEE receives the whole 256-byte buffer,
        // not just the bytes read.
        if ((this.readBuffer[0] == 65) && (this.readBuffer[1] == 84))
        {
          Enumeration it = this.messageListeners.elements();
          while (it.hasMoreElements())
            ((MessageListener)it.nextElement()).msgEE(this.readBuffer);
        }
        // Dispatch needs more than 5 bytes and byte 1 equal to 7; byte 5 then picks the listener
        // method, e.g. 57 (0x39) calls msg39, and other values are ignored.
        if (tempbuffer.length > 5 && tempbuffer[1] == 7)
        {
          byte[] data = tempbuffer;
          switch (tempbuffer[5])
          {
          case 57:
            Enumeration it = this.messageListeners.elements();
            while (it.hasMoreElements())
              ((MessageListener)it.nextElement()).msg39(data);
            break;
          case 58:
            Enumeration it2 = this.messageListeners.elements();
            while (it2.hasMoreElements())
              ((MessageListener)it2.nextElement()).msg3A(data);
            break;
          case 51:
            Enumeration it3 = this.messageListeners.elements();
            while (it3.hasMoreElements())
              ((MessageListener)it3.nextElement()).msg33(data);
            break;          
          case 52:
            Enumeration it4 = this.messageListeners.elements();
            while (it4.hasMoreElements())
              ((MessageListener)it4.nextElement()).msg34(data);
            break;
          case 53:
            Enumeration it5 = this.messageListeners.elements();
            while (it5.hasMoreElements())
              ((MessageListener)it5.nextElement()).msg35(data);
            break;
          case 54:
            Enumeration it6 = this.messageListeners.elements();
            while (it6.hasMoreElements())
              ((MessageListener)it6.nextElement()).msg36(data);
            break;
          case 44:
            Enumeration it1 = this.messageListeners.elements();
            while (it1.hasMoreElements())
              ((MessageListener)it1.nextElement()).msg2C(data);
            break;
          
          }
        }
        
      }
      catch (IOException e)
      {
        // Colons are stripped from the address before it is passed, with the fixed type "BG5", to
        // each disconnect listener.
        String address = this.socket.getRemoteDevice().getAddress().replace(":", "");
        Enumeration el = this.disconnectListeners.elements();
        while (el.hasMoreElements())
          ((DisconnectListener)el.nextElement()).msgDisconnect(address, "BG5");
        return;
      }
    }
  }
  
  /**
   * An IOException is swallowed, so to BG5Protocol a failed write looks the same as a reply
   * timeout.
   */
  public final void write(byte[] bytes)
  {
    try
    {
      this.outputStream.write(bytes, 0, bytes.length);
      this.outputStream.flush();
    }
    catch (IOException e)
    {
    }
    return;
  }
  
  public final void cancel()
  {
    try
    {
     this. socket.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
