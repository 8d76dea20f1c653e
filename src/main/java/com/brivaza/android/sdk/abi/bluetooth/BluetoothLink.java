/*
 * Reader thread for one Bluetooth socket. It blocks on the input stream, treats each read as one
 * frame and routes it by the command byte at index 5 to one of two observer lists, and write sends
 * bytes back on the same socket. Callers start the thread after construction. When a read fails or
 * the stream ends, the device is removed from BluetoothCache.mappings and every data observer gets
 * onFinish.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.abi.observer.bluetooth.DataObserverList;
import com.brivaza.android.sdk.abi.observer.bluetooth.DataReceiverList;
import com.brivaza.android.sdk.abi.observer.bluetooth.RawDataObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
* 创建socket线程通道，接收发送数据
*/
public final class BluetoothLink extends Thread {
	
	/** 蓝牙设备**/
   public BluetoothDevice device = null;
   
   /** 蓝牙socket**/
   public BluetoothSocket socket = null;
   
   /** 输入流**/
   private InputStream input = null;
   
   /** 输出流**/
   private OutputStream output = null;
   
   /** 运行标识**/
   public boolean running = true;
   
   /** 数据读取长度**/
   private int bytesRead = 0;
   
   /** 数据缓冲**/
   private byte[] buffer = new byte[256];

   /** 数据接收观察者的集合**/
   public DataObserverList dataObserver;
   
   /** 状态数据接收者的集合**/
   public DataReceiverList stateObserver;
      
   /** 日志识别TAG **/
   private String logTag = "SocketRWThread";
  
   /** 最后的命令**/
   private byte lastCommand;


   /**
    * 传递设备和socket对象后，获取输入输出流并创建观察者集合
    * 构造函数
    * @param device
    * @param socket
    * @throws IOException
    */
   public BluetoothLink(BluetoothDevice device, BluetoothSocket socket) throws IOException {
       this.device = device;
       this.socket = socket;
       
       // Both streams are fetched in the constructor, so a socket that cannot supply them throws
       // IOException to the caller before any thread exists.
       this.input = this.socket.getInputStream();
       this.output = this.socket.getOutputStream();
       this.dataObserver = new DataObserverList();
       this.stateObserver = new DataReceiverList();
   }
   
   
   /**
    * 数据接收线程回掉实现
    */
   @Override
   public final void run() {
       // This loop only ends when a read throws or the stream ends. Nothing else in this class sets
       // running to false.
       while (running) {
           try {
               
               //waiting - 阻塞 ， 所以不会导致while一直在跑
               bytesRead = this.input.read(buffer);
               // 流已结束：按读取失败处理
               if (bytesRead < 0) {
                   throw new IOException("end of stream");
               }
               // 不足一帧的数据不做分发
               if (bytesRead < 6) {
                   continue;
               }
              
               // Byte 5 is the command; -5 and -3 below are the signed Java forms of 0xFB and
               // 0xFD.
               lastCommand = buffer[5];
               if ((lastCommand == -5) 
            		   || (lastCommand == -3) 
            		   || (lastCommand == 0x21)
            		   || (lastCommand == 0x20) 
            		   || (lastCommand == 0x24) 
            		   || (lastCommand == 0x40) 
            		   || (lastCommand == 0x41)) {
            	   // 用于处理绑定及认证时的数据
                   stateObserver.dispatchData(extractFrame(buffer, bytesRead));
               } else if (lastCommand == 0x30 || lastCommand == 0x3a){
            	   // 用于处理设置时间的数据
            	   dataObserver.notifyData(extractFrame(buffer, bytesRead));
               } else if (lastCommand == 0x32 
            		   || lastCommand == 0x3e 
            		   || lastCommand == 0x3c 
            		   || lastCommand == 0x3d 
            		   || lastCommand == 0x36 
            		   || lastCommand == 0x38) {
               	   // 用于处理数据查询及结果显示的数据
            	  dataObserver.notifyData(extractFrame(buffer, bytesRead));
               } else {
            	   // 用于处理状态码及广播数据
                   this.stateObserver.dispatchData(extractFrame(buffer, bytesRead));
               }
           } catch(IOException e) {
               // Clearing running stops the loop after this failure. onFinish goes only to
               // dataObserver, not to stateObserver.
               this.running = false;
               BluetoothCache.mappings.remove(this.device);
               
               Enumeration observer = this.dataObserver.getObservers();
               while (observer.hasMoreElements()) {
                   ((RawDataObserver) observer.nextElement()).onFinish();
               }
           }
       }
   }
   
   /** 
    * 发送数据
    * ****/
   public final void write(byte[] data) {
       try {
           // An IOException is printed and not rethrown, so write returns normally either way.
           this.output.write(data, 0, data.length);
           this.output.flush();
       } catch (IOException e) {
           e.printStackTrace();
       }
   }

   /**
    * 数据接收，并提取
    * @param data
    * @param n
    * @return
    */
   private static byte[] extractFrame(byte[] data, int n) {
     
	   // Copies the first n bytes out of the shared read buffer, so the next read cannot overwrite
	   // a frame already handed on. A frame is kept only when its length equals byte 1 plus 3:
	   // byte 1 = 7 needs exactly 10 bytes. A short read, a read holding two frames, or a byte 1
	   // of 0x80 or more (negative as a Java byte) yields null, which is then dispatched.
	   int i = 0;
	   byte[] frame ;
	   
       frame = new byte[n];
       for(; i<n; i++){
    	   //封装接收到的数据
    	   frame[i] = data[i];
       }
       if(frame.length < 6){
    	   //数据长度小于6，丢弃,不是合法数据
    	   return null;
       }
       
       //认为包已经结束，目前无法做到通信丢包的时候也能判断是否结束
       if(frame.length != (frame[1]+3)){
    	   //接收到的数据长度不符合反馈的合法数据长度，丢弃－－不是合法数据
    	   return null;
       }
       //合法数据返回
       return frame;
   }
   
}
