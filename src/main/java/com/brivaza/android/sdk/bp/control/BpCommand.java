/*
 * Frames commands into packets (0xB0 header, length, a zero byte, sequence, payload, 8-bit
 * checksum) and writes them through a SocketRwThread. It then waits for the reply that the thread
 * leaves in its buffer and readCount. send makes up to three attempts and accepts either an ack,
 * which sets complete, or a response, which parseResponse checks and strips into message and
 * status. pollResponse and pollResponseOnce wait for replies without sending and count idle checks
 * into timedOut. The sequence counter is static and shared by all instances, and the remaining
 * helpers format bytes as hex or compare and reorder 16-byte blocks.
 */
package com.brivaza.android.sdk.bp.control;

import android.os.SystemClock;

import com.brivaza.android.sdk.bp.usb.USBDriver;

/**
 * 血压仪通讯协议.
 */
 public class BpCommand {
    private USBDriver usbHandler;
    /**
     * Every constructor resets this shared counter to 1, and each send or sendQuery adds 2, so it
     * stays odd.
     */
    private static int sequence;
    /**
     * The thread's buffer and readCount act as a mailbox: the reader fills them, and send and the
     * poll methods read them and reset readCount to 0.
     */
    public SocketRwThread socketThread;
    /**
     * Holds the payload of the last valid response, or null after a packet fails any check in
     * parseResponse.
     */
    public byte[] message = null;//最终解析结果
    public boolean complete = false;
    /**
     * Holds byte 3 of the last valid response, the position that carries the sequence number in
     * sent packets.
     */
    public byte status = 0;
    public int resultCode = 0;//解析结果
    public String lastMessage;

    public void setUsbHandler(USBDriver usbDriver) {
        usbHandler = usbDriver;
    }

    public BpCommand(SocketRwThread thread) {
        socketThread = thread;
        sequence = 1;//序号默认为 1
    }

    /**
     * 命令发送接口
     *
     * @param msgData 要发送的数据
     */
    public void send(byte[] msgData) {
        //取值数据总量
        int maxlen = msgData.length;
        // The loop test decrements first, so a value of 3 allows three attempts.
        int maxrecall = 3; //如果失败，允许重发次数
        //0当成功，1当失败
        int state = 1;

        // An empty payload sends nothing and leaves sequence unchanged; otherwise sequence grows
        // by 2 once per call, however many attempts ran.
        if (maxlen != 0) {
            while (maxrecall-- != 0 && state != 0) {
                // readCount is cleared before each write so data left from an earlier exchange is
                // not taken as this reply.
                socketThread.readCount = 0;
                //组包：包头、长度、序号、数据和校验和
                byte[] output = new byte[msgData.length + 5];
                // Example: payload {0x01, 0x02} with sequence 1 gives B0 04 00 01 01 02 04. The
                // length byte is the payload length plus 2, and the checksum is the 8-bit sum of
                // every byte from index 2 through the payload (0+1+1+2 = 4).
                output[0] = (byte) 0xb0;
                output[1] = (byte) (msgData.length + 2);
                output[2] = 0;
                output[3] = (byte) sequence;
                byte verifyCode = (byte) (output[2] + output[3]);
                for (int i = 0; i < msgData.length; i++) {
                    output[i + 4] = msgData[i];
                    verifyCode += output[i + 4];
                }
                output[msgData.length + 4] = verifyCode;

                //write out to port
                socketThread.write(output);
                //判断固定次数，不成功，放弃读取。
                int maxcount = 500;
                // 500 checks with 1 ms sleeps mean each attempt waits at least about half a second
                // before resending.
                while (maxcount-- > 0) {
                    //通过socket线程获取数据长度
                    resultCode = socketThread.readCount;
                    //看是是否为空，收到会重新赋值
                    if (resultCode == 0) {
                        SystemClock.sleep(1);
                        continue;//没有读到就重新读
                    } else if (!isAck(socketThread.buffer)) {
                        // consumed, as pollResponse does, so a later poll waits for new data
                        socketThread.readCount = 0;
                        //读到以后解析缓冲区
                        parseResponse(socketThread.buffer, resultCode);
                        //解析 成功
                        state = 0;
                        // state becomes 0 once any non-ack reply arrives, even if parseResponse
                        // rejected it and left message null.
                        break;
                    } else {
                        // An ack ends the attempt with complete set and no payload parsed.
                        complete = true;
                        resultCode = 0;
                        socketThread.readCount = 0;
                        //已成功
                        state = 0;
                        break;

                    }
                }
            }
            //发完后计算并自增序号值
            sequence += 2;
        }
    }

    public int idleCount = 0;
    public boolean timedOut = false;

    /**
     * Blocks until the reader delivers data, sleeping 50 ms on each empty check. After 50 empty
     * checks in a row (about 2.5 s) timedOut is set and the count restarts, but the loop keeps
     * waiting and returns only after reading data.
     */
    public void pollResponse() {
        while (true) {
            //通过socket线程获取数据长度
            int resultCode = socketThread.readCount;

            if (resultCode == 0) {
                //没有读到就重新读
                idleCount++;
                if (idleCount == 50) {
                    timedOut = true;
                    idleCount = 0;
                }

                SystemClock.sleep(50);
                continue;
            } else {
                idleCount = 0;
            }
            // readCount is reset before parsing so the next poll waits for new bytes.
            socketThread.readCount = 0;

            if (!isAck(socketThread.buffer)) {
                //解析缓冲区
                parseResponse(socketThread.buffer, resultCode);
                break;
            } else if (isAck(socketThread.buffer)) {
                complete = true;
                break;
            }
        }
    }

    /**
     * Makes one check per call and sleeps 50 ms when nothing has arrived, so the caller loops and
     * watches timedOut, complete and message.
     */
    public void pollResponseOnce() {
        int resultCode = socketThread.readCount;
        if (resultCode == 0) {
            //没有读到就重新读
            idleCount++;
            if (idleCount == 50) {
                timedOut = true;
                idleCount = 0;
            }
            SystemClock.sleep(50);
        } else {
            idleCount = 0;
            socketThread.readCount = 0;
            if (!isAck(socketThread.buffer)) {
                //解析缓冲区
                parseResponse(socketThread.buffer, resultCode);
            } else if (isAck(socketThread.buffer)) {
                complete = true;
            }
        }
    }


    /**
     * Example: the 6 bytes A0 03 00 05 07 0C pass every check (header A0, 3+3 = 6 bytes, checksum
     * 0+5+7 = 0x0C), so message becomes {07} and status becomes 5.
     */
    public void parseResponse(byte[] inBuffer,int resultCodes) {
        // Fewer than 5 bytes cannot hold the header, the length, two fixed bytes and the checksum.
        if (inBuffer == null || resultCodes < 5 || resultCodes > inBuffer.length) {
            message = null;
            return;
        }
        //1.解析命令码
        if (inBuffer[0] != (byte) 0xa0) {
            message = null;
            return;
        }

        //2. 校验包长度
        int len = inBuffer[1];
        int reallen = resultCodes;
        if (len + 3 != reallen) {
            message = null;
            return;
        }
        //3.数据有效，取有效数据到message
        message = new byte[resultCodes - 5];

        byte ck = 0;
        ck += (byte) (inBuffer[2] + inBuffer[3]);
        //4.将用于计算校验的和累计
        for (int i = 0; i < (resultCodes - 5); i++) {
            message[i] = inBuffer[i + 4];
            int value = message[i] & 0xFF;
            ck += (byte) value;
        }

        // On a checksum mismatch, status keeps its previous value.
        if (ck != inBuffer[reallen - 1]) {
            message = null;
        } else {
            status = inBuffer[3];
        }
    }

    /**
     * Unlike send, this takes the sequence byte from seq + 1, yet the shared counter still
     * advances by 2.
     */
    public void sendQuery(int seq) {
        byte[] output = new byte[6];
        output[0] = (byte) 0xb0;
        output[1] = (byte) 0x03;
        output[2] = (byte) 0xa0;
        output[3] = (byte) (seq + 1);
        output[4] = (byte) 0xa1;
        output[5] = (byte) (output[2] + output[3] + output[4]);
        //write out to port
        socketThread.write(output);
        sequence += 2;
    }


    /**
     * Only bytes 0, 2 and 4 of whatever the buffer holds are tested, without checking readCount or
     * the checksum, so the buffer needs at least 5 bytes.
     */
    public boolean isAck(byte[] inBuffer) {
        if (inBuffer[0] == (byte) 0xa0 && inBuffer[2] == (byte) 0xa0 && inBuffer[4] == (byte) 0xa1) {
            return true;
        } else {
            return false;
        }
    }

    //将接收缓冲区得到的数据转成16进制字符串
    public String toHexString(byte[] in, int len) {
        // Each byte becomes two uppercase hex digits; for example, {0x0A, 0xFF} gives "0AFF".
        String rawBytes = "";
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(in[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            rawBytes += hex.toUpperCase();
        }
        return rawBytes;
    }

    /**
     * Compares the first 16 bytes, so both arrays need at least 16.
     */
    public boolean blocksEqual(byte[] x, byte[] y, int len) {
        for (int i = 0; i < 16; i++)
            if (x[i] != y[i])
                return false;
        return true;
    }

    /**
     * Reverses the byte order inside each 4-byte group (00 01 02 03 becomes 03 02 01 00),
     * switching four 32-bit words between big- and little-endian layout; block needs 16 bytes.
     */
    public byte[] reverseBlocks(byte[] block) {
        byte[] output = new byte[16];

        output[0] = block[3];
        output[1] = block[2];
        output[2] = block[1];
        output[3] = block[0];

        output[4] = block[7];
        output[5] = block[6];
        output[6] = block[5];
        output[7] = block[4];

        output[8] = block[11];
        output[9] = block[10];
        output[10] = block[9];
        output[11] = block[8];

        output[12] = block[15];
        output[13] = block[14];
        output[14] = block[13];
        output[15] = block[12];

        return output;
    }
}
