/*
 * Drives a USB serial adapter through the D2xx library: it opens a port, sets line parameters and
 * writes command frames, while ReadThread collects received bytes into rxQueue. parseFrames cuts
 * the queued bytes into frames. It stores the latest frame in readBuffer and readLength for
 * USBProtocolBP to poll and also pushes it to responseSubject observers. openDevice must succeed
 * before configure or write do anything beyond logging. The D2xxManager is a static field shared
 * by all instances.
 */
package com.brivaza.android.sdk.bp.usb;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.brivaza.android.sdk.bp.log.Logger;
import com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3_Bytes;

import java.util.LinkedList;
import java.util.Queue;

public final class USBDriver {
    /**
     * Index of the last port opened, or -1 when none is open. openDevice uses it to skip
     * reopening, and countDevices resets it when no device is found.
     */
    private int openedIndex = -1;
    /**
     * Receive FIFO of boxed Byte values. ReadThread appends to it and then calls parseFrames to
     * consume it, both while holding the device lock.
     */
    Queue rxQueue = new LinkedList();
    /**
     * Scratch buffer for one device read. Its 512-byte size is the cap that ReadThread applies.
     */
    byte[] rxBuffer = new byte['\u0200'];
    public int queueStatus = 0;

    // usb 最新数据
    public Subject_BP3_Bytes responseSubject;
    /**
     * Holds the latest accepted frame. readLength is its length, and USBProtocolBP sets readLength
     * to 0 after consuming the frame, so a non-zero value means a frame is waiting.
     */
    public byte[] readBuffer;
    public int readLength;

    public boolean lengthExcludesHeader = false;
    public ReadThread readThread;
    /**
     * Status byte of the last frame passed on. It starts at 0, so a first frame whose status byte
     * is 0 is dropped.
     */
    private int lastStatus;
    public boolean reading = false;
    public boolean configured = false;

    int baudRate = 57600;
    byte stopBit = 1;
    byte dataBit = 8;
    byte parity = 0;
    byte flowControl = 0;

    public USBDriver(Context context) {

        appContext = context;
        this.context = context;
        responseSubject = new Subject_BP3_Bytes();
        try {
            // If getInstance throws, manager keeps its previous value, which is null if it was
            // never set. countDevices then returns the cached count.
            manager = D2xxManager.getInstance(context);
        } catch (D2xxManager.D2xxException e) {

            e.printStackTrace();
        }
        // A failed setVIDPID is only logged, and construction continues.
        if (manager != null && !manager.setVIDPID(1027, 44449)) {
            Logger.info("ftd2xx-java", "setVIDPID Error");
        }
    }

    /**
     * Static, so every USBDriver shares one manager and each new constructor call replaces it.
     */
    public static D2xxManager manager = null;
    /**
     * Stays -1 until countDevices finds at least one device.
     */
    private int deviceCount = -1;
    public boolean deviceReady = false;
    public boolean openFailed = false;
    public boolean closing = false;
    private Context appContext;
    FT_Device device = null;
    public Context context;
    int defaultPort = 1;
    /**
     * Zero-based port to open; openDevice logs it as a one-based number.
     */
    private int portIndex = 0;

    /**
     * Opens the port at portIndex unless that port is already open. It starts the read thread the
     * first time any port opens successfully. Each open attempt clears configured, so configure
     * must run again afterwards.
     */
    public final void openDevice() {
        int port = this.portIndex + 1;
        if (this.openedIndex != this.portIndex) {
            if (this.device == null) {
                this.device = manager.openByIndex(this.appContext, this.portIndex);
            } else {
                // The device is replaced under the old device's lock, so ReadThread cannot be
                // partway through a read on it. ReadThread's next pass locks the new object.
                synchronized (this.device) {
                    this.device = manager.openByIndex(this.appContext, this.portIndex);
                }
            }

            this.configured = false;
            // openedIndex changes only on a successful open, so a failed open is attempted again
            // on the next call.
            if (this.device == null) {
                StringBuilder s = (new StringBuilder("open device port(")).append(port).append(") NG, ftDev == null");
                Logger.info("usb", s.toString());
            } else if (this.device.isOpen()) {
                this.openedIndex = this.portIndex;
                StringBuilder s = (new StringBuilder("open device port(")).append(port).append(") OK");
                Logger.info("usb", s.toString());
                // The read thread outlives a reopen. It picks up the new device because it reads
                // owner.device on every pass.
                if (!this.reading) {
                    Logger.info("usb", "read_thread OK");
                    this.readThread = new ReadThread(this);
                    // set before start: the thread runs only while reading is true
                    this.reading = true;
                    this.readThread.start();
                }
            } else {
                StringBuilder s = (new StringBuilder("open device port(")).append(port).append(") NG");
                Logger.info("usb", s.toString());
            }
        } else {
            StringBuilder s = (new StringBuilder("Device port ")).append(port).append(" is already opened");
            Logger.info("usb", s.toString());
        }
    }

    /**
     * Applies baud rate, framing and flow control to the open device and then sets configured.
     * Unrecognized inputs fall back to 8 data bits, stop-bit code 0, parity code 0 and flow
     * setting 0. For example, configure(57600, 8, 2, 0, 1) writes data bits 8, stop code 2, parity
     * 0 and flow setting 256.
     */
    public final void configure(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        if (this.device == null || !this.device.isOpen()) {
            Logger.error("j2xx", "SetConfig: device not open");
        } else {
            this.device.setBitMode((byte) 0, (byte) 0);
            this.device.setBaudRate(baudRate);
            int len = 8;
            switch (dataBits) {
                case 7:
                    len = 7;
                    break;
                case 8:
                    len = 8;
                    break;
                default:
                    len = 8;
            }

            int stopBitsInt = 0;
            switch (stopBits) {
                case 1:
                    stopBitsInt = 0;
                    break;
                case 2:
                    stopBitsInt = 2;
                    break;
                default:
                    stopBitsInt = 0;
            }

            int parityInt = 0;
            switch (parity) {
                case 0:
                    parityInt = 0;
                    break;
                case 1:
                    parityInt = 1;
                    break;
                case 2:
                    parityInt = 2;
                    break;
                case 3:
                    parityInt = 3;
                    break;
                case 4:
                    parityInt = 4;
                    break;
                default:
                    parityInt = 0;
            }

            this.device.setDataCharacteristics((byte) len, (byte) stopBitsInt, (byte) parityInt);
            short flowCtrlSetting = 0;
            switch (flowControl) {
                case 0:
                    flowCtrlSetting = 0;
                    break;
                case 1:
                    flowCtrlSetting = 256;
                    break;
                case 2:
                    flowCtrlSetting = 512;
                    break;
                case 3:
                    flowCtrlSetting = 1024;
                    break;
                default:
                    flowCtrlSetting = 0;
            }

            // The two byte arguments are the XON and XOFF characters that the library's
            // setFlowControl takes.
            this.device.setFlowControl(flowCtrlSetting, (byte) 11, (byte) 13);
            this.configured = true;
            Logger.info("usb", "Config done");
        }

    }


    /**
     * Renders the first length bytes as uppercase hex, two digits per byte, with no separators;
     * for example, {0x0A, 0xFF} gives "0AFF". A length larger than the array throws.
     */
    public static String toHexString(byte[] result, int length) {
        String ret = "";
        for (int i = 0; i < length; i++) {
            String tmp;
            // Masking with 0xFF stops negative bytes from sign-extending into eight hex digits.
            if ((tmp = Integer.toHexString(result[i] & 0xFF)).length() == 1) {
                tmp = new StringBuilder(String.valueOf('0')).append(tmp)
                        .toString();
            }
            tmp = tmp.toUpperCase();

            ret += tmp;

        }
        return ret;
    }

    /**
     * Logs the frame, then writes it in full. A null device returns silently, and a closed device
     * only logs an error. The latency timer is set to 16 before every write.
     */
    public final void write(byte[] writeBuffer) {
        StringBuilder s = (new StringBuilder("发送数据:")).append(toHexString(writeBuffer, writeBuffer.length));
        Logger.info("usb", s.toString());


        if (this.device == null) {
            return;
        }

        if (!this.device.isOpen()) {
            Logger.error("j2xx", "SendMessage: device not open");
        } else {
            this.device.setLatencyTimer((byte) 16);

            this.device.write(writeBuffer, writeBuffer.length);
        }

    }

    /**
     * Rebuilds the library's device list and returns its size, or -1 when it is empty. With no
     * manager it returns the cached count. Finding no devices also clears openedIndex, so the next
     * openDevice opens the port again.
     */
    public final int countDevices() {
        if (manager == null) {
            return this.deviceCount;
        } else {
            int createDeviceCount = manager.createDeviceInfoList(this.appContext);
            if (createDeviceCount > 0) {
                if (this.deviceCount != createDeviceCount) {
                    this.deviceCount = createDeviceCount;
                }
            } else {
                this.deviceCount = -1;
                this.openedIndex = -1;
            }

            return this.deviceCount;
        }
    }

    /**
     * Takes at most one frame from rxQueue per call. A leading 0xA0 or 0xB0 byte is dropped, and
     * the next byte is read as the length L. Once L+2 bytes are queued, they follow a fixed 0xA0
     * to form an L+3 byte frame. Example: queue A0 03 10 05 20 38 gives frame A0 03 10 05 20 38
     * with status byte 05. If the header was dropped but the rest is short, the next call starts
     * at the length byte.
     */
    final void parseFrames() {
        if (this.rxQueue.size() < 6) {
            return;
        }
        // A first byte that is not 0xA0 or 0xB0 is kept and taken as the length byte.
        int firstByte = ((Byte) this.rxQueue.peek()).byteValue() & 0xFF;

        boolean isHeader = firstByte==0xa0 | firstByte==0xb0;
        if(isHeader){
            rxQueue.poll();
        }
        firstByte= ((Byte)this.rxQueue.peek()).byteValue() & 0xFF;
        int len=firstByte+3;
        // number of queued bytes needed before the frame is read: L+2, exactly what the loop below
        // polls, so a frame split across reads waits for its last bytes
        int required = len - 1;
        if (this.rxQueue.size() >= required) {
            byte[] frame = new byte[len];
            // Whichever header arrived, the stored frame begins with 0xA0 (-96), the value that
            // USBProtocolBP.parseResponse checks for.
            frame[0] = -96;

            for(int i = 1; i < len; ++i) {
                Byte value;
                if((value = (Byte)rxQueue.poll()) != null) {
                    frame[i] = value;
                }
            }
            // usbStatus
            if(frame.length>3){
                int status=frame[3]&0xff;
                // skip frames whose status byte repeats the last one
                if(lastStatus!=status){
                    lastStatus=status;
                    // A fresh array is built each time, so a caller still holding the previous
                    // frame keeps its contents.
                    readBuffer=new byte[frame.length];
                    readLength=frame.length;
                    for(int i=0;i<frame.length;i++){
                        readBuffer[i]=frame[i];
                    }
                    Logger.info("usb","msgSubject.notifyObserverMsg(readBuffer)");
                    responseSubject.notifyBytes(readBuffer);
                }
            }


        }
    }
}
