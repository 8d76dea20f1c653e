/*
 * Speaks the AM3 device protocol through an LPCBTCommAnalyser. Each request method builds a frame
 * that starts with SESSION and a command byte and sends it, and handleResponse decodes each
 * incoming frame, acks it and routes its data to AM3Control. Single-frame replies are matched by
 * command byte and length only while no activity, sleep or identification transfer is running.
 * Multi-frame transfers are tracked by the isReadActivity, isSleep, identifying and isPacket
 * flags, together with the shared buffer and currentIndex. Follow-up work after a reply is started
 * on short-lived threads that reach back through control.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.BaseCommand;
import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.ble.manager.LPCBTCommAnalyser;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.List;

/**
 * AM3's twin of AM3SCommandSender. Each request is sent as [SESSION, command byte, arguments...]
 * through LPCBTCommAnalyser. handleResponse acks each reply and passes decoded data to AM3Control.
 */
final class LpcbtConnection extends BaseCommand
{
  /**
   * Every outgoing frame, every ack and the parsing of every incoming frame go through this
   * analyser, which is built with this connection as its third argument.
   */
  private LPCBTCommAnalyser sender;
  /**
   * Receives every decoded result. The helper threads started in handleResponse reach it through
   * this field.
   */
  AM3Control control;
  /**
   * One reassembly buffer is shared by the identification handshake and the D0
   * firmware-information transfer. Each resets it at its first frame, so the two transfers cannot
   * interleave.
   */
  byte[] buffer;
  // XXTEA key for device identification (placeholder)
  private static byte[] KEY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * First byte of every request frame and second argument of every ack.
   */
  private static byte SESSION = -86;
  /**
   * Accumulates the current activity record: the header's payload first, then each packet payload
   * appended with concat.
   */
  private byte[] activityData;
  /**
   * Same role as activityData for sleep records, filled from AF headers and B1 packets.
   */
  private byte[] sleepData;
  // true while the identification handshake is running
  private boolean identifying = false;
  /**
   * Set by an AB header and cleared by AE. While it is true, every single-command branch is
   * skipped.
   */
  private boolean isReadActivity = false;
  /**
   * Set by an AF header and cleared by B2, with the same effect on single-command branches.
   */
  private boolean isSleep = false;
  /**
   * Packet index expected next within a group, shared by activity and sleep transfers. It is set
   * from a group's first frame and decremented after each frame, e.g. 0x33, 0x32, 0x31, 0x30, and
   * reset to 0 at each transfer end.
   */
  private int currentIndex;
  // the last parsed response
  byte[] pending;
  /**
   * True from the 0x22 frame of a D0 reply until its 0x20 frame.
   */
  private boolean isPacket = false;

  LpcbtConnection(LPCBTService paramLPCBTService, BluetoothDevice paramBluetoothDevice, AM3Control paramAM3Control)
  {
    this.sender = new LPCBTCommAnalyser(paramLPCBTService, paramBluetoothDevice, this);
    this.control = paramAM3Control;
  }

  /**
   * Replaces buffer with a new empty array, so the next splice starts from zero bytes.
   */
  private void resetStatus()
  {
    this.buffer = new byte[0];
  }

  /**
   * Does not change buffer itself. Every caller stores the result back into buffer, which is how
   * frames accumulate.
   */
  private byte[] spliceData(byte[] paramArrayOfByte)
  {
    return concat(this.buffer, paramArrayOfByte);
  }

  /**
   * Two-byte frame [SESSION, command], used by every request without arguments.
   */
  private void sendCommand(byte paramByte)
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = paramByte;
    this.sender.send(arrayOfByte);
  }

  // FA: starts the identification handshake with a fresh key.
  final void sendIdentifyRequest()
  {
    // The key comes from BaseCommand, and the frame length follows its length.
    byte[] arrayOfByte1 = super.generateKey();
    byte[] arrayOfByte2 = new byte[2 + arrayOfByte1.length];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -6;
    for (int i = 2; i < arrayOfByte2.length; i++)
      arrayOfByte2[i] = arrayOfByte1[(i - 2)];
    this.sender.send(arrayOfByte2);
  }

  // FC: the deciphered handshake part.
  final void sendIdentifyData(byte[] paramArrayOfByte)
  {
    // The frame is the 2-byte header followed by the whole argument, whatever its length.
    byte[] arrayOfByte = new byte[2 + paramArrayOfByte.length];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -4;
    for (int i = 2; i < arrayOfByte.length; i++)
      arrayOfByte[i] = paramArrayOfByte[(i - 2)];
    this.sender.send(arrayOfByte);
  }

  // A1: factory reset, with the id big-endian.
  final void sendReset(int paramInt)
  {
    byte[] arrayOfByte1 = intToBytes4(paramInt);
    // 2 header bytes plus the 4 bytes from intToBytes4.
    byte[] arrayOfByte2 = new byte[6];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -95;
    for (int i = 0; i < arrayOfByte1.length; i++)
      arrayOfByte2[(i + 2)] = arrayOfByte1[i];
    this.sender.send(arrayOfByte2);
  }

  // A4: clock, each value masked to its low byte, then 4 zero bytes.
  final void sendTime(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // The seven values go to bytes 2 to 8 in argument order. Masking keeps only the low 8 bits, so
    // 300 would go out as 44.
    byte[] arrayOfByte = new byte[13];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -92;
    arrayOfByte[2] = (byte)(paramInt1 & 0xFF);
    arrayOfByte[3] = (byte)(paramInt2 & 0xFF);
    arrayOfByte[4] = (byte)(paramInt3 & 0xFF);
    arrayOfByte[5] = (byte)(paramInt4 & 0xFF);
    arrayOfByte[6] = (byte)(paramInt5 & 0xFF);
    arrayOfByte[7] = (byte)(paramInt6 & 0xFF);
    arrayOfByte[8] = (byte)(paramInt7 & 0xFF);
    this.sender.send(arrayOfByte);
  }

  // A2: read the user id.
  final void queryUserId()
  {
    sendCommand((byte)-94);
  }

  // A3: set the user id, big-endian.
  final void sendUserId(int paramInt)
  {
    byte[] arrayOfByte1 = intToBytes4(paramInt);
    byte[] arrayOfByte2 = new byte[6];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -93;
    for (int i = 0; i < arrayOfByte1.length; i++)
      arrayOfByte2[(i + 2)] = arrayOfByte1[i];
    this.sender.send(arrayOfByte2);
  }

  // A5: profile. AM3Control.getUserInfo reads the weight's integer part at byte 6 and its first
  // decimal digit at byte 7, and the target as 2 bytes, so the frame is written that way.
  final void sendUserInfo(int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
  {
    int i = (int)paramFloat;
    // Only one decimal digit survives: 70.5 gives 70 and (int)705.0 % 10 = 5, and 70.56 gives 70
    // and 705 % 10 = 5.
    int j = (int)(paramFloat * 10.0F) % 10;
    byte[] arrayOfByte1 = intToBytes2(paramInt6);
    byte[] arrayOfByte2 = intToBytes2(paramInt7);
    byte[] arrayOfByte3 = intToBytes2(paramInt8);
    byte[] arrayOfByte = new byte[15];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -91;
    // The byte casts keep only the low 8 bits of these values.
    arrayOfByte[2] = (byte)paramInt1;
    arrayOfByte[3] = (byte)paramInt2;
    arrayOfByte[4] = (byte)paramInt3;
    arrayOfByte[5] = (byte)paramInt4;
    arrayOfByte[6] = (byte)i;
    arrayOfByte[7] = (byte)j;
    arrayOfByte[8] = (byte)paramInt5;
    arrayOfByte[9] = arrayOfByte1[0];
    arrayOfByte[10] = arrayOfByte1[1];
    arrayOfByte[11] = arrayOfByte2[0];
    arrayOfByte[12] = arrayOfByte2[1];
    arrayOfByte[13] = arrayOfByte3[0];
    arrayOfByte[14] = arrayOfByte3[1];
    this.sender.send(arrayOfByte);
  }

  // B6: read the profile.
  final void queryUserInfo()
  {
    sendCommand((byte)-74);
  }

  // A6: read the alarm ids.
  final void getAlarmAll()
  {
    sendCommand((byte)-90);
  }

  // A7: read one alarm.
  final void getAlarmById(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -89;
    arrayOfByte[2] = ((byte)(paramInt & 0xFF));
    this.sender.send(arrayOfByte);
  }

  // A8: set one alarm; the week flags are packed into bits 7 down to 1.
  final void setAlarm(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, int[] paramArrayOfInt, boolean paramBoolean2)
  {
    // Byte 5 is 1 when the first boolean is true, else 0.
    byte i = 1;
    if (!paramBoolean1)
      i = 0;
    // With any other length nothing is sent, so no A8 reply and no setAlarmOK follow.
    if (paramArrayOfInt.length != 7)
      return;
    // Index 0 lands in bit 7 and index 6 in bit 1, leaving bit 0 clear. For example,
    // {1,0,0,0,0,0,1} gives 128 + 2 = 130, stored as byte 0x82.
    byte b4 = (byte)(paramArrayOfInt[0] * 128 + paramArrayOfInt[1] * 64 + paramArrayOfInt[2] * 32 + paramArrayOfInt[3] * 16 + paramArrayOfInt[4] * 8 + paramArrayOfInt[5] * 4 + paramArrayOfInt[6] * 2);
    byte j;
    if (paramBoolean2)
      j = 1;
    else
      j = 0;
    byte[] arrayOfByte = new byte[8];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -88;
    // Bytes 2 to 4 carry the three ints in order, each cut to its low byte.
    arrayOfByte[2] = (byte)(paramInt1 & 0xFF);
    arrayOfByte[3] = (byte)(paramInt2 & 0xFF);
    arrayOfByte[4] = (byte)(paramInt3 & 0xFF);
    arrayOfByte[5] = i;
    arrayOfByte[6] = b4;
    arrayOfByte[7] = j;
    this.sender.send(arrayOfByte);
  }

  // A9: delete one alarm.
  final void alarmDeleteById(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -87;
    arrayOfByte[2] = ((byte)(paramInt & 0xFF));
    this.sender.send(arrayOfByte);
  }

  // B3: read the activity reminder.
  final void queryRemind()
  {
    sendCommand((byte)-77);
  }

  // AA: set the activity reminder. The command byte equals SESSION.
  final void setRemind(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    byte[] arrayOfByte = new byte[5];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -86;
    // Both ints are cast, so only their low 8 bits are sent.
    arrayOfByte[2] = ((byte)paramInt1);
    arrayOfByte[3] = ((byte)paramInt2);
    if (paramBoolean)
      arrayOfByte[4] = 1;
    else
      arrayOfByte[4] = 0;
    this.sender.send(arrayOfByte);
  }

  // B5: flight mode; the mode byte is always 2, as in AM3SCommandSender.
  final void setFlyMode(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = SESSION;
    arrayOfByte[1] = -75;
    arrayOfByte[2] = 2;
    this.sender.send(arrayOfByte);
  }

  // B7: the BMR, 2 bytes big-endian.
  final void sendBmr(int paramInt)
  {
    byte[] arrayOfByte1 = intToBytes2(paramInt);
    byte[] arrayOfByte2 = new byte[4];
    arrayOfByte2[0] = SESSION;
    arrayOfByte2[1] = -73;
    arrayOfByte2[2] = arrayOfByte1[0];
    arrayOfByte2[3] = arrayOfByte1[1];
    this.sender.send(arrayOfByte2);
  }

  // B4: read state and battery.
  final void queryState()
  {
    sendCommand((byte)-76);
  }

  // BF: read the real-time data.
  final void queryRealTimeData()
  {
    sendCommand((byte)-65);
  }

  // AB: ask for activity data.
  final void syncActivityData()
  {
    sendCommand((byte)-85);
  }

  // AC: start sending the packets of the announced activity record.
  final void sendCommandAC()
  {
    sendCommand((byte)-84);
  }

  // AB again: ask for the next activity record.
  final void syncActivityDataAgain()
  {
    sendCommand((byte)-85);
  }

  // AE: confirm the end of the activity data.
  final void confirmActivityDataEnd()
  {
    sendCommand((byte)-82);
  }

  // AF: ask for sleep data.
  final void syncSleepData()
  {
    sendCommand((byte)-81);
  }

  // B0: start sending the packets of the announced sleep record.
  final void sendCommandB0()
  {
    sendCommand((byte)-80);
  }

  // AF again: ask for the next sleep record.
  final void syncSleepDataAgain()
  {
    sendCommand((byte)-81);
  }

  // B2: confirm the end of the sleep data.
  final void confirmSleepDataEnd()
  {
    sendCommand((byte)-78);
  }

  /**
   * Acks go through sendControl rather than send, with SESSION as the second argument.
   */
  private void sendAck(byte paramByte)
  {
    // Acks are 0xA0 plus the low nibble of the packet index, or plain 0xA0 for single-frame
    // replies.
    this.sender.sendControl(paramByte, SESSION);
  }

  // b1 is the packet index byte, b2 the command byte of the response
  @Override
  public final void handleResponse(byte[] paramArrayOfByte)
  {
    // A null or empty parse result is dropped without an ack.
    this.pending = this.sender.parseResponse(paramArrayOfByte);
    if ((this.pending == null) || (this.pending.length == 0))
      return;
    byte b1 = this.pending[0];
    // A one-byte frame keeps b2 at 0. It can then only match the branches that test b1 and the
    // transfer flags.
    byte b2 = 0;
    if (this.pending.length != 1)
      b2 = this.pending[1];
    // These conditions use non-short-circuit & on booleans, which has no side effects here, so it
    // acts like &&. The A1 reply must be exactly 3 bytes, and only a byte 2 equal to 1 counts as
    // success.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -95 & this.pending.length == 3)
    {
      sendAck((byte)-96);
      this.control.factoryOK(this.pending[2] == 1);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -94 & this.pending.length == 6)
    {
      sendAck((byte)-96);
      // getUserId gets the whole frame, index and command bytes included.
      this.control.getUserId(this.pending);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -93 & this.pending.length == 2)
    {
      sendAck((byte)-96);
      this.control.setUserIdOK();
      return;
    }
    // The A4 and A5 replies are acked with no callback.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -92 & this.pending.length == 8)
    {
      sendAck((byte)-96);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -91 & this.pending.length == 2)
    {
      sendAck((byte)-96);
      return;
    }
    // A6 and A7 replies are accepted at any length, and the whole frame is passed on.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -90)
    {
      sendAck((byte)-96);
      this.control.getAlarmNumber(this.pending);
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -89)
    {
      sendAck((byte)-96);
      this.control.getAlarmInfo(this.pending);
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
      this.control.getRemindInfo(this.pending);
      return;
    }
    // Because AA equals SESSION, this branch matches a reply whose command byte is the session
    // byte.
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
    // activity data transfer: a header (AB) per record, packet groups (AD), then the end (AE).
    // A record is handed to the control when the next header or the end arrives.
    if (!this.isSleep & b2 == -85 & b1 == 0)
    {
      sendAck((byte)-96);
      this.isReadActivity = true;
      // The thread starts before the previous record is flushed below, so the next request can run
      // while getActivityDatas works on this thread.
      new ActivityStartThread(this).start();
      if ((this.activityData != null) && (this.activityData.length != 0))
        this.control.getActivityDatas(this.activityData);
      // The new header's payload, after subF, begins the next record.
      this.activityData = AM3SCommandSender.subF(stripHeader(this.pending));
      this.control.isSyncActivityDatas = true;
      return;
    }
    // AE is accepted whatever the transfer flags are. Any record still held is flushed before
    // EndActivityThread starts.
    if (b2 == -82 & b1 == 0)
    {
      sendAck((byte)-96);
      if ((this.activityData != null) && (this.activityData.length != 0))
      {
        this.control.getActivityDatas(this.activityData);
        this.activityData = null;
      }
      new EndActivityThread(this).start();
      this.isReadActivity = false;
      this.currentIndex = 0;
      return;
    }
    // Only an index whose two nibbles match opens a group, such as 0x33 or 0x22. b1 is a signed
    // byte, so any index from 0x80 up has a negative b1 >> 4 and never matches.
    if (this.isReadActivity & !this.isSleep && b2 == -83 && (b1 & 0xF) == b1 >> 4)
    {
      this.currentIndex = b1;
      // The ack is 160 plus the low nibble: index 0x33 gives 163, sent as byte 0xA3.
      sendAck((byte)(160 + (this.currentIndex & 0xF)));
      this.activityData = concat(this.activityData, stripHeader(this.pending));
      // An index of 0 is a one-frame group, so the last-frame thread starts at once.
      if (b1 == 0)
        new LastActivityThread(this).start();
      this.currentIndex--;
      return;
    }
    // Later frames of a group drop only their first byte, while a group's first frame goes through
    // stripHeader. When the low nibble reaches 0, as at 0x30, the group is complete. currentIndex
    // then becomes 0x2F, and the next group, e.g. 0x22, is picked up by the branch above.
    if (this.isReadActivity && b1 == this.currentIndex)
    {
      int i = this.currentIndex & 0xF;
      sendAck((byte)(160 + i));
      this.activityData = concat(this.activityData, stripFirstByte(this.pending));
      if (i == 0)
        new LastActivityRetryThread(this).start();
      this.currentIndex--;
      return;
    }
    // While activity is being read, a frame whose index is above the expected one is dropped
    // without an ack.
    if (this.isReadActivity && b1 > this.currentIndex)
      return;
    // sleep data transfer: AF header, B1 packet groups, B2 end
    if (!this.isReadActivity && b2 == -81 && b1 == 0)
    {
      sendAck((byte)-96);
      this.isSleep = true;
      new SleepStartThread(this).start();
      if ((this.sleepData != null) && (this.sleepData.length != 0))
        this.control.getSleepDatas(this.sleepData);
      this.sleepData = AM3SCommandSender.subF(stripHeader(this.pending));
      return;
    }
    // This branch ends the sleep transfer and flushes the last record, like AE does for activity.
    if (this.isSleep && b2 == -78 && b1 == 0)
    {
      sendAck((byte)-96);
      if ((this.sleepData != null) && (this.sleepData.length != 0))
      {
        this.control.getSleepDatas(this.sleepData);
        this.sleepData = null;
      }
      new SleepEndThread(this).start();
      this.isSleep = false;
      this.currentIndex = 0;
      return;
    }
    // Unlike the activity branch, every B1 frame is taken as a group start, with no nibble check
    // on its index.
    if (this.isSleep & !this.isReadActivity & b2 == -79)
    {
      this.currentIndex = b1;
      sendAck((byte)(160 + (this.currentIndex & 0xF)));
      this.sleepData = concat(this.sleepData, stripHeader(this.pending));
      if (b1 == 0)
        new LastSleepDatasThread(this).start();
      this.currentIndex--;
      return;
    }
    if (this.isSleep && b1 == this.currentIndex)
    {
      int i = this.currentIndex & 0xF;
      sendAck((byte)(160 + i));
      this.sleepData = concat(this.sleepData, stripFirstByte(this.pending));
      if (i == 0)
        new LastSleepDatasRetryThread(this).start();
      this.currentIndex--;
      return;
    }
    // Frames above the expected index are dropped without an ack during a sleep read.
    if (this.isSleep && b1 > this.currentIndex)
      return;
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -76 & this.pending.length == 4)
    {
      sendAck((byte)-96);
      // No data is handed over here. The thread holds only this connection.
      new StateInfoThread(this).start();
      return;
    }
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -74)
    {
      sendAck((byte)-96);
      this.control.getUserInfo(this.pending);
      return;
    }
    // This branch and the BF, BC, DF and B7 branches below do not return, so the same frame still
    // reaches the identification and firmware checks that follow.
    if (!this.isReadActivity & !this.isSleep & b2 == -66 & this.pending.length == 5)
      sendAck((byte)-96);
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -65)
    {
      sendAck((byte)-96);
      // BF data is passed with the header stripped, unlike the B6 branch above, which passes the
      // whole frame.
      this.control.getRealTimeDatas(stripHeader(this.pending));
    }
    if (!this.isReadActivity & !this.isSleep & b2 == -68 & this.pending.length == 7)
      sendAck((byte)-96);
    if (!this.isReadActivity & !this.isSleep & b2 == -33 & this.pending.length == 7)
      sendAck((byte)-96);
    // The reply to sendBmr's B7 frame is reported as setUserInfoOK.
    if (!this.isReadActivity & !this.isSleep & !this.identifying & b2 == -73 & this.pending.length == 2)
    {
      sendAck((byte)-96);
      this.control.setUserInfoOK();
    }
    // identification handshake: FB, then frames 0x33 down to 0x30 carrying three 16-byte parts
    if (b2 == -5)
      this.identifying = true;
    if (this.identifying && b1 == 51)
    {
      // The handshake acks follow the same rule, 160 plus the low nibble, so 0x33 is acked with
      // 0xA3, down to 0xA0 for 0x30.
      sendAck((byte)-93);
      resetStatus();
      this.buffer = spliceData(stripHeader(this.pending));
      return;
    }
    if (this.identifying && b1 == 50)
    {
      sendAck((byte)-94);
      this.buffer = spliceData(stripFirstByte(this.pending));
      return;
    }
    if (this.identifying && b1 == 49)
    {
      sendAck((byte)-95);
      this.buffer = spliceData(stripFirstByte(this.pending));
      return;
    }
    if (this.identifying && b1 == 48)
    {
      sendAck((byte)-96);
      this.buffer = spliceData(stripFirstByte(this.pending));
      // Only a total of exactly 48 bytes is split, into bytes 0-15, 16-31 and 32-47.
      if (this.buffer.length == 48)
      {
        for (int k = 0; k < 16; k++)
        {
          this.tempBuffer3[k] = this.buffer[k];
          this.keyBuffer[k] = this.buffer[(k + 16)];
          this.tempBuffer1[k] = this.buffer[(k + 32)];
        }
      }
      // The first part, run through XXTEA with KEY, gives the key used for the other two parts.
      this.tempBuffer4 = XxteaCipher.xxteaTransform(reverseWords(this.tempBuffer3), KEY);
      // The second and third parts are both decrypted with the key derived from the first part,
      // and the second lands in ivBuffer.
      this.ivBuffer = XxteaCipher.xxteaTransform(reverseWords(this.keyBuffer), this.tempBuffer4);
      this.tempBuffer2 = XxteaCipher.xxteaTransform(reverseWords(this.tempBuffer1), this.tempBuffer4);
      // The third part's result, with its word order reversed back, is what deciphering answers
      // with FC.
      new DecipheringThread(this, reverseWords(this.tempBuffer2)).start();
      return;
    }
    // FD completes the handshake: the control is told through idenOk and the flag is cleared.
    if (b2 == -3 & this.pending.length == 2)
    {
      sendAck((byte)-96);
      this.control.idenOk();
      this.identifying = false;
      return;
    }
    // FE clears the flag without idenOk. With no return, the frame still goes on to the firmware
    // checks.
    if (b2 == -2 & this.pending.length == 2)
    {
      sendAck((byte)-96);
      this.identifying = false;
    }
    // firmware information: D0 in three frames, 0x22, 0x21 and 0x20
    if (b2 == -48 && this.pending.length == 15 && b1 == 34)
    {
      sendAck((byte)-94);
      this.isPacket = true;
      resetStatus();
      this.buffer = spliceData(stripHeader(this.pending));
      return;
    }
    // The middle frame must also be 15 bytes, while the 0x20 frame is accepted at any length.
    if (this.isPacket && this.pending.length == 15 && b1 == 33)
    {
      sendAck((byte)-95);
      this.buffer = spliceData(stripFirstByte(this.pending));
      return;
    }
    if (this.isPacket && b1 == 32)
    {
      sendAck((byte)-96);
      this.isPacket = false;
      this.buffer = spliceData(stripFirstByte(this.pending));
      // queryInformation receives all three payloads joined in arrival order.
      this.control.queryInformation(this.buffer);
      return;
    }
    // The D1 reply is acked with no callback.
    if ((b2 == -47) && (this.pending.length == 3))
    {
      sendAck((byte)-96);
      return;
    }
    if ((b2 == -46) && (this.pending.length == 2))
    {
      sendAck((byte)-96);
      new ReadyUpdateThread(this).start();
      return;
    }
    // D3 replies must be exactly 4 bytes, while D5 below is accepted at any length.
    if ((b2 == -45) && (this.pending.length == 4))
    {
      sendAck((byte)-96);
      new QueryPacketThread(this).start();
      return;
    }
    if (b2 == -43)
    {
      sendAck((byte)-96);
      new UpReturnThread(this).start();
    }
  }

  /**
   * Each build override lets BaseCommand make the frame, sends it at once and returns the same
   * array to the caller.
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
    // Packet frames go through sendLong, while every other frame uses send.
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
