/*
 * Builds command frames and sends them over the shared UDP socket to the host given at
 * construction. Incoming result frames reach onBytes, which stores the latest one in the volatile
 * response field. sendRequest resends and polls that field until a matching reply parses, then
 * returns its payload. sendBroadcast and sendNoWait send once and return. The static sequence
 * counter is shared by all senders and advances with every frame built.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.brivaza.android.sdk.hs.c.ByteListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * WiFi指令发送与回应容器
 * @hide
 */
public final class WiFiSender implements ByteListener {
    private boolean debugEnabled = true;
    private String logTag = "CommWiFi";
    
	InetAddress address = null;
	byte[] macAddress;
	int ipAddress = 0;
	/**
	 * Each constructor resets this to 1, and each frame adds 2, so frames carry 1, 3, 5 and so on.
	 * Cast to a byte it wraps, so 257 is sent as 1.
	 */
	public static int sequence;
	private String  host;
	
	/**
	 * Registers on the receive thread's result dispatcher so replies reach onBytes.
	 * WiFiCommManager.receiveThread must already exist.
	 */
	public WiFiSender(WifiManager wifiManager, String uri){
	    sequence=1;
	    this.host=uri;
	    // "aa:bb:cc:dd:ee:ff" becomes the 6 raw bytes.
	    String[] macParts=wifiManager.getConnectionInfo().getMacAddress().split(":");
	    macAddress=new byte[6];
	    // A MAC with fewer than six hex parts makes this loop throw.
	    for(int i = 0; i < 6; i++){
	    	macAddress[i]=(byte)Integer.parseInt(macParts[i], 16);
	    }
	    ipAddress=wifiManager.getConnectionInfo().getIpAddress();
	    WiFiCommManager.receiveThread.resultHandler.addListener(this);
	}
	
	/**
	 * onBytes writes this on the receive thread and the sending thread reads it. volatile makes
	 * each new frame visible to the polling loop.
	 */
	public volatile byte[] response = null;
	
	/**
	 * Frame layout: 0xB0, a length byte (content + 8), op, sequence, content, the six MAC bytes,
	 * then a checksum. Three content bytes give a 14-byte frame with byte 1 = 11, which fits the
	 * receive side's rule that the total length is byte 1 plus 3.
	 */
	private byte[] buildPacket(byte op, byte[] content){
		byte[] sample = new byte[11 + content.length];
		sample[0] = (byte)0xB0;
		sample[1] = (byte)(content.length + 8);
		sample[2] = op;
		sample[3] = (byte)WiFiSender.sequence;
		// The checksum sums op, sequence, content and MAC as signed bytes and keeps the low 8
		// bits. The start and length bytes are left out.
		int checkSum = sample[2]+sample[3];
		for(int i = 0; i < content.length; i++){
			sample[i + 4] = content[i];
			checkSum = checkSum + sample[i + 4];
		}
		for(int i = 4 + content.length; i < 10 + content.length; i++){
			sample[i] = macAddress[i - (4 + content.length)];
			checkSum = checkSum + sample[i];
		}
		sample[sample.length-1] = (byte) checkSum;
		WiFiSender.sequence = WiFiSender.sequence + 2;
		
		return sample;
	}
	
	public final byte[] sendRequest(byte requestByte, byte[] content){
        byte[] retVal = null;
        byte[] sample = buildPacket((byte) 0x00, content);
        int sampleSize = sample.length;
        try {
            try {
                if (WiFiCommManager.udpSocket != null) {
                    WiFiCommManager.udpSocket.setBroadcast(true);
                    address = InetAddress.getByName(host);
                }
            } catch (SocketException e2) {
                e2.printStackTrace();
            } catch (UnknownHostException e2) {
                // no address to send to: no reply
                e2.printStackTrace();
                return retVal;
            }
            DatagramPacket pack = new DatagramPacket(sample, sampleSize, address, WiFiCommManager.devicePort);
            // Up to five sends, each followed by about 2000 one-millisecond polls, so a silent
            // device costs roughly 10 seconds.
            for (int i = 0; i < 5; i++) {
                if (WiFiCommManager.udpSocket != null) {
                    // Clearing before each send keeps an earlier frame from being taken as this
                    // send's reply.
                    response = null;
                    WiFiCommManager.udpSocket.send(pack);
                }
                for (int j = 0; j < 2000; j++) {
                    if (response != null)
                        j = 10000;
                    SystemClock.sleep(1L);
                }
                if (response != null) {
                    try {
                        // sample[5] is content[1] when content has two or more bytes, and
                        // parseResponse matches the reply's byte 5 against it.
                        retVal = parseResponse(response, sample[5]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A reply that fails parsing leaves retVal null, so the loop sends again. A
                    // parsed reply ends the loop by pushing i past 5.
                    if (retVal != null)
                        i = 100;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
	}

	/**
	 * Sends once and does not wait. Any reply still lands in response through onBytes.
	 */
	public final void sendBroadcast(byte requestByte, byte[] content){
        byte[] sample = buildPacket((byte) 0x00, content);
        int sampleSize = sample.length;
        try {
            try {
                if (WiFiCommManager.udpSocket != null) {
                    WiFiCommManager.udpSocket.setBroadcast(true);
                    address = InetAddress.getByName(host);
                }
            } catch (SocketException e2) {e2.printStackTrace();
            } catch (UnknownHostException e2) {e2.printStackTrace();
            }
            DatagramPacket pack = new DatagramPacket(sample, sampleSize, address, WiFiCommManager.devicePort);
            for (int i = 0; i < 1; i++) {
                if (WiFiCommManager.udpSocket != null) {
                    response = null;
                    WiFiCommManager.udpSocket.send(pack);
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	public final void sendNoWait(byte requestByte, byte[] content) {
      byte[] sample = buildPacket((byte) 0x00, content);
        int sampleSize = sample.length;
        try {
            try {
                if (WiFiCommManager.udpSocket != null) {
                    WiFiCommManager.udpSocket.setBroadcast(true);
                    address = InetAddress.getByName(host);
                }
            } catch (SocketException e2) {
                e2.printStackTrace();
            } catch (UnknownHostException e2) {
                e2.printStackTrace();
            }
            DatagramPacket pack = new DatagramPacket(sample, sampleSize, address, WiFiCommManager.devicePort);
            if (WiFiCommManager.udpSocket != null) {
                response = null;
                WiFiCommManager.udpSocket.send(pack);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
      
	}
	
	/**
	 * 解析send指令后返回的数据
	 */
	private byte[] parseResponse(byte[] response, byte requestByte) {
		byte[] returnMsg = null;
		// A reply needs 0xA0 first and at least 11 bytes, the size of a frame with no content.
		if (response.length < 11 || response[0] != (byte)0xA0) {
			return returnMsg;
		}
		// 返回包长度错误
		if (response[1] + 3 != response.length) {
			return returnMsg;
		}
		// For each listed request byte, the reply's byte 5 must match it, except that 0xFA also
		// accepts 0xFB or 0xEF and 0xFC needs 0xFD. Any other request byte skips this check.
		switch (requestByte){
		case (byte)0x31:
			if(response[5] == (byte)0x31){
				//response is 31;
			}
			else{
				//response is not 31;
				return null;
			}
			break;
		case (byte)0x32:
			if(response[5] == (byte)0x32){
				//response is 32;
			}
			else{
				//response is not 32;
				return null;
			}
			break;
		case (byte)0x33:
			if(response[5] == (byte)0x33){
				//response is 33;
			}
			else{
				//response is not 33;
				return null;
			}
			break;
		case (byte)0x42:
			if(response[5] == (byte)0x42){
				//response is 42;
			}
			else{
				//response is not 42;
				return null;
			}
			break;
		case (byte)0x59:
			if(response[5] == (byte)0x59){
				//response is 59;
			}
			else{
				//response is not 59;
				return null;
			}
			break;
		case (byte)0x5A:
			if(response[5] == (byte)0x5A){
				//response is 5A;
			}
			else{
				//response is not 5A;
				return null;
			}
			break;
		case (byte)0x41:
			if(response[5] == (byte)0x41){
				//response is 41;
			}
			else{
				//response is not 41;
				return null;
			}
			break;
		case (byte)0xFA:
			if(response[5] == (byte)0xFB || response[5] == (byte)0xEF ){
				//response is FB;
			}
			else{
				//response is not FB;
				return null;
			}
			break;
		case (byte)0xFC:
			if(response[5] == (byte)0xFD){
				//response is FD;
			}
			else{
				//response is not FD;
				return null;
			}
			break;
		case (byte)0x51:
			if(response[5] == (byte)0x51){
				//response is 51;
			}
			else{
				//response is not 51;
				return null;
			}
			break;
		case (byte)0x52:
			if(response[5] == (byte)0x52){
				//response is 52;
			}
			else{
				//response is not 52;
				return null;
			}
			break;
		case (byte)0x53:
			if(response[5] == (byte)0x53){
				//response is 53;
			}
			else{
				//response is not 53;
				return null;
			}
			break;
		}
		
		// Keeps bytes 4 up to the length minus 7, dropping the 4-byte header and the last 7 bytes.
		// A 14-byte reply yields its bytes 4 to 6.
		byte[] retVal = new byte[response.length - 11];
		for (int i = 0; i < response.length - 11; i++) {
			retVal[i] = response[i + 4];
		}

		return retVal;
	}

    @Override
    public final void onBytes(byte[] data) {
      // Called from the receive thread's result dispatcher. The latest frame overwrites any
      // earlier one not yet read.
      response=data;
    }
}
