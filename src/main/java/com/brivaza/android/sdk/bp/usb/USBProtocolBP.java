/*
 * Implements the BpCommand wire protocol over USBDriver. send wraps a command in a 0xB0 frame with
 * a sequence byte and an additive checksum, writes it and waits for a reply, trying up to three
 * times. Replies are taken from the driver's readBuffer and readLength by send, pollResponse or
 * pollResponseOnce, and isAck sorts them into acks or data. parseResponse validates data frames,
 * unpacks them into response and may answer through sendQuery. setUsbHandler must be called before
 * any send or poll.
 */
package com.brivaza.android.sdk.bp.usb;

import android.os.SystemClock;

import com.brivaza.android.sdk.bp.control.BpCommand;
import com.brivaza.android.sdk.bp.control.SocketRwThread;

public final class USBProtocolBP extends BpCommand {
    public String usbLastMessage;
    /**
     * Counts empty 50 ms polls; it is reset when data arrives and when it reaches 50.
     */
    public int usbIdleCount = 0;
    /**
     * Set after 50 consecutive empty polls; nothing in this class clears it.
     */
    public boolean usbTimedOut = false;
    /**
     * Payload of the last valid data frame, or null after a frame fails the header, length or
     * checksum check.
     */
    public byte[] response = null;
    /**
     * Status byte of the last frame that passed every parseResponse check.
     */
    public byte usbStatus = 0;
    /**
     * Length of the frame send is handling; it is reset to 0 before each wait and after an ack.
     */
    public int pendingLength = 0;
    /**
     * Set when an ack arrives; nothing in this class clears it.
     */
    boolean ackReceived = false;
    private USBDriver usbDriver;
    /**
     * Static, so all instances share one counter and each constructor resets it to 1.
     */
    private static int usbSequence;

    public USBProtocolBP(SocketRwThread socketRwThread) {
        super(socketRwThread);
        usbSequence = 1;
    }


    @Override
    public final void setUsbHandler(USBDriver usbDriver) {
        this.usbDriver = usbDriver;
    }

    /**
     * Does nothing for an empty command. Otherwise it builds B0, cmdLength+2, 00, seq, the command
     * bytes and a checksum equal to the byte sum after the length byte. Example: command {0x20} at
     * sequence 1 gives B0 03 00 01 20 21. Each attempt waits at least 500 ms. A reply of either
     * kind ends the retries; otherwise three attempts are made.
     */
    @Override
    public final void send(byte[] cmdData) {
        if (cmdData.length != 0) {
            int resendCount = 3;

            boolean resend = true;
            int waitCount;
            while (resendCount-- != 0 && resend) {
                // Clears any stale frame before the write, so the wait below sees only data that
                // arrives afterwards.
                this.usbDriver.readLength = 0;

                byte[] bs;
                (bs = new byte[cmdData.length + 5])[0] = -80; // includes header
                bs[1] = (byte) (cmdData.length + 2); // length excludes header
                bs[2] = 0;
                bs[3] = (byte) usbSequence;
                byte checksum = (byte) (bs[2] + bs[3]);

                for (waitCount = 0; waitCount < cmdData.length; ++waitCount) {
                    bs[waitCount + 4] = cmdData[waitCount];
                    checksum += bs[waitCount + 4];
                }

                bs[cmdData.length + 4] = checksum; // includes checksum
                this.usbDriver.write(bs);
                this.pendingLength = 0;
                // Polls once per millisecond. The first non-zero readLength ends the wait whether
                // it holds an ack or a reply, and either one stops further attempts. The frame is
                // consumed, as pollResponse does, so a later poll waits for new data.
                for (waitCount = 500; waitCount-- > 0; SystemClock.sleep(1L)) {
                    this.pendingLength = this.usbDriver.readLength;
                    if (this.pendingLength != 0) {
                        this.usbDriver.readLength = 0;

                        if (!isAck(this.usbDriver.readBuffer)) {
                            // parseResponse may call sendQuery, which advances the sequence too,
                            // so one attempt can move the sequence by four.
                            this.parseResponse(this.usbDriver.readBuffer, this.pendingLength);
                            resend = false;
                        } else {
                            this.ackReceived = true;
                            this.pendingLength = 0;
                            resend = false;
                        }
                        break;
                    }
                }

                // Advances by two per attempt, so a resend never repeats the sequence byte whose
                // reply USBDriver would drop as a duplicate; sendQuery also advances it by two. The
                // byte cast in the frame wraps values past 127.
                this.usbSequence += 2;
            }

        }
    }

    /**
     * Blocks until the driver reports data, checking every 50 ms. After 50 empty checks (about 2.5
     * s) usbTimedOut is set and the count restarts, but the wait continues.
     */
    @Override
    public final void pollResponse() {
        int length = 0;
        while((length = this.usbDriver.readLength) == 0) {
            ++this.usbIdleCount;
            if(this.usbIdleCount == 50) {
                this.usbTimedOut = true;
                this.usbIdleCount = 0;
            }

            SystemClock.sleep(50L);
        }

        this.usbIdleCount = 0;
        this.usbDriver.readLength = 0;
        // An ack sets ackReceived, and anything else is parsed. parseResponse sets response to
        // null when the frame fails its checks.
        if(!this.isAck(this.usbDriver.readBuffer)) {
            this.parseResponse(this.usbDriver.readBuffer, length);
        } else if(this.isAck(this.usbDriver.readBuffer)) {
            this.ackReceived = true;
        }
    }

    @Override
    public final void pollResponseOnce() {
        int length = 0;
        if((length = this.usbDriver.readLength) == 0) {
            ++this.usbIdleCount;
            if(this.usbIdleCount == 50) {
                this.usbTimedOut = true;
                this.usbIdleCount = 0;
            }

            SystemClock.sleep(50L);
        } else {
            this.usbIdleCount = 0;
            this.usbDriver.readLength = 0;
            if(!this.isAck(this.usbDriver.readBuffer)) {
                this.parseResponse(this.usbDriver.readBuffer, length);
            } else if(this.isAck(this.usbDriver.readBuffer)) {
                this.ackReceived = true;
            }

        }
    }

    @Override
    public final void parseResponse(byte[] msg, int length) {
        this.toHexString(msg, length);
        if(msg[0] != -96) {
            this.response = null;
        } else {
            byte declaredLength;
            // msg[1] is a signed byte, so a length byte of 0x80 or above reads as negative and
            // fails this check.
            if((declaredLength = msg[1]) + 3 != length) {
                this.response = null;
            } else {
                // Every frame whose byte 2 is not 0xF0 is answered with sendQuery before its
                // checksum is checked.
                if(msg[2] != -16) {
                    this.sendQuery(msg[3]);
                }

                // length-5 leaves out bytes 0 to 3 and the trailing checksum.
                this.response = new byte[length - 5];
                byte checksum = (byte)(msg[2] + msg[3]);

                for(int i = 0; i < length - 5; ++i) {
                    this.response[i] = msg[i + 4];
                    checksum = (byte)(checksum + (this.response[i] & 255));
                }

                if(checksum != msg[length - 1]) {
                    this.response = null;
                } else {
                    // usbStatus changes only when the checksum matches.
                    this.usbStatus = msg[3];
                }
            }
        }
    }

    @Override
    public final void sendQuery(int paramByte) {

        byte query[] = new byte[6];

        query[0] = -80;
        query[1] = 3;
        query[2] = -96;
        query[3] = (byte) (paramByte + 1);
        query[4] = -95;
        query[5] = (byte) (query[2] + query[3] + query[4]);
        usbDriver.write(query);

        usbSequence += 2;
    }


    @Override
    public final boolean isAck(byte[] responseAck) {

        return responseAck[0] == -96 && responseAck[2] == -96
                && responseAck[4] == -95;
    }

    @Override
    public final String toHexString(byte[] result, int length) {
        String ret = "";
        for (int i = 0; i < length; i++) {
            String tmp;
            if ((tmp = Integer.toHexString(result[i] & 0xFF)).length() == 1) {
                tmp = new StringBuilder(String.valueOf('0')).append(tmp)
                        .toString();
            }
            tmp = tmp.toUpperCase();

            ret += tmp;

        }

        return ret;

    }
    @Override
    public final boolean blocksEqual(byte[] bytes1, byte[] bytes2, int period){
        for (int i = 0; i < 16; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;

    }
    @Override
    public final byte[] reverseBlocks(byte[] buf){
        // reverse the byte order inside each of the four 4-byte blocks
        byte[] rev = new byte[16];
        // Example: bytes 00..0F become 03 02 01 00 07 06 05 04 0B 0A 09 08 0F 0E 0D 0C. buf must
        // hold at least 16 bytes.
        for (int i = 0; i < 4; i++) {
            rev[i] = buf[3 - i];
            rev[i + 4] = buf[7 - i];
            rev[i + 8] = buf[11 - i];
            rev[i + 12] = buf[15 - i];
        }
        return rev;


    }
}
