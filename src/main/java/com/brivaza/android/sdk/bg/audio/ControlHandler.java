/*
 * Turns result codes from the authorization threads into state on BG1Control and observer
 * callbacks. Codes 1 to 4 set authorized to true, codes 5 to 8 set it to false, and each case
 * passes its own code to bg1Subject.notifyObserverUserStatus. Codes 1, 2 and 3 also record a
 * per-API flag in the "noNetWorkTime" preferences. Code 33 starts the authorization flow from a
 * Context and client credentials carried in the message.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ControlHandler extends Handler {
	final BG1Control control;

	  ControlHandler(BG1Control paramBG1Control)
	  {
	    this.control = paramBG1Control;
	  }

	  @Override
	  public final void handleMessage(Message paramMessage) {
	    switch (paramMessage.what) {
	    // RegisterThread posts the return value of AccountStore.authorize as the message code, so
	    // which case runs after a confirmed dialog depends on that method's result.
	    case 1:
	      Bundle localBundle1 = paramMessage.getData();
	      // Mode 0 is Context.MODE_PRIVATE, so only this app can read the flag.
	      SharedPreferences localSharedPreferences4 = this.control.context.getSharedPreferences("noNetWorkTime", 0);
			    SharedPreferences.Editor localEditor1 = localSharedPreferences4.edit();
			    // The key is "IsIdentifed" followed by the bundle's apiName, so apiName
			    // "OpenApiBG" gives "IsIdentifedOpenApiBG"; a missing apiName appends the text
			    // "null" instead.
			    StringBuilder localStringBuilder1 = new StringBuilder("IsIdentifed");
			    String str6 = localStringBuilder1.append(localBundle1.getString("apiName")).toString();
			    localEditor1.putBoolean(str6, true);
			    // commit writes synchronously, so the flag is stored before observers are notified
			    // below.
			    localEditor1.commit();
	      if (this.control.debugLog);
	      String str7 = this.control.tag;
	      this.control.authorized = true;
	      this.control.bg1Subject.notifyObserverUserStatus(1);
	      break;
	    case 2:
	      Bundle localBundle2 = paramMessage.getData();
	      SharedPreferences localSharedPreferences3 = this.control.context.getSharedPreferences("noNetWorkTime", 0);
			      SharedPreferences.Editor localEditor2 = localSharedPreferences3.edit();
			      StringBuilder localStringBuilder2 = new StringBuilder("IsIdentifed");
			      String str4 = localStringBuilder2.append(localBundle2.getString("apiName")).toString();
			      localEditor2.putBoolean(str4, true);
			      localEditor2.commit();
	      if (this.control.debugLog);
	      String str5 = this.control.tag;
	      this.control.authorized = true;
	      // Only code 2 also persists the control's clientKey, through saveClientKey, before
	      // notifying observers.
	      BG1Control.saveClientKey(this.control, this.control.clientKey);
	      this.control.bg1Subject.notifyObserverUserStatus(2);
	      break;
	    case 3:
	      Bundle localBundle3 = paramMessage.getData();
	      SharedPreferences localSharedPreferences2 = this.control.context.getSharedPreferences("noNetWorkTime", 0);
			      SharedPreferences.Editor localEditor3 = localSharedPreferences2.edit();
			      StringBuilder localStringBuilder3 = new StringBuilder("IsIdentifed");
			      String str2 = localStringBuilder3.append(localBundle3.getString("apiName")).toString();
			      localEditor3.putBoolean(str2, true);
			      localEditor3.commit();
	      if (this.control.debugLog);
	      String str3 = this.control.tag;
	      this.control.authorized = true;
	      this.control.bg1Subject.notifyObserverUserStatus(3);
	      break;
	    // Code 4 marks the user authorized without writing the preference flag.
	    case 4:
	      String str1;
	      if (this.control.debugLog)
	      	str1 = this.control.tag;
	      this.control.authorized = true;
	      this.control.bg1Subject.notifyObserverUserStatus(4);
	      break;
	    case 5:
	      if (this.control.debugLog);
	      String localObject = this.control.tag;
	      this.control.authorized = false;
	      this.control.bg1Subject.notifyObserverUserStatus(5);
	      break;
	    case 6:
	      if (this.control.debugLog);
	      String str8 = this.control.tag;
	      this.control.authorized = false;
	      this.control.bg1Subject.notifyObserverUserStatus(6);
	      break;
	    // Code 7 comes from AuthCancelListener when the dialog is cancelled; unlike the other
	    // cases it touches no tag or debug state.
	    case 7:
	    	this.control.authorized = false;
	    	this.control.bg1Subject.notifyObserverUserStatus(7);
	    	break;
	    // Code 8 is what IdentifyThread and RegisterThread post when fetching or authorizing
	    // throws.
	    case 8:
	      if (this.control.debugLog) {
	      	String str9 = this.control.tag;
	      }
	      this.control.authorized = false;
	      this.control.bg1Subject.notifyObserverUserStatus(8);
	      break;
	    // obj must be a Context, because it is cast before use, and the bundle should carry
	    // "clientID" and "clientSecret"; this last case needs no break.
	    case 33:
	      if (this.control.debugLog);
	      String str12 = this.control.tag;
	      Bundle localBundle = paramMessage.getData();
	      String  str10 = localBundle.getString("clientID");
	      String  str11 = localBundle.getString("clientSecret");
	      BG1Control.startAuthThread(control, (Context)paramMessage.obj, str10, str11);
	    }
	    // Every code, including ones matched by no case, is also passed to the base Handler.
	    super.handleMessage(paramMessage);
	  }
}
