/*
 * Base for device commands: subclasses handle responses, and shared helpers build outgoing
 * commands and convert between ints, hex text and byte arrays. Every build method puts commandHead
 * first and a one-byte command code second. generateKey fills randomBytes from SecureRandom and
 * returns it with each 4-byte group reversed. stripHeader and stripFirstByte drop leading bytes
 * from received data.
 */
package com.brivaza.android.sdk.ble.manager;

import java.security.SecureRandom;
import java.util.List;

public abstract class BaseCommand {
   private static boolean ready = false;
   private static String COMMAND_TAG = "lpcbtCommand";
   protected byte[] randomBytes = new byte[16];
   protected byte[] keyBuffer = new byte[16];
   protected byte[] ivBuffer = new byte[16];
   protected byte[] tempBuffer1 = new byte[16];
   protected byte[] tempBuffer2 = new byte[16];
   protected byte[] tempBuffer3 = new byte[16];
   protected byte[] tempBuffer4 = new byte[16];
   /**
    * Read at build time, so changing it affects only commands built afterwards.
    */
   public byte commandHead = -16;

   /**
    * randomBytes is overwritten on each call and keeps the unreversed bytes; the returned array is
    * a new one.
    */
   public final byte[] generateKey() {
      (new SecureRandom()).nextBytes(this.randomBytes);

      for(int index = 0; index < 16; ++index) {
         // A negative byte is replaced by its negation, so -5 becomes 5.
         if(this.randomBytes[index] < 0) {
            this.randomBytes[index] = (byte)(0 - this.randomBytes[index]);
         }
      }

      return reverseWords(this.randomBytes);
   }

   /**
    * Reverses the byte order inside each of the four 4-byte groups of the first 16 bytes, so
    * 0,1,2,3 becomes 3,2,1,0. data needs at least 16 bytes or indexing fails.
    */
   protected static byte[] reverseWords(byte[] data) {
      byte[] result = new byte[16];

      for(int index = 0; index < 4; ++index) {
         result[index] = data[3 - index];
         result[index + 4] = data[7 - index];
         result[index + 8] = data[11 - index];
         result[index + 12] = data[15 - index];
      }

      return result;
   }

   /**
    * Returns a copy without the first two bytes; input shorter than two bytes gives a negative
    * array size and throws.
    */
   public static byte[] stripHeader(byte[] data) {
      byte[] result = new byte[data.length - 2];

      for(int index = 0; index < result.length; ++index) {
         result[index] = data[index + 2];
      }

      return result;
   }

   protected static byte[] stripFirstByte(byte[] data) {
      byte[] result = new byte[data.length - 1];

      for(int index = 0; index < result.length; ++index) {
         result[index] = data[index + 1];
      }

      return result;
   }

   public abstract void handleResponse(byte[] response);

   public byte[] buildQueryCommand() {
      byte[] command = new byte[2];
      command[0] = this.commandHead;
      command[1] = -48;
      return command;
   }

   public byte[] buildInfoCommand() {
      byte[] command = new byte[2];
      command[0] = this.commandHead;
      command[1] = -47;
      return command;
   }

   public byte[] buildDataCommand(byte[] data) {
      byte[] command = new byte[data.length + 2];
      command[0] = this.commandHead;
      command[1] = -46;

      for(int index = 0; index < data.length; ++index) {
         command[index + 2] = data[index];
      }

      return command;
   }

   /**
    * The layout is head, code, packetIndex low byte then high byte, the first two bytes of the
    * firmware entry at the same index, then the packet. For example, packetIndex 300 gives bytes
    * 44 and 1. Both lists need an element at packetIndex.
    */
   public byte[] buildPacketCommand(FirmWare firmware, List packets, int packetIndex) {
      byte[] packet = (byte[])packets.get(packetIndex);
      byte[] entry = (byte[])firmware.getEntries().get(packetIndex);
      byte[] command = new byte[packet.length + 6];
      command[0] = this.commandHead;
      command[1] = -45;
      command[3] = (byte)(packetIndex >> 8 & 255);
      command[2] = (byte)(packetIndex & 255);
      command[4] = entry[0];
      command[5] = entry[1];

      for(int index = 0; index < packet.length; ++index) {
         command[index + 6] = packet[index];
      }

      return command;
   }

   public byte[] buildResetCommand() {
      byte[] command = new byte[2];
      command[0] = this.commandHead;
      command[1] = -43;
      return command;
   }

   /**
    * Six bytes long; the four bytes after the code stay zero.
    */
   public byte[] buildSleepCommand() {
      byte[] command = new byte[6];
      command[0] = this.commandHead;
      command[1] = -42;
      return command;
   }

   /**
    * Each byte becomes two uppercase hex digits, zero-padded, so {-1, 10} gives "FF0A". An empty
    * array gives an empty string.
    */
   public static String toHexString(byte[] data) {
      String result = "";

      for(int index = 0; index < data.length; ++index) {
         String hex = Integer.toHexString(data[index] & 255);
         if(hex.length() == 1) {
            hex = '0' + hex;
         }

         result = result + hex.toUpperCase();
      }

      return result;
   }

   /**
    * Big-endian: 258 gives {0, 0, 1, 2}.
    */
   public static byte[] intToBytes4(int value) {
      byte[] result = new byte[4];

      for(int index = 0; index < 4; ++index) {
         result[index] = (byte)(value >> 24 - index * 8);
      }

      return result;
   }

   /**
    * Keeps only the low 16 bits, big-endian: 258 gives {1, 2} and 65538 gives {0, 2}.
    */
   public static byte[] intToBytes2(int value) {
      byte[] result = new byte[2];

      for(int index = 0; index < 2; ++index) {
         result[index] = (byte)(value >> 8 - index * 8);
      }

      return result;
   }

   public static byte[] concat(byte[] first, byte[] second) {
      byte[] result;
      // A null first returns second itself rather than a copy.
      if(first == null) {
         result = second;
      } else {
         result = new byte[first.length + second.length];

         int index;
         for(index = 0; index < first.length; ++index) {
            result[index] = first[index];
         }

         int offset = first.length;

         for(index = 0; index < second.length; ++index) {
            result[offset + index] = second[index];
         }
      }

      return result;
   }
}
