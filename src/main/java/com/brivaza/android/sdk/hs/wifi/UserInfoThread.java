/*
 * Logs in again from stored user info on a background thread. It reads email, host, client id and
 * secret from the prefix-named "userinfo" preferences and calls AccountApi.login. When the reply
 * code is "100" and an access token is present, it connects the control as the static user id and
 * then saves the returned tokens, expiry and user id through AccountStore.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountApi;
import com.brivaza.android.sdk.auth.AccountResponse;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.config.ApiConstants;

/**
 * @hide
 */
final class UserInfoThread extends Thread {
   final HS5WiFiControl control;
   private final Context context;
   private final String prefix;

   UserInfoThread(HS5WiFiControl hs5WiFiControl, Context context, String prefix) {
      control = hs5WiFiControl;
      this.context = context;
      this.prefix = prefix;
   }

   @Override
   public final void run() {
      // Each key falls back to an empty string when absent. Each read opens the same private
      // preferences file, named prefix plus "userinfo".
      String email = context.getSharedPreferences((new StringBuilder(String.valueOf(prefix))).append("userinfo").toString(), 0).getString("email", "");
      String host = context.getSharedPreferences((new StringBuilder(String.valueOf(prefix))).append("userinfo").toString(), 0).getString("Host", "");
      // An empty or missing Host falls back to ApiConstants.defaultHost.
      if ("".equals(host))
         host = ApiConstants.defaultHost;
      String clientId = context.getSharedPreferences((new StringBuilder(String.valueOf(prefix))).append("userinfo").toString(), 0).getString("client_id", "");
      String clientSecret = context.getSharedPreferences((new StringBuilder(String.valueOf(prefix))).append("userinfo").toString(), 0).getString("client_secret", "");
      if (control.logEnabled)
         new StringBuilder("client_id==").append(clientId);
      if (control.logEnabled)
         new StringBuilder("client_id==").append(clientId);
      AccountApi accountApi = new AccountApi(context);
      AccountResponse accountResponse = new AccountResponse();
      try {
      accountResponse = accountApi.login(clientId, clientSecret, email, host);
      }
      catch (Exception exception) {
      exception.printStackTrace();
      }
      // If login threw, the blank response created before the call is checked here instead.
      if ("100".equals(accountResponse.getCode()) && accountResponse.getAccessToken() != null) {
         control.connect(HS5WiFiControl.userId);
         AccountStore.save(context, null, accountResponse.getAccessToken(), null, accountResponse.getRefreshToken(), accountResponse.getExpireTime(), null, null, accountResponse.getUserId());
      }
   }
}
