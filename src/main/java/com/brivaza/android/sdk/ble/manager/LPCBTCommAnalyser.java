/*
 * Frames outgoing command bytes for one Bluetooth device, passes them to LPCBTService.sendData,
 * and parses the replies. A frame holds header, length, frame info, sequence id, payload and a
 * checksum. send and sendSingle keep unacknowledged frames in sentFrames, which RetryTask resends
 * every 500 ms. sendLong keeps its batch in frames, and ResendTask resends those that windowCount
 * does not show. Each reply must pass through parseResponse to keep sequenceId, sentFrames and
 * windowCount in step.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class LPCBTCommAnalyser {
   private int sequenceId = 1;
   private int lastSequenceId = 1;
   private static byte frameHeader = -80;
   /**
    * Set by sendControl and cleared by parseResponse; if it is still set when a send starts, one
    * sequence id is skipped first.
    */
   private boolean awaitingAck = false;
   private LPCBTService service;
   private BluetoothDevice device;
   private BaseCommand callback;
   private int windowCount = 0;
   private int savedWindowCount = 0;
   private List frames = new ArrayList();
   private int windowSize = 512;
   private int pendingSequence = 0;
   /**
    * Holds frames not yet acknowledged, keyed by sequence id & 255 in send order. RetryTask reads
    * it on its timer thread while parseResponse removes entries.
    */
   Map sentFrames = Collections.synchronizedMap(new LinkedHashMap());
   private Timer resendTimer;
   private TimerTask resendTask;
   private Timer retryTimer;
   private TimerTask retryTask;
   int retryCount;
   final int maxRetries = 5;

   public LPCBTCommAnalyser(LPCBTService service, BluetoothDevice device, BaseCommand callback) {
      this.service = service;
      this.device = device;
      this.callback = callback;
   }

   public final void send(byte[] data) {
      if(data.length <= 15) {
         this.sendSingle(data);
      } else {
         this.stopRetry();
         this.sentFrames.clear();
         if(this.awaitingAck) {
            this.incrementSequence();
         }

         List parts = this.splitFrames(data);
         byte lastIndex = (byte)(parts.size() - 1);
         // The upper nibble holds the last part index and the lower nibble counts down once per
         // frame, so three parts give 34, 33, 32. The nibbles have room for at most 16 parts.
         byte frameInfo = (byte)((byte)(lastIndex << 4) + lastIndex);
         Iterator iterator = parts.iterator();

         while(iterator.hasNext()) {
            byte[] part = (byte[])iterator.next();
            byte[] frame = new byte[part.length + 5];
            frame[0] = frameHeader;
            frame[1] = (byte)(part.length + 2);
            frame[2] = frameInfo;
            frame[3] = (byte)this.sequenceId;

            for(int index = 0; index < part.length; ++index) {
               frame[index + 4] = part[index];
            }

            frame[frame.length - 1] = checksum(frame);
            this.sendRaw(frame);
            // Overwritten for each frame, so it ends as the last frame's id; an acknowledgement
            // for that id stops retries in parseResponse.
            this.lastSequenceId = this.sequenceId & 255;
            // The & 255 keeps keys in 0..255, because sequenceId can hold a negative value copied
            // from a reply byte.
            this.sentFrames.put(Integer.valueOf(this.sequenceId & 255), frame);
            --frameInfo;
            // Each frame uses two sequence ids, so ids starting at 5 give frames 5, 7 and 9 and
            // leave sequenceId at 11.
            this.incrementSequence();
            this.incrementSequence();
         }

         this.startRetry();
      }
   }

   public final void sendLong(byte[] data) {
      if(data.length <= 15) {
         this.sendSingle(data);
      } else {
         if(this.resendTask != null) {
            this.resendTask.cancel();
            this.resendTimer.cancel();
         }

         this.frames.clear();
         this.windowCount = 0;
         this.savedWindowCount = 0;
         if(this.awaitingAck) {
            this.incrementSequence();
         }

         List parts = this.splitFrames(data);
         byte lastIndex = (byte)(parts.size() - 1);
         byte frameInfo = (byte)((byte)(lastIndex << 4) + lastIndex);
         // pendingSequence stamps the frames and advances with sequenceId, both by two per frame.
         this.pendingSequence = this.sequenceId;

         for(int partIndex = 0; partIndex < parts.size(); ++partIndex) {
            byte[] part = (byte[])parts.get(partIndex);
            byte[] frame = new byte[part.length + 5];
            frame[0] = frameHeader;
            frame[1] = (byte)(part.length + 2);
            frame[2] = frameInfo;
            frame[3] = (byte)this.pendingSequence;

            for(int index = 0; index < part.length; ++index) {
               frame[index + 4] = part[index];
            }

            frame[frame.length - 1] = checksum(frame);
            this.sendRaw(frame);
            this.frames.add(frame);
            --frameInfo;
            this.incrementSequence();
            this.incrementSequence();
            this.incrementPending();
            this.incrementPending();
         }

         this.resendTimer = new Timer();
         this.resendTask = new ResendTask(this);
         // Resends the batch through ResendTask every 500 ms after a first 500 ms delay; a later
         // sendLong cancels it before starting a new batch.
         this.resendTimer.schedule(this.resendTask, 500L, 500L);
      }

   }

   private void sendSingle(byte[] data) {
      this.stopRetry();
      this.sentFrames.clear();
      if(this.awaitingAck) {
         this.incrementSequence();
      }

      byte[] frame = new byte[data.length + 5];
      frame[0] = frameHeader;
      frame[1] = (byte)(data.length + 2);
      frame[2] = 0;
      frame[3] = (byte)this.sequenceId;

      for(int index = 0; index < data.length; ++index) {
         frame[index + 4] = data[index];
      }

      frame[frame.length - 1] = checksum(frame);
      // Calls sendData directly rather than sendRaw; the frame always has at least five bytes.
      this.service.sendData(this.device, frame, this.callback);
      this.lastSequenceId = this.sequenceId & 255;
      this.sentFrames.put(Integer.valueOf(this.sequenceId & 255), frame);
      this.incrementSequence();
      this.startRetry();
   }

   public final void resendWindow() {
      // Reads windowCount as a bit set by greedy subtraction: frame i is kept when its bit
      // windowSize >> i is present. With three frames and windowCount 768, frames 0 and 1 are kept
      // and frame 2 is resent. The saved value is restored afterwards, so each timer run starts
      // from the same count.
      this.savedWindowCount = this.windowCount;

      for(int index = 0; index < this.frames.size(); ++index) {
         int threshold = this.windowSize >> index;
         if(this.windowCount < threshold) {
            this.sendRaw((byte[])this.frames.get(index));
         }

         this.windowCount -= threshold;
      }

      this.windowCount = this.savedWindowCount;
   }

   private List splitFrames(byte[] data) {
      ArrayList parts = new ArrayList();
      byte head = data[0];
      byte command = data[1];
      int end = data.length - 2;
      int offset = 2;
      // The loop emits lastPart + 1 parts: 13 bytes after head and command, then 14 per part.
      int lastPart = end / 14;

      int partIndex = 0;

      while(true) {
         while(partIndex <= lastPart) {
            int nextOffset;
            // For 20 input bytes, lastPart is 1: a 15-byte first part, then a 6-byte part holding
            // head plus data[15..19].
            if(partIndex == 0) {
               parts.add(buildFirstFrame(head, command, offset, offset + 12, data));
               nextOffset = offset + 13;
            } else if(offset + 14 <= end + 1) {
               parts.add(buildFrame(head, offset, offset + 12, data));
               nextOffset = offset + 14;
            } else {
               parts.add(buildFrame(head, offset, end, data));
               nextOffset = offset;
            }

            ++partIndex;
            offset = nextOffset;
         }

         return parts;
      }
   }

   private static byte[] buildFirstFrame(byte head, byte command, int start, int end, byte[] data) {
      byte[] part = new byte[end - start + 3];
      part[0] = head;
      part[1] = command;

      for(int index = 2; index < part.length; ++index) {
         part[index] = data[start + index - 2];
      }

      return part;
   }

   private static byte[] buildFrame(byte head, int start, int end, byte[] data) {
      // end - start + 2 data bytes follow the head, so start to start + 12 copies 14 bytes.
      byte[] part = new byte[end - start + 3];
      part[0] = head;

      for(int index = 1; index < part.length; ++index) {
         part[index] = data[start + index - 1];
      }

      return part;
   }

   final void sendRaw(byte[] frame) {
      if(frame != null && frame.length > 0) {
         this.service.sendData(this.device, frame, this.callback);
      }
   }

   /**
    * Sums the bytes from frame info up to the one before the checksum and truncates to a byte;
    * header and length are not included.
    */
   private static byte checksum(byte[] frame) {
      int sum = 0;

      for(int index = 2; index < frame.length - 1; ++index) {
         sum += frame[index];
      }

      return (byte)sum;
   }

   private void incrementSequence() {
      if(this.sequenceId == 255) {
         this.sequenceId = 0;
      } else {
         ++this.sequenceId;
      }
   }

   private void incrementPending() {
      if(this.pendingSequence == 255) {
         this.pendingSequence = 0;
      } else {
         ++this.pendingSequence;
      }
   }

   public final byte[] parseResponse(byte[] response) {
      this.awaitingAck = false;
      // Only replies starting with -96 and 6 to 20 bytes long are parsed; the rest give null.
      if(response[0] != -96) {
         return null;
      } else {
         byte declaredLength = response[1];
         int length = response.length;
         if(length >= 6 && length <= 20) {
            byte ackSequence = response[3];
            int ackedId;
            // The reply carries the id after the one it acknowledges, so 8 acknowledges 7 and 0
            // maps back to 255.
            if(ackSequence == 0) {
               ackedId = 255;
            } else {
               ackedId = (ackSequence & 255) - 1;
            }

            this.sentFrames.remove(Integer.valueOf(ackedId));
            if(ackedId == this.lastSequenceId) {
               this.stopRetry();
            }

            // These updates happen before the length and checksum checks, so they take effect even
            // when null is returned.
            this.sequenceId = ackSequence;
            if(declaredLength != length - 3) {
               return null;
            } else {
               byte frameInfo = response[2];
               if(declaredLength == 3) {
                  // A 3-byte acknowledgement adds the bit given by the low nibble of frame info;
                  // resendWindow reads it later.
                  this.windowCount += 1 << (frameInfo & 15);
               }

               int expected = response[length - 1] & 255;
               int sum = 0;

               for(int index = 2; index < length - 2 + 1; ++index) {
                  // The sum is cut to 0..255 after each addition and then compared with the
                  // unsigned last byte.
                  sum = sum + response[index] & 255;
               }

               if(!(sum == expected)) {
                  return null;
               } else {
                  int payloadEnd = length - 3;
                  // The result is frame info followed by reply bytes 5 through length - 2; byte 4
                  // is not copied, so a 7-byte reply gives two bytes.
                  byte[] result = new byte[payloadEnd - 4 + 2];
                  result[0] = frameInfo;

                  for(int index = 1; index < result.length; ++index) {
                     result[index] = response[4 + index];
                  }

                  this.incrementSequence();
                  return result;
               }
            }
         } else {
            return null;
         }
      }
   }

   public final void sendControl(int frameInfo, byte value) {
      this.awaitingAck = true;
      byte[] frame = new byte[6];
      frame[0] = frameHeader;
      frame[1] = 3;
      frame[2] = (byte)frameInfo;
      frame[3] = (byte)this.sequenceId;
      frame[4] = value;
      // Same rule as checksum(), applied to frame info, sequence id and value.
      frame[5] = (byte)(frame[2] + frame[3] + frame[4]);
      this.service.sendData(this.device, frame, this.callback);
      this.incrementSequence();
   }

   private void startRetry() {
      // Each call makes a new Timer; send and sendSingle call stopRetry first, so the earlier
      // timer is cancelled.
      this.retryTimer = new Timer();
      this.retryTask = new RetryTask(this);
      this.retryTimer.schedule(this.retryTask, 500L, 500L);
   }

   final void stopRetry() {
      // Resetting the count gives each new send a fresh set of five retries.
      this.retryCount = 0;
      if(this.retryTask != null) {
         this.retryTask.cancel();
         this.retryTask = null;
      }

      if(this.retryTimer != null) {
         this.retryTimer.cancel();
         this.retryTimer = null;
      }

   }

   // Sends every frame that has not been acknowledged yet.
   static void resendSentFrames(LPCBTCommAnalyser analyser) {
      try {
         // The LinkedHashMap order sends frames again in the order they were first sent.
         for(Object key : analyser.sentFrames.keySet()) {
            if(analyser.sentFrames.get(key) != null) {
               analyser.sendRaw((byte[])analyser.sentFrames.get(key));
            }
         }
      } catch (Exception e) {
         // Any failure while resending drops every pending frame, so later retry runs send
         // nothing.
         analyser.sentFrames.clear();
         e.printStackTrace();
      }
   }
}
