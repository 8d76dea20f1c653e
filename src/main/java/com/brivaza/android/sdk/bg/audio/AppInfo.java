/*
 * getId prefers the system ANDROID_ID. Where that is null or shorter than 8 characters, it falls
 * back to a random UUID stored under "id" in the "bg_app_info" preferences, so later calls return
 * the same value.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The phone's id that the BG1 meter remembers; getAppID sends its last 8 characters. It is the
 * ANDROID_ID, or, where that is missing or short, an id made once and kept in the preferences.
 */
final class AppInfo
{
  private final Context context;

  AppInfo(Context paramContext)
  {
    this.context = paramContext;
  }

  public final String getId()
  {
    String id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (id != null && id.length() >= 8)
      return id;
    SharedPreferences prefs = this.context.getSharedPreferences("bg_app_info", 0);
    id = prefs.getString("id", null);
    if (id == null) {
      // Removing the hyphens turns the 36-character UUID into 32 hex characters.
      id = UUID.randomUUID().toString().replace("-", "");
      // commit writes synchronously, so the id is stored before getId returns.
      prefs.edit().putString("id", id).commit();
    }
    return id;
  }
}
