/*
 * Drives WechatPaySdkPlugin over its method and event channels through FlutterHost. Only tests
 * that call WeChatApp.install have a WeChat package present. Besides the replies, it checks the
 * static getters and the broadcast pay-result path. Results on that path must reach Dart exactly
 * once, and are held if nobody listens yet.
 */
package com.zenvonor.wechat_pay_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zenvonor.tec.FlutterHost;
import com.zenvonor.tec.WeChatApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WechatPaySdkPluginTest {
  private static final String PAY = "wechat_pay_sdk";
  private static final String EVENTS = "wechat_pay_sdk/events";

  private final FlutterHost host = new FlutterHost();
  private final WechatPaySdkPlugin plugin = new WechatPaySdkPlugin();
  private final Application app = RuntimeEnvironment.getApplication();

  private FlutterHost.Reply call(String method, Object... arguments) {
    return host.call(PAY, method, arguments);
  }

  private FlutterHost.Reply pay(Object... extra) {
    // Extras are appended after the complete order, and FlutterHost keeps the last value of a
    // repeated key, so pay("sign", null) sends a null sign.
    List<Object> order = new ArrayList<>(Arrays.asList("appId", "wx-app", "partnerId", "p-1",
        "prepayId", "prepay-1", "nonceStr", "n-1", "timeStamp", "1700000000", "sign", "s-1"));
    order.addAll(Arrays.asList(extra));
    return call("pay", order.toArray());
  }

  @Before
  public void attach() {
    // getInstance, getAppId and getWxApi are static, and only detach clears them.
    plugin.onAttachedToEngine(host.binding);
  }

  @Test
  public void registerAppAnswersTheSdkAndKeepsTheEarlierAppIdOnBadInput() throws Exception {
    // The reply is false while WeChat is absent and true once it is installed.
    assertEquals(false, call("registerApp", "appId", "wx-app").value());
    WeChatApp.install(WeChatApp.PAY_SUPPORTED);
    assertEquals(true, call("registerApp", "appId", "wx-app").value());
    assertEquals("INVALID_ARGUMENT", call("registerApp", "appId", "").errorCode);
    assertEquals("INVALID_ARGUMENT", call("registerApp").errorCode);
    // Both bad calls fail without replacing the stored id, so the earlier one remains.
    assertEquals("wx-app", WechatPaySdkPlugin.getAppId());
  }

  @Test
  public void isWeChatInstalledFollowsTheAppAfterRegistration() throws Exception {
    assertEquals("NOT_REGISTERED", call("isWeChatInstalled").errorCode);
    call("registerApp", "appId", "wx-app").value();
    assertEquals(false, call("isWeChatInstalled").value());
    WeChatApp.install(WeChatApp.PAY_SUPPORTED);
    assertEquals(true, call("isWeChatInstalled").value());
  }

  @Test
  public void payHandsTheRequestToWeChat() throws Exception {
    WeChatApp.install(WeChatApp.PAY_SUPPORTED);
    call("registerApp", "appId", "wx-app").value();
    assertEquals(true, pay("packageValue", "Sign=WXPay").value());
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("com.tencent.mm", started.getComponent().getPackageName());
    PayReq sent = new PayReq();
    // Decoding the started intent's extras back into a PayReq shows that the order's values were
    // carried to WeChat.
    sent.fromBundle(started.getExtras());
    assertEquals("prepay-1", sent.prepayId);
    assertEquals("s-1", sent.sign);
  }

  @Test
  public void payIsRefusedBeforeRegistrationWithoutWeChatOrOnAnOldOne() throws Exception {
    // Refusals come in order: registration first, then the presence of WeChat, then its version,
    // where one below PAY_SUPPORTED is too old.
    assertEquals("NOT_REGISTERED", pay().errorCode);
    call("registerApp", "appId", "wx-app").value();
    assertEquals("NOT_INSTALLED", pay().errorCode);
    WeChatApp.install(WeChatApp.PAY_SUPPORTED - 1);
    assertEquals("VERSION_NOT_SUPPORT", pay().errorCode);
  }

  @Test
  public void payNeedsEveryRequiredValue() throws Exception {
    WeChatApp.install(WeChatApp.PAY_SUPPORTED);
    call("registerApp", "appId", "wx-app").value();
    assertEquals("INVALID_ARGUMENT", pay("sign", null).errorCode);
    // No activity was started, so the missing value was caught before the request went to WeChat.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void payResultIsHeldUntilDartListensAndReachesItOnce() {
    call("registerApp", "appId", "wx-app").value();
    assertSame(plugin, WechatPaySdkPlugin.getInstance());
    assertEquals("wx-app", WechatPaySdkPlugin.getAppId());
    assertNotNull(WechatPaySdkPlugin.getWxApi());
    // Sent before anyone listens and with no message; idling delivers the broadcast so the plugin
    // can hold the result.
    WechatPaySdkPlugin.broadcastPayResult(app, -2, null);
    FlutterHost.idle();
    List<Object> events = host.listen(EVENTS);
    // Listening hands over the held result, with the null message sent as an empty string.
    assertEquals(List.of(Map.of("errCode", -2, "errStr", "")), events);
    WechatPaySdkPlugin.broadcastPayResult(app, 0, "ok");
    FlutterHost.idle();
    assertEquals(Map.of("errCode", 0, "errStr", "ok"), events.get(1));
    // Two events in all shows the held result was not sent again with the second.
    assertEquals(2, events.size());
  }

  @Test
  public void detachUnregistersTheReceiverAndClearsTheGetters() {
    call("registerApp", "appId", "wx-app").value();
    List<Object> events = host.listen(EVENTS);
    plugin.onDetachedFromEngine(host.binding);
    WechatPaySdkPlugin.broadcastPayResult(app, 0, "ok");
    FlutterHost.idle();
    assertTrue(events.isEmpty());
    assertNull(WechatPaySdkPlugin.getInstance());
    assertNull(WechatPaySdkPlugin.getWxApi());
    assertNull(WechatPaySdkPlugin.getAppId());
    assertTrue(call("registerApp", "appId", "wx-app").notImplemented);
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    assertTrue(call("openWeChat").notImplemented);
  }
}
