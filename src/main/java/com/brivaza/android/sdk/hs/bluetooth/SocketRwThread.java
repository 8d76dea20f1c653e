/*
 * Reads a Bluetooth socket on its own thread and routes each raw read, without reassembly, by the
 * bytes at fixed positions. A6 FF at index 2–3 or A9 F0 at index 4–5 go to weightHandler; a set of
 * A6 control codes or A9 E0 go to controlHandler; anything else is dropped. End of stream or a
 * read error clears running and reports the device to disconnectNotifier, as does a failed write.
 * The dispatchers are public fields that callers reach directly.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.hs.c.ByteDispatcher;
import com.brivaza.android.sdk.hs.c.DataDispatcher;
import com.brivaza.android.sdk.hs.c.ErrorDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Socket读写线程
 * 
 */
public final class SocketRwThread extends Thread 
{
	/* 定义调试状态 */
	private boolean debug = false;
	
	/* 打印标签 */
	private String tag = "SocketRWThread";

	/* 设备 */
	public BluetoothDevice device = null;

	/* Socket */
	public BluetoothSocket socket = null;

	/* 输入输出流 */
	private InputStream  inputStream  = null;
	private OutputStream outputStream = null;

	/* 运行状态 */
	public boolean running = true;

	/* 读取缓存 */
	private byte[] readBuffer = null;
	private int bytesRead = 0;

	/* 称重结果处理机 */
	public ByteDispatcher weightHandler;
	
	/* 控制命令处理机 */
	public DataDispatcher controlHandler;

	/* 连接断开通知 */
	public ErrorDispatcher disconnectNotifier;

	

	/**
	 * 构造函数
	 * 
	 * @param device  设备
	 * @param socket  套接字
	 */
	public SocketRwThread(BluetoothDevice device, BluetoothSocket socket) throws IOException
	{
		/* 初始化 */
		this.device = device;
		this.socket = socket;
		this.inputStream  = this.socket.getInputStream();
		this.outputStream = this.socket.getOutputStream();

		/* 称重结果注册接收机 */
		readBuffer = new byte[256];
		this.weightHandler = new ByteDispatcher();

		/* 称重控制返回数据接收机 */
		this.controlHandler = new DataDispatcher();

		/* 连接断开通知 */
		this.disconnectNotifier =  new ErrorDispatcher();
	}
	
	/**
	 * 线程主体
	 */
	@Override
	public final void run()
	{
		// running is checked only between reads; a blocked read ends when close() shuts the
		// socket, which lands in the catch below and reports a disconnect.
		while (running)
		{
			try
			{
				/* 读取数据 */
				bytesRead = inputStream.read(readBuffer);
				if (bytesRead < 0) {
					/* 数据流结束，连接已断开 */
					running = false;
					disconnectNotifier.notifyErr(device);
					break;
				}
				// An exact-length copy, so handlers never see bytes that a later read writes into
				// the shared buffer.
				byte[] readBytes = copyBytes(readBuffer, bytesRead);

				// Guards for index 3 and index 5: a 4-byte read can match an A6 code but never the
				// A9 patterns.
				boolean hasCommand = bytesRead > 3;
				boolean hasExtended = bytesRead > 5;

				// Each read is classified by its first bytes only, so a frame split across reads,
				// or two frames in one read, are routed by whichever frame starts the buffer.
				if ((hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0xFF) || 
					(hasExtended && readBuffer[4] == (byte)0xA9 && readBuffer[5] == (byte)0xF0)) {
					
						weightHandler.notifyBytes(readBytes);

				 } else if ((hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x33) || 
								(hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x32) || 
								(hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x26)|| 
								(hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x21)|| 
								(hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x28)|| 
								(hasCommand && readBuffer[2] == (byte)0xA6 && readBuffer[3] == (byte)0x22)|| 
								(hasExtended && readBuffer[4] == (byte)0xA9 && readBuffer[5] == (byte)0xE0)) {
									
									
									controlHandler.notifyData(readBytes);
									
								}
				
			}
			catch (IOException e)
			{
				/* 设定运行状态 */
				running = false;

				// 通知连接断开
				disconnectNotifier.notifyErr(device);

			}
		}
	}
	
	/**
	 * 写数据
	 * 
	 * @param bytes 写入数据
	 */
	public final void write(byte[] bytes)
	{
		try
		{
			outputStream.write(bytes, 0, bytes.length);
			outputStream.flush();
		}
		catch (IOException e)
		{
			// Reports a disconnect but leaves running set, so the read loop continues until its
			// own read fails.
			disconnectNotifier.notifyErr(device);
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭数据管道
	 */
	public final void close()
	{
		try
		{
			// Each close has its own try, so a failure on one still closes the other stream and
			// the socket.
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			outputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			socket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Byte数组拷贝
	 */
	private static byte[] copyBytes(byte[] bytes, int size){
		// size must not exceed bytes.length; run passes bytesRead, which is at most 256.
		byte[] copy = new byte[size];
		for (int i = 0; i<copy.length; i++) {
			copy[i] = bytes[i];
		}
		return copy;
	}
	
	/**
	 * 从bytes中取出readSize位，转成16进制
	 * 
	 * @param bytes    bytes
	 * @param readSize 读取长度
	 * @return 16进制字符串
	 */
	private static String bytesToHex(byte[] bytes, int readSize)
	{
		String reuslt = "";
		int value = 0;

		for (int i = 0; i < readSize; i++)
		{
			value = (bytes[i] & 0xFF);
			String hexfix = Integer.toHexString(value);
			if (hexfix.length() == 1)
			{
				hexfix = '0' + hexfix;
			}

			reuslt += hexfix.toUpperCase();
		}

		return reuslt;
	}
}
