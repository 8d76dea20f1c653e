/*
 * Handler that turns status codes into BG5Control state. Codes 1 to 4 set the control's ready
 * flag, 5 to 8 clear it, and each forwards the same code to the bg5subject observers. Codes 1, 2
 * and 3 also record a per-API identified flag in the noNetWorkTime preferences, keyed by the
 * bundle's apiName, and code 2 also runs a UserIdentifier for the control's user id. Code 33
 * leaves ready alone and instead starts a verification thread.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.util.UserIdentifier;

final class BG5Handler extends Handler
{
  BG5Handler(BG5Control control)
  {
    this.control=control;
  }
  
  final BG5Control control;
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 2:
      Bundle data2 = message.getData();
      // commit() writes synchronously before observers are notified; a missing apiName makes the
      // key IsIdentifednull.
      SharedPreferences.Editor editor2 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
      editor2.putBoolean("IsIdentifed" + data2.getString("apiName"), true);
      editor2.commit();
      UserIdentifier userIdentifier = new UserIdentifier(control.context, control.userId);
      userIdentifier.identify();
      // The ready flag is set before notifying, so an observer reacting to this status already
      // sees it.
      control.ready = true;
      control.bg5subject.notifyObserverUserStatus(2);
      break;
    case 4:
      control.ready = true;
      control.bg5subject.notifyObserverUserStatus(4);
      break;
    case 5:
      control.ready = false;
      control.bg5subject.notifyObserverUserStatus(5);
      break;
    case 1:
      Bundle data1 = message.getData();
      SharedPreferences.Editor editor1 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
      editor1.putBoolean("IsIdentifed" + data1.getString("apiName"), true);
      editor1.commit();
      control.ready = true;
      control.bg5subject.notifyObserverUserStatus(1);
      break;
    case 33:
      Bundle clientData = message.getData();
      // message.obj must be a Context, or this cast throws ClassCastException; the credentials
      // come from the bundle keys clientID and clientSecret.
      BG5Control.startVerifyThread(control, (Context)message.obj,
        clientData.getString("clientID"),
        clientData.getString("clientSecret"));
      break;
    case 6:
      control.ready = false;
      control.bg5subject.notifyObserverUserStatus(6);
      break;
    case 7:
      control.ready = false;
      control.bg5subject.notifyObserverUserStatus(7);
      break;
    case 3:
      Bundle data3 = message.getData();
      SharedPreferences.Editor editor3 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
      editor3.putBoolean("IsIdentifed" + data3.getString("apiName"), true);
      editor3.commit();
      control.ready = true;
      control.bg5subject.notifyObserverUserStatus(3);
      break;
    case 8:
      control.ready = false;
      control.bg5subject.notifyObserverUserStatus(8);
      break;
    }
    // Every code, including unmatched ones, ends here; unmatched codes change no state.
    super.handleMessage(message);
  }
}
