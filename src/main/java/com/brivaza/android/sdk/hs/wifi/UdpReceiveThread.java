/*
 * Loops on the shared UDP socket, cuts each datagram to the length its second byte declares, and
 * hands it to the status, data or result dispatchers, chosen by header bytes. The static stopped
 * flag governs the loop: the constructor clears it, and setting it from anywhere ends the loop.
 */
package com.brivaza.android.sdk.hs.wifi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import com.brivaza.android.sdk.hs.e.DataByteDispatcher;
import com.brivaza.android.sdk.hs.e.IdpsByteDispatcher;
import com.brivaza.android.sdk.hs.e.RawDataDispatcher;

/**
* @hide
*/
public final class UdpReceiveThread extends Thread
{
    private boolean logEnabled = true;
    private String logTag = "ReceiveThread";
    
    
    /**
     * The flag is static, so one flag governs every instance, and constructing any instance clears
     * it.
     */
    public static boolean stopped = true;

    byte[] receiveBuffer;
    byte[] datagram;
    public IdpsByteDispatcher statusHandler = new IdpsByteDispatcher();
    public RawDataDispatcher resultHandler = new RawDataDispatcher();
    public DataByteDispatcher notifyHandler = new DataByteDispatcher();

    public UdpReceiveThread()
    {
        receiveBuffer = new byte[256];
        stopped = false;
    }

    @Override
    public final void run()
    {
        while (!stopped)
        {
            // The packet reuses receiveBuffer, so getData below returns that same 256-byte array,
            // which each receive overwrites.
            DatagramPacket datagramPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            try
            {
                WiFiCommManager.udpSocket.receive(datagramPacket);
            } catch(IOException e){
            	e.printStackTrace();
            	// Nothing was received: the buffer still holds the last datagram. A closed socket
            	// stops the loop, as a missing one does.
            	DatagramSocket socket = WiFiCommManager.udpSocket;
            	if (socket == null || socket.isClosed())
            		stopped = true;
            	continue;
            }catch(NullPointerException e){
            	
            	// With no socket the loop ends, and the check below skips this pass because
            	// udpSocket is null.
            	stopped=true;
            }
            try
            {
                datagram = new byte[256];
                datagram = datagramPacket.getData();
                if(datagram != null && WiFiCommManager.udpSocket != null){
                int received = datagramPacket.getLength();
                // The declared length is byte 1 plus 3, so a 10-byte frame needs byte 1 = 7. A
                // datagram shorter than its declared length is dropped before input copies it.
                if (received < 2 || received > datagram.length || 3 + (datagram[1] & 0xFF) > received)
                    continue;
                byte[] retVal = input(datagram);
                
                // A byte 1 of 0x84 goes only to the status dispatcher. Otherwise byte 5 picks the
                // route: 0x35 to 0x39 go to the data listeners, 0x42 goes to both data and result,
                // and anything else goes to the result listeners.
                if(retVal[1] == (byte)0x84){
                    statusHandler.notifyIdps(retVal);
                    continue;
                }else if(retVal.length > 5 && (retVal[5]==(byte)0x35 || retVal[5] == (byte)0x36 || retVal[5] == (byte)0x37 || retVal[5] == (byte)0x38 || retVal[5] == (byte)0x39)){
                	notifyHandler.notifyData(retVal);
                	continue;
                }else if(retVal.length > 5 && retVal[5]==(byte)0x42){
                	notifyHandler.notifyData(retVal);
                	resultHandler.notifyBytes(retVal);
                	continue;
                }else{
                	resultHandler.notifyBytes(retVal);
                }
                }
            } catch (NullPointerException e) {
            	e.printStackTrace();
            }
        }
    }

    private byte[] input(byte[] original)
    {
        int retLength = 3 + (original[1] & 0xFF);
        byte[] retVal = new byte[retLength];
        for (int i = 0; i < retVal.length; ++i){
            retVal[i] = original[i];
        }
        return retVal;
    }
}
