/*
 * Builds and exchanges framed commands with a BG5 device over the ConnectedThread taken from
 * BG5Control at construction. buildPacket expands a hex parameter string into a fixed 126-byte
 * packet with a CRC. sendCommand prefixes a payload with two header bytes and hands it to
 * sendFrame, which adds a length, a shared sequence byte and an additive checksum, writes the
 * frame and polls the thread's read buffer for a reply. The reply is left in the payload and
 * responseError fields, so calls on one instance must not overlap. Static helpers cut payloads out
 * of frames and reorder or compare 16-byte blocks.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.bg.comm.CrcCalculator;

public final class BG5Protocol
{
  /**
   * buildPacket copies entries 1, 2 and 3 into fixed packet ranges; entries must be upper-case hex
   * for hexToBytes.
   */
  public String[] commandTable = {
    "01", 
    "030168003C003C01F4025814015E3200A0", 
    "032000320046005A006E0082009600AA00B400E60104011801400168017C0190019A04C604A8048B04700456043E0428041D03E803E803E803B303A3039D039903981027383D4E6F", 
    "03", 
    "0001" };
  public ConnectedThread connectedThread;
  /**
   * Set only when a reply matches the error header; sendFrame resets it at the start of each call.
   */
  public boolean responseError = false;
  /**
   * Last byte count seen from connectedThread.bytesRead while polling.
   */
  public int receivedLength = 0;
  public byte[] packet;
  public byte[] payload = null;
  /**
   * Static, so every instance shares the sequence; it rises by 2 per sendFrame call and only its
   * low 8 bits are sent, e.g. 254 goes out as 0xFE and 256 as 0x00.
   */
  public static int sendCounter;
  
  public BG5Protocol(BG5Control control)
  {
    // The reference is read once, so a thread replaced in the control later is not picked up here.
    this.connectedThread = control.getmConnectedThread();
  }
  
  /**
   * Each pair of characters becomes one byte, high nibble first, e.g. "3C" gives 0x3C; an odd
   * trailing character is dropped. Lower-case input does not parse: a -1 nibble in the low
   * position makes the whole byte 0xFF.
   */
  private byte[] hexToBytes(String str)
  {
    byte[] bytes = new byte[str.length() / 2];
    char[] chars = str.toCharArray();
    for (int i = 0; i < bytes.length; i++)
    {
      int j = i * 2;
      bytes[i] = ((byte)(hexCharToNibble(chars[j]) << 4 | hexCharToNibble(chars[(j + 1)])));
    }
    return bytes;
  }
  
  private static byte hexCharToNibble(char hexChar)
  {
    return (byte)"0123456789ABCDEF".indexOf(hexChar);
  }
  
  /**
   * Widens the first 122 bytes to values 0..255 for the CRC, e.g. byte -94 becomes 162.
   */
  private static int[] toUnsignedArray(byte[] bytes, int count)
  {
    int[] values = new int[122];
    for (int i = 0; i < 122; i++)
    {
      values[i] = bytes[i];
      if (values[i] < 0)
        values[i] += 256;
    }
    return values;
  }
  
  /**
   * The hex must decode to at least 26 bytes, or indexing throws. Input bytes 0-5 are copied, 6-9
   * are rescaled into 16-bit big-endian words, 10-23 fill fixed slots between the table blocks,
   * and 24-25 are split into three bit fields.
   */
  public final byte[] buildPacket(String hex)
  {
    this.packet = new byte[126];
    byte[] input = hexToBytes(hex);
    this.packet[0] = input[0];
    this.packet[1] = input[1];
    this.packet[2] = input[2];
    this.packet[3] = input[3];
    this.packet[4] = input[4];
    this.packet[5] = input[5];
    this.packet[6] = 1;
    // Each byte is scaled by 0.1 * 1000 / 20, e.g. 0x3C (60) gives 300, stored as 0x01 0x2C; 255
    // gives at most 1275, so the high byte stays below 0x05.
    int i = (int)((input[6] & 0xFF) * 0.1D * 1000.0D / 20.0D);
    this.packet[7] = ((byte)((i & 0xFF00) >> 8));
    this.packet[8] = ((byte)(i & 0xFF));
    i = (int)((input[7] & 0xFF) * 0.1D * 1000.0D / 20.0D);
    this.packet[9] = ((byte)((i & 0xFF00) >> 8));
    this.packet[10] = ((byte)(i & 0xFF));
    i = (int)((input[8] & 0xFF) * 0.1D * 1000.0D / 20.0D);
    this.packet[11] = ((byte)((i & 0xFF00) >> 8));
    this.packet[12] = ((byte)(i & 0xFF));
    // Seventeen table bytes fill packet positions 13 to 29.
    byte[] table = hexToBytes(this.commandTable[1]);
    for (int j = 13; j < 30; j++)
      this.packet[j] = table[(j - 13)];
    i = (int)((input[9] & 0xFF) * 0.1D * 1000.0D / 20.0D);
    this.packet[30] = ((byte)((i & 0xFF00) >> 8));
    this.packet[31] = ((byte)(i & 0xFF));
    this.packet[32] = input[10];
    this.packet[33] = input[11];
    // The loop copies 72 bytes from this entry into positions 34 to 105.
    table = hexToBytes(this.commandTable[2]);
    int k = 34;
    for (int j = k; j < 106; j++)
      this.packet[j] = table[(j - k)];
    this.packet[106] = input[12];
    this.packet[107] = input[13];
    this.packet[108] = input[14];
    this.packet[109] = input[15];
    this.packet[110] = input[16];
    this.packet[111] = input[17];
    this.packet[112] = input[18];
    this.packet[113] = input[19];
    this.packet[114] = input[20];
    this.packet[115] = input[21];
    // Only the first decoded byte of entry 3 is used.
    this.packet[116] = hexToBytes(this.commandTable[3])[0];
    this.packet[117] = input[22];
    this.packet[118] = input[23];
    // The 16 bits of bytes 24-25 are split 7/4/5, e.g. 0xAB 0xCD gives 0x55, 0x0E and 0x0D.
    Integer upperBits = (input[24] & 0xFE) >> 1;
    Integer middleBits = (input[24] & 0x1) * 8 + ((input[25] & 0xE0) >> 5);
    Integer lowerBits = input[25] & 0x1F;
    this.packet[119] = upperBits.byteValue();
    this.packet[120] = middleBits.byteValue();
    this.packet[121] = lowerBits.byteValue();
    // The CRC covers positions 0-121 and is stored big-endian in 122-123, followed by two fixed
    // trailer bytes.
    CrcCalculator crcc = new CrcCalculator(toUnsignedArray(this.packet, 122));
    int crc = crcc.calculate();
    this.packet[122] = ((byte)((crc & 0xff00) >> 8));
    this.packet[123] = ((byte)(crc & 0xff));
    this.packet[124] = 0;
    this.packet[125] = 1;
    return this.packet;
  }
  
  public final boolean sendCommand(byte[] payload)
  {
    // Two fixed bytes go ahead of the payload before sendFrame adds its own framing, so a 3-byte
    // payload becomes a 5-byte command.
    byte[] frame = new byte[payload.length + 2];
    frame[0] = -94;
    frame[1] = 37;
    for (int i = 2; i < payload.length + 2; i++)
      frame[i] = payload[(i - 2)];
    sendFrame(frame);
    // Waits a fixed 100 ms after sendFrame returns before inspecting the reply.
    SystemClock.sleep(100L);
    // Only a valid reply to this command counts: silence or an error reply leaves payload null.
    if (this.payload != null)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Makes up to three attempts, but retries only when 500 one-millisecond polls see no bytes at
   * all; any reply, valid or not, ends the loop.
   */
  public final void sendFrame(byte[] command)
  {
    int attemptsLeft = 3;
    // A silent device leaves payload null, not the last reply, and only an error reply to this
    // command sets responseError.
    this.payload = null;
    this.responseError = false;
    // An empty command sends nothing and leaves sendCounter unchanged.
    if (command.length != 0)
    {
      boolean retry = true;
      while (attemptsLeft-- != 0 && retry)
      {
        // Layout: marker, command length plus 2, zero, sequence byte, command, then the low 8 bits
        // of the sum from byte 2 on. For example, command {0x01} with counter 4 gives length 3 and
        // checksum 0+4+1 = 5.
        byte[] frame = new byte[command.length + 5];
        frame[0] = -80;
        frame[1] = ((byte)(command.length + 2));
        frame[2] = 0;
        frame[3] = ((byte)sendCounter);
        int checksum = frame[2] + frame[3];
        for (int k = 0; k < command.length; k++)
        {
          frame[(k + 4)] = command[k];
          checksum += frame[(k + 4)];
        }
        frame[(command.length + 4)] = ((byte)checksum);
        // Clearing the count before writing keeps a count left over from an earlier read from
        // being taken as this reply.
        this.connectedThread.bytesRead = 0;
        this.connectedThread.write(frame);
        this.receivedLength = 0;
        int polls = 500;
        while (polls-- > 0)
        {
          this.receivedLength = this.connectedThread.bytesRead;
          if (this.receivedLength == 0)
          {
            SystemClock.sleep(1L);
          }
          else
          {
            byte[] header = this.connectedThread.readBuffer;
            // An error reply is recognised by marker bytes at offsets 0, 2 and 4; it stops retries
            // and leaves payload null.
            if ((header[0] == -96) && (header[2] == -96) && (header[4] == -94))
            {
              this.responseError = true;
              retry = false;
              this.receivedLength = 0;
              break;
            }
            byte[] response = this.connectedThread.readBuffer;
            int receivedLength = this.receivedLength;
            if (response[0] != -96)
            {
              this.payload = null;
            }
            else if (((response[1] & 0xFF) + 3) != receivedLength || receivedLength < 5 || receivedLength > response.length)
            {
              this.payload = null;
            }
            else
            {
              this.payload = new byte[receivedLength - 5];
              // The 8-bit sum of bytes 2 up to the second-last must equal the final byte.
              byte sum = (byte)(response[2] + response[3]);
              for (int k = 0; k < receivedLength - 5; k++)
              {
                this.payload[k] = response[(k + 4)];
                sum += (this.payload[k] & 0xFF);
              }
              if (sum != response[(receivedLength - 1)])
                this.payload = null;
            }
            retry = false;
            break;
          }
        }
      }
      // The counter advances once per call, not per attempt, so retries resend the same sequence
      // byte.
      sendCounter += 2;
    }
  }
  
  /**
   * Byte 1 gives the length; bytes 4 through length+1 are returned, e.g. frame[1]=5 yields offsets
   * 4-6. A length below 2 or past the array end returns null.
   */
  public static byte[] extractPayload(byte[] frame)
  {
    int length = frame[1] & 0xFF;
    if (length < 2 || length + 2 > frame.length)
      return null;
    byte[] result = new byte[length - 2];
    for (int i = 4; i < length + 2; i++)
      result[(i - 4)] = frame[i];
    return result;
  }
  
  /**
   * Reverses the byte order inside each 4-byte group of the first 16 bytes, e.g. 00 01 02 03
   * becomes 03 02 01 00; the input needs at least 16 bytes.
   */
  public static byte[] reverseBlocks(byte[] bytes)
  {
    byte[] result = new byte[16];
    for (int i = 0; i < 4; i++)
    {
      result[i] = bytes[(3 - i)];
      result[(i + 4)] = bytes[(7 - i)];
      result[(i + 8)] = bytes[(11 - i)];
      result[(i + 12)] = bytes[(15 - i)];
    }
    return result;
  }
  
  /**
   * Compares the first 16 bytes of both arrays; an array shorter than that throws.
   */
  public static boolean isSameBlock(byte[] first, byte[] second, int length)
  {
    for (int i = 0; i < 16; i++)
      if (first[i] != second[i])
        return false;
    return true;
  }
  
  /**
   * Writes the fixed bytes directly, without sendFrame's framing, counter or wait for a reply.
   */
  public final void sendHandshake()
  {
    byte[] bytes = hexToBytes("0D0A2B495353435F525F4545503A3031386130360D0A");
    this.connectedThread.write(bytes);
  }
}
