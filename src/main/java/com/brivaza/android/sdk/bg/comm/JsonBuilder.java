/*
 * Builds JSON strings of the form key mapped to an array of objects from string arrays, returning
 * null if the JSON library throws JSONException.
 */
package com.brivaza.android.sdk.bg.comm;

import com.brivaza.android.sdk.bg.bluetooth.TimedValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder
{
  public static String buildDataJson(String paramString, String[] paramArrayOfString)
  {
    ArrayList localArrayList = new ArrayList();
    // Reads alternating date and value strings. An odd trailing element is skipped, and a
    // non-numeric value throws NumberFormatException out of this method.
    for (int i = 0; i < paramArrayOfString.length / 2; i++) {
      TimedValue localTimedValue = new TimedValue();
      localTimedValue.setDate(paramArrayOfString[(i * 2)]);
      localTimedValue.setValue(Integer.parseInt(paramArrayOfString[(i * 2 + 1)]));
      localArrayList.add(localTimedValue);
    }

    try
    {
      JSONArray localJSONArray = new JSONArray();
      JSONObject localJSONObject1 = new JSONObject();

      for (int j = 0; j < localArrayList.size(); j++) {
        TimedValue localTimedValue = (TimedValue)localArrayList.get(j);
        String str1 = localTimedValue.getDate();
        // Values pass through int and back to a string, so 007 becomes 7 and each entry holds
        // strings, for example date d with value 7.
        String str2 = new StringBuilder(String.valueOf(localTimedValue.getValue())).toString();
        JSONObject localJSONObject2 = new JSONObject();
        localJSONObject2.put("date", str1);
        localJSONObject2.put("value", str2);
        localJSONArray.put(localJSONObject2);
      }

      localJSONObject1.put(paramString, localJSONArray);
      return localJSONObject1.toString();
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }return null;
  }

  /**
   * Produces a single object inside the array: key k with values 1 and 2 and keys a and b gives k
   * mapped to an array holding one object with a=1 and b=2. The loop runs over the values array's
   * length, so a shorter keys array throws ArrayIndexOutOfBoundsException. A repeated key keeps
   * its last value.
   */
  public static String buildJsonObject(String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
  {
    try
    {
      JSONObject localJSONObject1 = new JSONObject();
      JSONArray localJSONArray = new JSONArray();
      JSONObject localJSONObject2 = new JSONObject();
      // Keys come from the third argument, values from the second
      for (int i = 0; i < paramArrayOfString1.length; i++) {
        localJSONObject2.put(paramArrayOfString2[i], paramArrayOfString1[i]);
      }

      localJSONArray.put(localJSONObject2);
      localJSONObject1.put(paramString, localJSONArray);
      return localJSONObject1.toString();
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }return null;
  }
}
