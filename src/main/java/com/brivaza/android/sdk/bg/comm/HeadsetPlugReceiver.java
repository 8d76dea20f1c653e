/*
 * Reacts to headset plug broadcasts for a BG_CommManager, ignoring every other action and any
 * intent without a state extra. Plug-in (state 1) marks the volume as adjusted, raises the music
 * stream to its maximum with the volume UI shown and notifies observers. Unplug (state 0) restores
 * the manager's saved volume if it was adjusted, clears the flag and notifies observers.
 */
package com.brivaza.android.sdk.bg.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;

import java.util.Enumeration;

final class HeadsetPlugReceiver extends BroadcastReceiver
{
  final BG_CommManager manager;

  HeadsetPlugReceiver(BG_CommManager paramBG_CommManager)
  {
    this.manager = paramBG_CommManager;
  }

  public final void onReceive(Context paramContext, Intent paramIntent) {
    if ("android.intent.action.HEADSET_PLUG".equals(paramIntent.getAction()) && paramIntent.hasExtra("state"))
    {
      if (paramIntent.getIntExtra("state", 0) == 0)
      {
        // Restore the volume saved before the headset was plugged in
        if (BG_CommManager.volumeAdjusted) {
          // The saved volume is the one read when the manager was constructed, not the level just
          // before this plug-in.
          this.manager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, BG_CommManager.savedVolume, AudioManager.FLAG_SHOW_UI);
        }

        BG_CommManager.volumeAdjusted = false;

        Enumeration localEnumeration1 = this.manager.msgSubject.getObservers();

        while (localEnumeration1.hasMoreElements()) {
          ((Interface_Observer_BGCoomMsg)localEnumeration1.nextElement()).msgHeadsetPullOut();
        }
      }

      if (paramIntent.getIntExtra("state", 0) == 1)
      {
        BG_CommManager.volumeAdjusted = true;

        int i = this.manager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.manager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI);
        Enumeration localEnumeration2 = this.manager.msgSubject.getObservers();
        while (localEnumeration2.hasMoreElements()) {
          ((Interface_Observer_BGCoomMsg)localEnumeration2.nextElement()).msgHeadsetPluIn();
        }
      }
    }
  }
}
