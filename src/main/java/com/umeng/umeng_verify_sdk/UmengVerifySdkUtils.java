/*
 * Converts lengths between dp, px and sp using the display density reported by a Context, and
 * flattens a JSON object string into a map of its top-level keys. Each conversion returns its
 * input cast to int when the density lookup throws. json2Map returns an empty map when the string
 * cannot be parsed, and nested values stay as org.json objects.
 */
package com.umeng.umeng_verify_sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UmengVerifySdkUtils {

  // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
  public static int dp2px(Context context, float dpValue) {
    final float scale;
    try {
      scale = context.getResources().getDisplayMetrics().density;
    } catch (Exception e) {
      return (int) dpValue;
    }
    // Adding 0.5f before the cast rounds a positive result to the nearest int: 10 dp at density
    // 2.75 gives 27.5 + 0.5 = 28 px.
    return (int) (dpValue * scale + 0.5f);
  }

  // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
  public static int px2dp(Context context, float pxValue) {
    final float scale;
    try {
      scale = context.getResources().getDisplayMetrics().density;
    } catch (Exception e) {
      return (int) pxValue;
    }
    return (int) (pxValue / scale + 0.5f);
  }

  // 根据手机的分辨率从 px(像素) 的单位 转成为 sp
  public static int px2sp(Context context, float pxValue) {
    final float scale;
    try {
      // scaledDensity includes the user's font-size setting, so this can differ from px2dp for the
      // same pixel value.
      scale = context.getResources().getDisplayMetrics().scaledDensity;
    } catch (Exception e) {
      return (int) pxValue;
    }
    return (int) (pxValue / scale + 0.5f);
  }

  public static HashMap<String, Object> json2Map(String str_json) {
    HashMap<String, Object> res = new HashMap<String, Object>();
    try {

      JSONObject json = new JSONObject(str_json);
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // opt keeps each value's JSON type, such as JSONObject or JSONArray, instead of converting
        // it.
        res.put(key, json.opt(key));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }
}
