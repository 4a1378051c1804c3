/*
 * Prints every reply instead of asserting, so its output shows what Dart would see. Each host.call
 * has already idled the main looper, so replies are complete when printed. WeChat is missing for
 * the first three pay-channel calls and installed for the rest. The event lists are printed only
 * after detach, so they show everything gathered during the run.
 */
package com.zenvonor.tec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.flutter_aliyun_im_plugin.FlutterAliyunImPlugin;
import com.umeng.umeng_verify_sdk.UmengVerifySdkUtils;
import com.zenvonor.wechat_pay_sdk.WechatPaySdkPlugin;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app run end to end, with the engine's and Dart's part played here: attaches both plugins,
 * calls each method once, starts the WeChat callback activity, calls the utility class, detaches.
 * Run it with `mvn -q test -Dtest=AppExample`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AppExample {
  private static final String IM = "flutter_aliyun_im_plugin";
  private static final String PAY = "wechat_pay_sdk";

  private final FlutterHost host = new FlutterHost();

  private void print(String what, Object reply) {
    System.out.println(what + " -> " + reply);
  }

  @Test
  public void run() throws Exception {
    FlutterAliyunImPlugin im = new FlutterAliyunImPlugin();
    WechatPaySdkPlugin pay = new WechatPaySdkPlugin();
    im.onAttachedToEngine(host.binding);
    pay.onAttachedToEngine(host.binding);
    // Listening before any call lets the lists catch login, message and pay-result events.
    List<Object> imEvents = host.listen(IM + "_event");
    List<Object> payEvents = host.listen(PAY + "/events");

    print("init", host.call(IM, "init", "appId", "demo-app", "appSign", "demo-sign"));
    print("login", host.call(IM, "login", "userId", "alice", "token", "alice-token"));
    print("createGroup", host.call(IM, "createGroup", "groupId", "room-1", "groupName", "Room 1"));
    print("joinGroup", host.call(IM, "joinGroup", "groupId", "room-1"));
    print("sendMessage", host.call(IM, "sendMessage", "groupId", "room-1", "content", "hello"));
    print("sendMessage", host.call(IM, "sendMessage", "groupId", "room-1", "content", "again"));
    print("listRecentMessage", host.call(IM, "listRecentMessage", "groupId", "room-1"));
    print("leaveGroup", host.call(IM, "leaveGroup", "groupId", "room-1"));
    // Deleting needs no membership, so it succeeds after leaveGroup and frees the fixed id room-1
    // again.
    print("deleteGroup", host.call(IM, "deleteGroup", "groupId", "room-1"));
    print("logout", host.call(IM, "logout"));

    Object[] order = {"appId", "wx-demo", "partnerId", "1900000109", "prepayId", "wx-prepay-1",
        "nonceStr", "nonce-1", "timeStamp", "1700000000", "sign", "demo-sign"};
    // Without WeChat, registerApp answers false and pay is refused, as the plugin tests expect.
    print("registerApp (no WeChat)", host.call(PAY, "registerApp", "appId", "wx-demo"));
    print("isWeChatInstalled", host.call(PAY, "isWeChatInstalled"));
    print("pay (no WeChat)", host.call(PAY, "pay", order));
    // PAY_SUPPORTED is the lowest version the plugin accepts, so pay is now handed to WeChat.
    WeChatApp.install(WeChatApp.PAY_SUPPORTED);
    print("registerApp", host.call(PAY, "registerApp", "appId", "wx-demo"));
    print("isWeChatInstalled", host.call(PAY, "isWeChatInstalled"));
    print("pay", host.call(PAY, "pay", order));
    // The shadow application records the started intent instead of launching anything.
    print("WeChat started", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    // The app's WeChat callback hands back an unpaid result.
    Context app = host.binding.getApplicationContext();
    WechatPaySdkPlugin.broadcastPayResult(app, -2, "user cancelled");
    // Idling delivers the broadcast, so the result reaches payEvents before the next step.
    FlutterHost.idle();

    // An explicit intent for the app's own WXEntryActivity; resolving it shows that the manifest
    // declares that class.
    Intent fromWeChat = new Intent().setClassName("com.zenvonor.tec",
        "com.zenvonor.tec.wxapi.WXEntryActivity");
    print("WXEntryActivity resolves to", app.getPackageManager().resolveActivity(fromWeChat, 0)
        .activityInfo.name);
    Activity entry = Robolectric.buildActivity(
        com.zenvonor.tec.wxapi.WXEntryActivity.class, fromWeChat).setup().get();
    // setup() takes the activity to resumed; WXEntryActivityTest expects this flag to be true.
    print("WXEntryActivity finishing", entry.isFinishing());

    // xxhdpi is 480 dpi, density 3 with the default font scale, so 10 dp gives 30 px, and 30 px
    // gives 10 dp and 10 sp.
    print("dp2px(10)", UmengVerifySdkUtils.dp2px(app, 10));
    print("px2dp(30)", UmengVerifySdkUtils.px2dp(app, 30));
    print("px2sp(30)", UmengVerifySdkUtils.px2sp(app, 30));
    // code is quoted here, so it stays a String in the map, unlike the number in the utility test.
    print("json2Map", UmengVerifySdkUtils.json2Map("{\"code\":\"600000\",\"token\":\"t-1\"}"));

    im.onDetachedFromEngine(host.binding);
    pay.onDetachedFromEngine(host.binding);
    print("im events", imEvents);
    print("pay events", payEvents);
    // Both channels are gone, so this prints notImplemented and getInstance prints null.
    print("after detach, init", host.call(IM, "init", "appId", "a", "appSign", "s"));
    print("after detach, getInstance", WechatPaySdkPlugin.getInstance());
  }
}
