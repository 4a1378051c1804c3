/*
 * Checks the dp, px and sp conversions under a fixed display and with no context, and json2Map on
 * good, bad and null input.
 */
package com.umeng.umeng_verify_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UmengVerifySdkUtilsTest {
  @Test
  @Config(qualifiers = "440dpi", fontScale = 1.3f)
  public void conversionsFollowDensityAndScaledDensity() {
    Context context = RuntimeEnvironment.getApplication();
    // 440dpi gives density 2.75 and fontScale 1.3 gives scaled density 3.575: 10 dp is 27.5 px,
    // which must round up to 28, and 36 px is 13.09 dp and 10.07 sp.
    assertEquals(28, UmengVerifySdkUtils.dp2px(context, 10));
    assertEquals(13, UmengVerifySdkUtils.px2dp(context, 36));
    assertEquals(10, UmengVerifySdkUtils.px2sp(context, 36));
  }

  @Test
  public void conversionsFallBackToTheUnscaledValueWithoutResources() {
    // With a null context the value comes back unconverted and truncated, so 10.6 gives 10.
    assertEquals(10, UmengVerifySdkUtils.dp2px(null, 10.6f));
    assertEquals(36, UmengVerifySdkUtils.px2dp(null, 36));
    assertEquals(36, UmengVerifySdkUtils.px2sp(null, 36));
  }

  @Test
  public void json2MapTakesTopLevelKeysAndGivesEmptyForBadInput() {
    Map<String, Object> map = UmengVerifySdkUtils.json2Map("{\"code\":600000,\"msg\":\"ok\",\"list\":[1]}");
    assertEquals(3, map.size());
    assertEquals(600000, map.get("code"));
    assertEquals("ok", map.get("msg"));
    // Nested values stay org.json objects rather than Java collections.
    assertTrue(map.get("list") instanceof JSONArray);
    assertTrue(UmengVerifySdkUtils.json2Map("not json").isEmpty());
    assertTrue(UmengVerifySdkUtils.json2Map(null).isEmpty());
  }
}
