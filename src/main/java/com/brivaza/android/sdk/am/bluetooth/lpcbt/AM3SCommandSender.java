/*
 * Builds short command frames for a Bluetooth device and hands them to an LPCBTCommAnalyser to
 * send; the methods that assemble frames themselves put SESSION first and a command byte second.
 * Replies come into handleResponse, which has the analyser parse them, acknowledges most accepted
 * frames with a control byte, and then either reports to AM3SControl or starts a worker thread.
 * Multi-packet activity, sleep, stage and packet-data transfers build up in fields across calls.
 * The flags isReadActivity, isSleep, isStage, identifying and isPacket and the shared countdown
 * currentIndex steer which branch a frame takes.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.ble.manager.LPCBTCommAnalyser;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits from BaseCommand the frame builders, the byte helpers and the buffers that the
 * identification branch fills and transforms.
 */
public final class AM3SCommandSender extends BaseCommand
{
  /**
   * Every send, sendLong, sendControl and parseResponse call in this class goes through this
   * analyser, which is given this instance at construction.
   */
  private LPCBTCommAnalyser sender;
  AM3SControl control;
  /**
   * Holds the index bytes of identification packets in arrival order; resetStatus clears it when a
   * new 51-indexed packet starts the sequence.
   */
  private List arrayList = new ArrayList();
  /**
   * Starts null, so resetStatus must run before the first spliceData; identification and
   * packet-data transfers both reset it on their first packet and then grow it.
   */
  byte[] buffer;
  /**
   * service and device are used only to look up the firmware version string in confuseUserInfo.
   */
  private LPCBTService service;
  private BluetoothDevice device;
  // XXTEA key for device identification (placeholder)
  private static byte[] KEY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Also passed with every control acknowledgement in sendAck, so replies and commands share this
   * session byte.
   */
  private static byte SESSION = -86;
  /**
   * Each accumulator persists between handleResponse calls until its end frame hands it to control
   * or the next start frame flushes it.
   */
  private byte[] activityData;
  private byte[] sleepData;
  private byte[] stageData;
  // true while the identification handshake is running
  private boolean identifying = false;
  private boolean isReadActivity = false;
  private boolean isSleep = false;
  boolean isStage = false;
  /**
   * The index expected on the next packet of whichever multi-packet transfer is open; it counts
   * down by one per accepted packet and is shared by the activity, sleep and stage transfers.
   */
  private int currentIndex;
  byte[] responseData;
  private boolean isPacket = false;

  /**
   * Leaves sender, control, service and device unset, so the sending and parsing methods need the
   * three-argument constructor.
   */
  public AM3SCommandSender()
  {
  }

  public AM3SCommandSender(LPCBTService paramLPCBTService, BluetoothDevice paramBluetoothDevice, AM3SControl paramAM3SControl)
  {
    this.sender = new LPCBTCommAnalyser(paramLPCBTService, paramBluetoothDevice, this);
    this.control = paramAM3SControl;
    this.service = paramLPCBTService;
    this.device = paramBluetoothDevice;
  }

  /**
   * The argument is not read; this empties the index list and replaces buffer with a zero-length
   * array so spliceData can append to it.
   */
  private void resetStatus(int paramInt)
  {
    this.arrayList.clear();
    this.buffer = new byte[0];
  }

  /**
   * Returns a new array and leaves buffer unchanged; callers assign the result back. For example,
   * a 12-byte buffer plus a 13-byte chunk gives 25 bytes.
   */
  private byte[] spliceData(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = new byte[this.buffer.length + paramArrayOfByte.length];
    for (int i = 0; i < this.buffer.length; i++)
      arrayOfByte[i] = this.buffer[i];
    for (int i = 0; i < paramArrayOfByte.length; i++)
      arrayOfByte[(this.buffer.length + i)] = paramArrayOfByte[i];
    return arrayOfByte;
  }

  // drops the trailing 4 bytes
  static byte[] subF(byte[] paramArrayOfByte)
  {
    // Math.max keeps short input from giving a negative size; a 10-byte input gives its first 6
    // bytes, and a 3-byte input gives an empty array.
    byte[] arrayOfByte = new byte[Math.max(0, paramArrayOfByte.length - 4)];
    for (int i = 0; ; i++)
    {
      if (i >= arrayOfByte.length)
        return arrayOfByte;
      arrayOfByte[i] = paramArrayOfByte[i];
    }
  }

  /**
   * Frame is SESSION, -6, then the bytes from generateKey, so a 16-byte key gives an 18-byte
   * frame.
   */
  public final void ACK()
  {
    byte[] arrayOfByte1 = super.generateKey();
    byte[] arrayOfByte2 = new byte[2 + arrayOfByte1.length];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -6;
    for (int i = 2; ; i++)
    {
      if (i >= arrayOfByte2.length)
      {
        this.sender.send(arrayOfByte2);
        return;
      }
      arrayOfByte2[i] = arrayOfByte1[(i - 2)];
    }
  }

  /**
   * Wraps caller bytes after SESSION and -4; an empty argument still sends the two-byte header.
   */
  public final void sendIdentifyData(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = new byte[2 + paramArrayOfByte.length];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -4;
    for (int i = 2; ; i++)
    {
      if (i >= arrayOfByte.length)
      {
        this.sender.send(arrayOfByte);
        return;
      }
      arrayOfByte[i] = paramArrayOfByte[(i - 2)];
    }
  }

  /**
   * The four bytes from intToBytes4 fill positions 2 to 5 of the six-byte frame.
   */
  public final void confirmFactoryReset(int paramInt)
  {
    byte[] arrayOfByte1 = intToBytes4(paramInt);
    byte[] arrayOfByte2 = new byte[6];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -95;
    for (int i = 0; ; i++)
    {
      if (i >= arrayOfByte1.length)
      {
        this.sender.send(arrayOfByte2);
        return;
      }
      arrayOfByte2[(i + 2)] = arrayOfByte1[i];
    }
  }

  /**
   * Each argument keeps only its low eight bits, so 300 is sent as 44; positions 2 to 8 take the
   * seven values in order.
   */
  public final void confirmUserInfo(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    byte b1 = (byte)(paramInt1 & 0xFF);
    byte b2 = (byte)(paramInt2 & 0xFF);
    byte b3 = (byte)(paramInt3 & 0xFF);
    byte b4 = (byte)(paramInt4 & 0xFF);
    byte b5 = (byte)(paramInt5 & 0xFF);
    byte b6 = (byte)(paramInt6 & 0xFF);
    byte b7 = (byte)(paramInt7 & 0xFF);
    byte[] arrayOfByte1 = new byte[4];
    byte[] arrayOfByte2 = new byte[13];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -92;
    arrayOfByte2[2] = b1;
    arrayOfByte2[3] = b2;
    arrayOfByte2[4] = b3;
    arrayOfByte2[5] = b4;
    arrayOfByte2[6] = b5;
    arrayOfByte2[7] = b6;
    arrayOfByte2[8] = b7;
    // Positions 9 to 12 are copied from the freshly allocated four-byte array, so they go out as
    // zeros.
    for (int i = 0; ; i++)
    {
      if (i >= arrayOfByte1.length)
      {
        this.sender.send(arrayOfByte2);
        return;
      }
      arrayOfByte2[(i + 9)] = arrayOfByte1[i];
    }
  }

  public final void confirmUserInfoSetup()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -94;
    this.sender.send(arrayOfByte);
  }

  public final void confuseUserId(int paramInt)
  {
    byte[] arrayOfByte1 = intToBytes4(paramInt);
    byte[] arrayOfByte2 = new byte[6];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -93;
    for (int i = 0; ; i++)
    {
      if (i >= arrayOfByte1.length)
      {
        this.sender.send(arrayOfByte2);
        return;
      }
      arrayOfByte2[(i + 2)] = arrayOfByte1[i];
    }
  }

  /**
   * The frame length depends on the device's firmware version, so a device must be connected and
   * its version known to service before calling.
   */
  public final void confuseUserInfo(int paramInt1, int paramInt2, float paramFloat1, int paramInt3, float paramFloat2, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    byte b1 = (byte)paramInt1;
    byte b2 = (byte)paramInt2;
    // i is the integer part of paramFloat2 and j its first decimal digit: 72.5 gives i = 72 and j
    // = (int)725.0 % 10 = 5. The string round trip returns the same float.
    int i = (int)Float.parseFloat(new StringBuilder(String.valueOf(paramFloat2)).toString());
    int j = (int)(Float.parseFloat(new StringBuilder(String.valueOf(paramFloat2)).toString()) * 10.0F) % 10;
    // paramFloat1 is truncated to its integer part; values above 127 wrap when cast to a byte but
    // keep their low eight bits.
    int k = (int)Float.parseFloat(new StringBuilder(String.valueOf(paramFloat1)).toString());
    byte b3 = (byte)paramInt3;
    byte b4 = (byte)paramInt4;
    byte[] arrayOfByte1;
    // Integer.parseInt throws NumberFormatException if the version string is not a plain integer.
    // From 110 up, the last three values take four bytes each (21-byte frame); below that, two
    // bytes each (15-byte frame).
    if (Integer.parseInt(this.service.getFirmVersion(this.device.getAddress())) >= 110)
    {
      byte[] arrayOfByte4 = intToBytes4(paramInt5);
      byte[] arrayOfByte5 = intToBytes4(paramInt6);
      byte[] arrayOfByte6 = intToBytes4(paramInt7);
      arrayOfByte1 = new byte[21];
      arrayOfByte1[9] = arrayOfByte4[0];
      arrayOfByte1[10] = arrayOfByte4[1];
      arrayOfByte1[11] = arrayOfByte4[2];
      arrayOfByte1[12] = arrayOfByte4[3];
      arrayOfByte1[13] = arrayOfByte5[0];
      arrayOfByte1[14] = arrayOfByte5[1];
      arrayOfByte1[15] = arrayOfByte5[2];
      arrayOfByte1[16] = arrayOfByte5[3];
      arrayOfByte1[17] = arrayOfByte6[0];
      arrayOfByte1[18] = arrayOfByte6[1];
      arrayOfByte1[19] = arrayOfByte6[2];
      arrayOfByte1[20] = arrayOfByte6[3];
    }
    else
    {
      byte[] arrayOfByte7 = intToBytes2(paramInt5);
      byte[] arrayOfByte8 = intToBytes2(paramInt6);
      byte[] arrayOfByte9 = intToBytes2(paramInt7);
      arrayOfByte1 = new byte[15];
      arrayOfByte1[9] = arrayOfByte7[0];
      arrayOfByte1[10] = arrayOfByte7[1];
      arrayOfByte1[11] = arrayOfByte8[0];
      arrayOfByte1[12] = arrayOfByte8[1];
      arrayOfByte1[13] = arrayOfByte9[0];
      arrayOfByte1[14] = arrayOfByte9[1];
    }
    // Shared header: bytes 4, 6 and 7 carry paramFloat1's integer part, then paramFloat2's decimal
    // digit and integer part, in that order.
    arrayOfByte1[0] = SESSION;
    arrayOfByte1[1] = -91;
    arrayOfByte1[2] = b1;
    arrayOfByte1[3] = b2;
    arrayOfByte1[4] = ((byte)k);
    arrayOfByte1[5] = b3;
    arrayOfByte1[6] = ((byte)j);
    arrayOfByte1[7] = ((byte)i);
    arrayOfByte1[8] = b4;
    this.sender.send(arrayOfByte1);
  }

  public final void queryUserInfo()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -74;
    this.sender.send(arrayOfByte);
  }

  /**
   * Only the first six ints are sent, each cast to a byte; an array shorter than six throws
   * ArrayIndexOutOfBoundsException before anything is sent.
   */
  public final void sendRandomNumber(int[] paramArrayOfInt)
  {
    byte[] arrayOfByte = new byte[8];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = 9;
    for (int i = 0; i < 6; i++)
      arrayOfByte[(i + 2)] = ((byte)paramArrayOfInt[i]);
    this.sender.send(arrayOfByte);
  }

  public final void getAlarmAll()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -90;
    this.sender.send(arrayOfByte);
  }

  public final void getAlarmById(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -89;
    arrayOfByte[2] = ((byte)(paramInt & 0xFF));
    this.sender.send(arrayOfByte);
  }

  /**
   * The hour, minute and slot style values are masked to eight bits; the frame is SESSION, -88,
   * three values, repeat flag, weekday mask and the paramBoolean2 flag.
   */
  public final void setAlarm(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, int[] paramArrayOfInt, boolean paramBoolean2)
  {
    byte b1 = (byte)(paramInt1 & 0xFF);
    byte b2 = (byte)(paramInt2 & 0xFF);
    byte b3 = (byte)(paramInt3 & 0xFF);
    // The repeat flag: 1, forced to 0 when paramBoolean1 is false.
    byte i = 1;
    if (!paramBoolean1)
      i = 0;
    // A day array of any length other than seven returns silently, and nothing is sent.
    if (paramArrayOfInt.length != 7)
      return;
    // Entries weigh 128 down to 2, leaving bit 0 clear; [1,0,1,0,1,0,0] gives 128+32+8 = 168,
    // stored as byte -88. Entries are expected to be 0 or 1, since larger values add into
    // neighbouring bits.
    byte b4 = (byte)(paramArrayOfInt[0] * 128 + paramArrayOfInt[1] * 64 + paramArrayOfInt[2] * 32 + paramArrayOfInt[3] * 16 + paramArrayOfInt[4] * 8 + paramArrayOfInt[5] * 4 + paramArrayOfInt[6] * 2);
    byte j;
    if (paramBoolean2)
      j = 1;
    else
      j = 0;
    byte[] arrayOfByte = new byte[8];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -88;
    arrayOfByte[2] = b1;
    arrayOfByte[3] = b2;
    arrayOfByte[4] = b3;
    arrayOfByte[5] = i;
    arrayOfByte[6] = b4;
    arrayOfByte[7] = j;
    this.sender.send(arrayOfByte);
  }

  public final void alarmDeleteById(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -87;
    arrayOfByte[2] = ((byte)(paramInt & 0xFF));
    this.sender.send(arrayOfByte);
  }

  /**
   * The no-argument form sends -77, whose reply handleResponse passes to getRemindInfo; the
   * three-argument form below sends -86.
   */
  public final void confuseRemind()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -77;
    this.sender.send(arrayOfByte);
  }

  public final void confuseRemind(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    byte[] arrayOfByte = new byte[5];
    arrayOfByte[0] = SESSION;
    // This command byte has the same value as SESSION; a reply with b2 == -86 is routed to
    // setRemindOK.
    arrayOfByte[1] = -86;
    arrayOfByte[2] = ((byte)paramInt1);
    arrayOfByte[3] = ((byte)paramInt2);
    if (paramBoolean)
      arrayOfByte[4] = 1;
    else
      arrayOfByte[4] = 0;
    this.sender.send(arrayOfByte);
  }

  public final void confirmUpdateTime()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = 1;
    this.sender.send(arrayOfByte);
  }

  public final void setHourMode(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = 2;
    arrayOfByte[2] = ((byte)paramInt);
    this.sender.send(arrayOfByte);
  }

  public final void sendCommandAC()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -84;
    this.sender.send(arrayOfByte);
  }

  public final void syncActivityData()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -85;
    this.sender.send(arrayOfByte);
  }

  /**
   * Sends the same two bytes as syncActivityData.
   */
  public final void syncActivityDataAgain()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -85;
    this.sender.send(arrayOfByte);
  }

  public final void confirmActivityDataEnd()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -82;
    this.sender.send(arrayOfByte);
  }

  public final void sendCommandB0()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -80;
    this.sender.send(arrayOfByte);
  }

  public final void confirmSleepSesion0()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -81;
    this.sender.send(arrayOfByte);
  }

  /**
   * Sends the same frame as confirmSleepSesion0.
   */
  public final void confirmSleepSesion1()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -81;
    this.sender.send(arrayOfByte);
  }

  public final void confirmSleepSesion2()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -78;
    this.sender.send(arrayOfByte);
  }

  /**
   * Generic two-byte frame for any command byte not covered by a dedicated method.
   */
  public final void sendCommand(byte paramByte)
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = paramByte;
    this.sender.send(arrayOfByte);
  }

  public final void confirmFactoryResult()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -76;
    this.sender.send(arrayOfByte);
  }

  /**
   * The argument is not used; the third byte is always 2.
   */
  public final void confirmGetUserInfo(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -75;
    arrayOfByte[2] = 2;
    this.sender.send(arrayOfByte);
  }

  public final void confirmRealTimeData()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -65;
    this.sender.send(arrayOfByte);
  }

  public final void confirmSetUserInfo(int paramInt)
  {
    byte[] arrayOfByte1 = intToBytes2(paramInt);
    byte[] arrayOfByte2 = new byte[4];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -73;
    arrayOfByte2[2] = arrayOfByte1[0];
    arrayOfByte2[3] = arrayOfByte1[1];
    this.sender.send(arrayOfByte2);
  }

  public final void confirmGetRandomData()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = 10;
    this.sender.send(arrayOfByte);
  }

  /**
   * Every acknowledgement goes out as a control byte plus SESSION, through sendControl rather than
   * send.
   */
  private void sendAck(byte paramByte)
  {
    this.sender.sendControl(paramByte, SESSION);
  }

  /**
   * These three helpers return the concatenation and leave the field to be reassigned by the
   * caller in handleResponse.
   */
  private byte[] spliceActivityData(byte[] paramArrayOfByte)
  {
    return concat(this.activityData, paramArrayOfByte);
  }

  private byte[] spliceStageData(byte[] paramArrayOfByte)
  {
    return concat(this.stageData, paramArrayOfByte);
  }

  private byte[] spliceSleepData(byte[] paramArrayOfByte)
  {
    return concat(this.sleepData, paramArrayOfByte);
  }

  // b1 is the packet index byte, b2 the command byte of the response
  @Override
  public final void handleResponse(byte[] paramArrayOfByte)
  {
    // Branches are tested in order, and most single-frame ones require that no activity, sleep or
    // identification transfer is open. Single acknowledgements use -96, while packets of
    // multi-packet transfers are acknowledged with 160 plus the low nibble of their index.
    this.responseData = null;
    this.responseData = this.sender.parseResponse(paramArrayOfByte);
    // A frame the analyser rejects or reduces to nothing is dropped without acknowledgement.
    if ((this.responseData == null) || (this.responseData.length == 0))
      return;
    byte b1 = this.responseData[0];
    byte b2 = 0;
    // A one-byte frame leaves b2 at 0, so it can match only the index-driven branches.
    if (this.responseData.length != 1)
      b2 = this.responseData[1];
    // The length guard protects the read of index 2. This branch and the next two do not return,
    // so later branches still see the frame.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == 1 & this.responseData.length > 2)
    {
      sendAck((byte)-96);
      this.control.gethour(0xFF & this.responseData[2]);
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == 2)
    {
      sendAck((byte)-96);
      this.control.setHourOK();
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == 9)
    {
      sendAck((byte)-96);
      this.control.sendRandomOK();
    }
    // Byte 2 equal to 1 reports success; any other value reports failure.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -95 & this.responseData.length == 3)
    {
      sendAck((byte)-96);
      if (this.responseData[2] == 1)
      {
        this.control.factoryOK(true);
        return;
      }
      this.control.factoryOK(false);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -94 & this.responseData.length == 6)
    {
      sendAck((byte)-96);
      // Four bytes combine big-endian: 00 00 01 02 gives 256 + 2 = 258.
      int i3 = (0xFF & this.responseData[2]) * 256 * 256 * 256
          + (0xFF & this.responseData[3]) * 256 * 256
          + (0xFF & this.responseData[4]) * 256
          + (0xFF & this.responseData[5]);
      this.control.getUserId_AM3S(i3);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -93 & this.responseData.length == 2)
    {
      sendAck((byte)-96);
      this.control.setUserOK();
      return;
    }
    // Both of these replies are only acknowledged; nothing reaches control.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -92 & this.responseData.length == 8)
    {
      sendAck((byte)-96);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -91 & this.responseData.length == 2)
    {
      sendAck((byte)-96);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -90)
    {
      sendAck((byte)-96);
      this.control.getAlarmNumber(this.responseData);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -89)
    {
      sendAck((byte)-96);
      this.control.getAlarmInfo(this.responseData);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -88)
    {
      sendAck((byte)-96);
      this.control.setAlarmOK();
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -87)
    {
      sendAck((byte)-96);
      this.control.deleteAlarmOK();
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -77)
    {
      sendAck((byte)-96);
      this.control.getRemindInfo(this.responseData);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -86)
    {
      sendAck((byte)-96);
      this.control.setRemindOK();
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -75)
    {
      sendAck((byte)-96);
      this.control.setFlyModeOK();
      return;
    }
    // activity data transfer
    if (!this.isSleep & b2 == -85 & b1 == 0)
    {
      // Starting a new activity transfer first flushes any data left from an unfinished earlier
      // one to control, so it is not mixed into the new session.
      sendAck((byte)-96);
      this.isReadActivity = true;
      new ActivityDataStartThread(this).start();
      if ((this.activityData != null) && (this.activityData.length != 0))
      {
        this.control.getActivityDatas(this.activityData);
        this.activityData = null;
      }
      // The start frame's payload, minus the header handled by stripHeader and its last four
      // bytes, seeds the accumulator.
      this.activityData = subF(stripHeader(this.responseData));
      this.control.isSyncActivityDatas = true;
      return;
    }
    // Unlike the start branch, the end branch has no flag check; it delivers what has been
    // gathered, closes the transfer and resets the countdown.
    if (b2 == -82 & b1 == 0)
    {
      sendAck((byte)-96);
      if ((this.activityData != null) && (this.activityData.length != 0))
      {
        this.control.getActivityDatas(this.activityData);
        this.activityData = null;
      }
      new ActivityDataEndThread(this).start();
      this.isReadActivity = false;
      this.currentIndex = 0;
      return;
    }
    // A block opener must have equal high and low nibbles: 0x33 (51) passes and 0x32 does not, and
    // negative bytes never pass because the right shift keeps the sign.
    if (this.isReadActivity & !this.isSleep && b2 == -83 && (b1 & 0xF) == b1 >> 4 && b1 >> 4 == (b1 & 0xF))
    {
      this.currentIndex = b1;
      // Index 51 is acknowledged as 160+3 = 163, sent as byte -93, and currentIndex then becomes
      // 50.
      sendAck((byte)(160 + (this.currentIndex & 0xF)));
      this.activityData = spliceActivityData(stripHeader(this.responseData));
      if (b1 == 0)
        new ActivityFirstPacketThread(this).start();
      this.currentIndex--;
      return;
    }
    // Continuation packets must carry exactly currentIndex: after 51 the chain expects 50, 49,
    // then 48, acknowledged as 162, 161 and 160. Reaching a low nibble of 0 starts the next-packet
    // thread.
    if (this.isReadActivity && b1 == this.currentIndex)
    {
      int i = this.currentIndex & 0xF;
      sendAck((byte)(160 + i));
      this.activityData = spliceActivityData(stripFirstByte(this.responseData));
      if (i == 0)
        new ActivityNextPacketThread(this).start();
      this.currentIndex--;
      return;
    }
    // Frames whose index is above the countdown are dropped without acknowledgement.
    if (this.isReadActivity && b1 > this.currentIndex)
      return;
    // sleep data transfer
    if (!this.isReadActivity && b2 == -81 && b1 == 0)
    {
      // This mirrors the activity start: a leftover sleep buffer is flushed first, then the new
      // start frame seeds it.
      sendAck((byte)-96);
      this.isSleep = true;
      new SleepDataStartThread(this).start();
      if ((this.sleepData != null) && (this.sleepData.length != 0))
      {
        this.control.getSleepDatas(this.sleepData);
        this.sleepData = null;
      }
      this.sleepData = subF(stripHeader(this.responseData));
      return;
    }
    if (this.isSleep && b2 == -78 && b1 == 0)
    {
      sendAck((byte)-96);
      if ((this.sleepData != null) && (this.sleepData.length != 0))
      {
        this.control.getSleepDatas(this.sleepData);
        this.sleepData = null;
      }
      new SleepDataEndThread(this).start();
      this.isSleep = false;
      this.currentIndex = 0;
      return;
    }
    // Unlike the activity opener, a sleep block opener needs only b2 == -79, with no nibble check
    // on the index.
    if (this.isSleep & !this.isReadActivity & b2 == -79)
    {
      this.currentIndex = b1;
      sendAck((byte)(160 + (this.currentIndex & 0xF)));
      this.sleepData = spliceSleepData(stripHeader(this.responseData));
      if (b1 == 0)
        new SleepFirstPacketThread(this).start();
      this.currentIndex--;
      return;
    }
    // Continuations follow the same countdown and acknowledgement rule as the activity ones.
    if (this.isSleep && b1 == this.currentIndex)
    {
      int i = this.currentIndex & 0xF;
      sendAck((byte)(160 + i));
      this.sleepData = spliceSleepData(stripFirstByte(this.responseData));
      if (i == 0)
        new SleepNextPacketThread(this).start();
      this.currentIndex--;
      return;
    }
    if (this.isSleep && b1 > this.currentIndex)
      return;
    // This branch does not return, so a -76 reply is also tested against the remaining branches.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -76 & this.responseData.length == 4)
    {
      sendAck((byte)-96);
      new CommandB4ResponseThread(this).start();
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -74)
    {
      sendAck((byte)-96);
      this.control.getUserInfo(this.responseData);
      return;
    }
    // stage report transfer
    if (!this.isReadActivity & !this.isSleep & b2 == 11)
    {
      // It acknowledges and starts the notice thread without returning.
      sendAck((byte)-96);
      new StageReportNoticeThread(this).start();
    }
    // The first stage packet sets isStage, so later stage packets are accepted only through the
    // index-matching branch below.
    if (!this.isStage & b2 == 12)
    {
      this.currentIndex = b1;
      sendAck((byte)(160 + (this.currentIndex & 0xF)));
      this.stageData = spliceStageData(stripHeader(this.responseData));
      this.isStage = true;
      if (b1 == 0)
        new StageFirstPacketThread(this).start();
      this.currentIndex--;
      return;
    }
    // This branch uses the non-short-circuit &, so both sides are evaluated; a mismatched index
    // falls through to the checks that follow.
    if (this.isStage & b1 == this.currentIndex)
    {
      int i = this.currentIndex & 0xF;
      sendAck((byte)(160 + i));
      this.stageData = spliceStageData(stripFirstByte(this.responseData));
      if (i == 0)
        new StageNextPacketThread(this).start();
      this.currentIndex--;
      return;
    }
    // The end frame hands the gathered stage data to control and clears it, whatever transfer
    // flags are set.
    if (b2 == 13)
    {
      sendAck((byte)-96);
      new StageDataEndThread(this).start();
      this.isStage = false;
      this.control.getAM3SStageReportDatas(this.stageData);
      this.stageData = null;
    }
    // The -66, -68 and -33 frames of these exact lengths are only acknowledged.
    if (!this.isReadActivity & !this.isSleep & b2 == -66 & this.responseData.length == 5)
      sendAck((byte)-96);
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -65)
    {
      sendAck((byte)-96);
      // The payload after stripHeader goes to control.
      this.control.getRealTimeDatas(stripHeader(this.responseData));
    }
    if (!this.isReadActivity & !this.isSleep & b2 == -68 & this.responseData.length == 7)
      sendAck((byte)-96);
    if (!this.isReadActivity & !this.isSleep & b2 == -33 & this.responseData.length == 7)
      sendAck((byte)-96);
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -73 & this.responseData.length == 2)
    {
      sendAck((byte)-96);
      this.control.setUserInfoOK();
    }
    // identification handshake
    if (b2 == -5)
      this.identifying = true;
    // Identification packets count down from 51 to 48. Index 51 resets the buffer and index list,
    // and each packet is acknowledged with 160 plus its low nibble.
    if (this.identifying && b1 == 51)
    {
      sendAck((byte)-93);
      resetStatus(0);
      this.arrayList.add(Byte.valueOf(b1));
      this.buffer = spliceData(stripHeader(this.responseData));
      return;
    }
    if (this.identifying && b1 == 50)
    {
      sendAck((byte)-94);
      this.arrayList.add(Byte.valueOf(b1));
      this.buffer = spliceData(stripFirstByte(this.responseData));
      return;
    }
    // This index is acknowledged twice, once before and once after its data is appended.
    if (this.identifying && b1 == 49)
    {
      sendAck((byte)-95);
      this.arrayList.add(Byte.valueOf(b1));
      this.buffer = spliceData(stripFirstByte(this.responseData));
      sendAck((byte)-95);
      return;
    }
    if (this.identifying && b1 == 48)
    {
      sendAck((byte)-96);
      this.arrayList.add(Byte.valueOf(b1));
      this.buffer = spliceData(stripFirstByte(this.responseData));
      // The split into three 16-byte blocks happens only when exactly 48 bytes have arrived; the
      // transforms below run either way on the current contents of those fields.
      if (this.buffer.length == 48)
      {
        for (int k = 0; k < 16; k++)
        {
          this.tempBuffer3[k] = this.buffer[k];
          this.keyBuffer[k] = this.buffer[(k + 16)];
          this.tempBuffer1[k] = this.buffer[(k + 32)];
        }
      }
      // The first block is transformed with KEY to give tempBuffer4, which then serves as the key
      // for the other two blocks. Each input goes through reverseWords first, and the last result
      // goes through it again before the thread receives it.
      this.tempBuffer4 = XxteaCipher.xxteaTransform(reverseWords(this.tempBuffer3), KEY);
      this.ivBuffer = XxteaCipher.xxteaTransform(reverseWords(this.keyBuffer), this.tempBuffer4);
      this.tempBuffer2 = XxteaCipher.xxteaTransform(reverseWords(this.tempBuffer1), this.tempBuffer4);
      byte[] arrayOfByte1 = reverseWords(this.tempBuffer2);
      new IdentifyResultThread(this, arrayOfByte1).start();
      return;
    }
    // A two-byte -3 reply reports success to control and ends identification; a two-byte -2 reply
    // ends it without any report.
    if (b2 == -3 & this.responseData.length == 2)
    {
      sendAck((byte)-96);
      this.control.idenOk();
      this.identifying = false;
      return;
    }
    if (b2 == -2 & this.responseData.length == 2)
    {
      sendAck((byte)-96);
      this.identifying = false;
    }
    // A packet-data transfer opens only with a 15-byte frame indexed 34; 33 continues it, and 32
    // closes it and hands the buffer to a thread.
    if (b2 == -48 && this.responseData.length == 15 && b1 == 34)
    {
      sendAck((byte)-94);
      this.isPacket = true;
      resetStatus(0);
      this.buffer = spliceData(stripHeader(this.responseData));
      return;
    }
    if (this.isPacket && this.responseData.length == 15 && b1 == 33)
    {
      sendAck((byte)-95);
      this.buffer = spliceData(stripFirstByte(this.responseData));
      return;
    }
    if (this.isPacket && b1 == 32)
    {
      sendAck((byte)-96);
      this.isPacket = false;
      this.buffer = spliceData(stripFirstByte(this.responseData));
      new PacketDataReceivedThread(this).start();
      return;
    }
    // The D1 to D5 replies are acknowledged; D2, D3 and D5 also start their worker threads, each
    // selected by a fixed frame length except D5.
    if ((b2 == -47) && (this.responseData.length == 3))
    {
      sendAck((byte)-96);
      return;
    }
    if ((b2 == -46) && (this.responseData.length == 2))
    {
      sendAck((byte)-96);
      new CommandD2ResponseThread(this).start();
      return;
    }
    if ((b2 == -45) && (this.responseData.length == 4))
    {
      sendAck((byte)-96);
      new CommandD3ResponseThread(this).start();
      return;
    }
    if (b2 == -43)
    {
      sendAck((byte)-96);
      new CommandD5ResponseThread(this).start();
      return;
    }
  }

  /**
   * Each override has BaseCommand build the frame, sends it at once and returns the same array to
   * the caller.
   */
  @Override
  public final byte[] buildQueryCommand()
  {
    byte[] arrayOfByte = super.buildQueryCommand();
    this.sender.send(arrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final byte[] buildInfoCommand()
  {
    byte[] arrayOfByte = super.buildInfoCommand();
    this.sender.send(arrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final byte[] buildDataCommand(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = super.buildDataCommand(paramArrayOfByte);
    this.sender.send(arrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final byte[] buildPacketCommand(FirmWare paramFirmWare, List paramList, int paramInt)
  {
    byte[] arrayOfByte = super.buildPacketCommand(paramFirmWare, paramList, paramInt);
    // Packet commands go through sendLong instead of send.
    this.sender.sendLong(arrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final byte[] buildResetCommand()
  {
    byte[] arrayOfByte = super.buildResetCommand();
    this.sender.send(arrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final byte[] buildSleepCommand()
  {
    byte[] arrayOfByte = super.buildSleepCommand();
    this.sender.send(arrayOfByte);
    return arrayOfByte;
  }
}
