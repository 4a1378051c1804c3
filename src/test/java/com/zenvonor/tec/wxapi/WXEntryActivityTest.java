/*
 * Resolves the intent WeChat would send through Robolectric's package manager, which reads the
 * app's manifest, then builds the activity up to resumed and expects it to have finished.
 */
package com.zenvonor.tec.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
  @Test
  public void weChatStartsItThroughTheManifestAndItCloses() {
    Intent fromWeChat = new Intent().setClassName("com.zenvonor.tec",
        "com.zenvonor.tec.wxapi.WXEntryActivity");
    ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(fromWeChat, 0).activityInfo;
    assertEquals(WXEntryActivity.class.getName(), declared.name);
    // WeChat is another app, so it can start this activity only if it is exported.
    assertTrue(declared.exported);
    assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get()
        .isFinishing());
  }
}
