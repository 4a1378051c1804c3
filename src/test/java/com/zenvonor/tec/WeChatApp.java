/*
 * Builds a PackageInfo for com.tencent.mm that carries the SDK's own expected signature and
 * OpenSDK metadata, then installs it in Robolectric's package manager. install takes the version
 * as an argument so tests can make WeChat too old, as PAY_SUPPORTED - 1 does.
 */
package com.zenvonor.tec;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat app on the phone, for runs that need it present: a package com.tencent.mm in
 * Robolectric's package manager, signed with the certificate the OpenSDK checks.
 */
public final class WeChatApp {
  /** The lowest OPEN_SDK_VERSION that the plugin accepts for payment. */
  public static final int PAY_SUPPORTED = Build.PAY_SUPPORTED_SDK_INT;

  private WeChatApp() {}

  public static void install(int openSdkVersion) throws Exception {
    // The expected signature is a private static field of the SDK, read by reflection so the
    // package matches what the SDK compares against.
    Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE");
    signature.setAccessible(true);
    PackageInfo info = new PackageInfo();
    info.packageName = "com.tencent.mm";
    info.signatures = new Signature[] {new Signature((String) signature.get(null))};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    info.applicationInfo.metaData = new Bundle();
    info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
    info.applicationInfo.metaData.putString(
        "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }
}
