/*
 * Drives FlutterAliyunImPlugin through FlutterHost the way Dart would, checking each reply's value
 * or error code. Every test begins attached, initialised and logged in as a fresh user, so group
 * calls run as that user. Groups get random ids because groups made by earlier tests stay in the
 * engine. Event tests listen on the plugin's event channel and compare, in order, the event types
 * Dart receives.
 */
package com.example.flutter_aliyun_im_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvonor.tec.FlutterHost;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine is one per process and keeps its state: each test uses its own user and groups. */
@RunWith(RobolectricTestRunner.class)
public class FlutterAliyunImPluginTest {
  private static final String IM = "flutter_aliyun_im_plugin";

  private final FlutterHost host = new FlutterHost();
  private final FlutterAliyunImPlugin plugin = new FlutterAliyunImPlugin();
  /**
   * JUnit builds a new instance for every test, so each test gets a new random user, host and
   * plugin.
   */
  private final String user = "user-" + UUID.randomUUID();

  private FlutterHost.Reply call(String method, Object... arguments) {
    return host.call(IM, method, arguments);
  }

  /**
   * Creates a group with only an id; value() fails the test at once if the creation is refused.
   */
  private String newGroup() {
    String groupId = "group-" + UUID.randomUUID();
    call("createGroup", "groupId", groupId).value();
    return groupId;
  }

  @Before
  public void attachInitAndLogin() {
    plugin.onAttachedToEngine(host.binding);
    // The reply is the engine's result code, 0 here because appId and appSign are both non-empty.
    assertEquals(0, call("init", "appId", "app", "appSign", "sign", "deviceId", "d1").value());
    // Login with every auth value answers null; later tests log in with only userId and token,
    // which is also accepted.
    assertNull(call("login", "userId", user, "token", "t", "nonce", "n", "timestamp", 1700000000,
        "role", "admin").value());
  }

  @Test
  public void unknownMethodIsNotImplementedAndDetachRemovesTheChannel() {
    // logout is a real method, so notImplemented after detach can only mean the channel no longer
    // reaches the plugin.
    assertTrue(call("noSuchMethod").notImplemented);
    plugin.onDetachedFromEngine(host.binding);
    assertTrue(call("logout").notImplemented);
  }

  @Test
  public void initNeedsAppIdAndAppSign() {
    // A missing appSign is refused with INVALID_ARGUMENT, whereas an empty one, as in the next
    // test, gets through and is answered with the engine's non-zero code.
    assertEquals("INVALID_ARGUMENT", call("init", "appId", "app").errorCode);
  }

  @Test
  public void loginFailsWithTheSdkErrorUntilInitialisedAndNeedsUserAndToken() {
    // The empty appSign also clears the shared engine's initialised flag, so this login fails; the
    // next test's setup initialises it again.
    assertNotEquals(0, call("init", "appId", "app", "appSign", "").value());
    FlutterHost.Reply failed = call("login", "userId", user, "token", "t");
    assertEquals("LOGIN_FAILED", failed.errorCode);
    assertNotNull(failed.errorMessage);
    assertNotNull(failed.errorDetails);
    // The engine is uninitialised here, yet the reply is INVALID_ARGUMENT, not LOGIN_FAILED, so
    // the argument check decides first.
    assertEquals("INVALID_ARGUMENT", call("login", "userId", user).errorCode);
  }

  @Test
  public void logoutSignsOutThenFails() {
    assertNull(call("logout").value());
    // The first logout clears the engine's user, so the second finds nobody logged in.
    assertEquals("LOGOUT_FAILED", call("logout").errorCode);
  }

  @Test
  public void createGroupAnswersItsIdAndRefusesATakenOne() {
    String groupId = "group-" + UUID.randomUUID();
    assertEquals(Map.of("groupId", groupId),
        call("createGroup", "groupId", groupId, "groupName", "Room", "groupMeta", "{}").value());
    // The id is still taken, so the second create fails even without a name.
    assertEquals("CREATE_GROUP_FAILED", call("createGroup", "groupId", groupId).errorCode);
  }

  @Test
  public void joinGroupAnswersItsIdAndRefusesAnUnknownGroup() {
    String groupId = newGroup();
    assertEquals(Map.of("groupId", groupId), call("joinGroup", "groupId", groupId).value());
    assertEquals("JOIN_GROUP_FAILED", call("joinGroup", "groupId", "missing-" + groupId).errorCode);
  }

  @Test
  public void leaveGroupNeedsMembership() {
    String groupId = newGroup();
    // Leaving needs membership, so the test joins first; the second leave fails because the user
    // is no longer in the group.
    call("joinGroup", "groupId", groupId).value();
    assertNull(call("leaveGroup", "groupId", groupId).value());
    assertEquals("LEAVE_GROUP_FAILED", call("leaveGroup", "groupId", groupId).errorCode);
  }

  @Test
  public void deleteGroupClosesItAndRefusesAnUnknownGroup() {
    String groupId = newGroup();
    // The creator never joined, so deleting needs no membership; once deleted, the group is
    // unknown to both join and a second delete.
    assertNull(call("deleteGroup", "groupId", groupId).value());
    assertEquals("JOIN_GROUP_FAILED", call("joinGroup", "groupId", groupId).errorCode);
    assertEquals("DELETE_GROUP_FAILED", call("deleteGroup", "groupId", groupId).errorCode);
  }

  @Test
  public void sentMessagesAreListedOldestFirst() {
    String groupId = newGroup();
    // Sending needs membership, so the test joins first.
    call("joinGroup", "groupId", groupId).value();
    Object first = call("sendMessage", "groupId", groupId, "content", "hello").value();
    Object second = call("sendMessage", "groupId", groupId, "content", "again", "type", 2).value();
    assertNotEquals(first, second);
    // Entries come back in send order, oldest at index 0, with senderId taken from the logged-in
    // user.
    List<?> messages = (List<?>) call("listRecentMessage", "groupId", groupId).value();
    assertEquals(2, messages.size());
    Map<?, ?> oldest = (Map<?, ?>) messages.get(0);
    assertEquals(first, oldest.get("messageId"));
    assertEquals(groupId, oldest.get("groupId"));
    assertEquals("hello", oldest.get("content"));
    assertEquals(user, oldest.get("senderId"));
    // The engine stamps messages with System.currentTimeMillis(), which does not fit an int, so
    // the reply must carry a Long.
    assertTrue(oldest.get("timestamp") instanceof Long);
    assertEquals(second, ((Map<?, ?>) messages.get(1)).get("messageId"));
  }

  @Test
  public void messagesNeedAnExistingGroup() {
    assertEquals("SEND_MESSAGE_FAILED",
        call("sendMessage", "groupId", "missing-" + user, "content", "hello").errorCode);
    assertEquals("LIST_MESSAGE_FAILED",
        call("listRecentMessage", "groupId", "missing-" + user).errorCode);
  }

  @Test
  public void sdkEventsReachDartOnceWhileListening() {
    // Listening starts after the setup's login, so that login's events never reach this list.
    List<Object> events = host.listen(IM + "_event");
    // A second init raises no event, and each later event must still arrive once only.
    call("init", "appId", "app", "appSign", "sign").value();
    call("logout").value();
    call("login", "userId", user, "token", "t").value();
    String groupId = newGroup();
    call("joinGroup", "groupId", groupId).value();
    Object messageId = call("sendMessage", "groupId", groupId, "content", "hi").value();
    List<Object> types = new ArrayList<>();
    for (Object event : events) {
      types.add(((Map<?, ?>) event).get("type"));
    }
    // Expected: logout's disconnect, login's two connect events, then one message for the send;
    // creating and joining raise none.
    assertEquals(List.of("disconnect", "connecting", "connect_success", "group_message_received"),
        types);
    assertEquals(Map.of("code", 0), ((Map<?, ?>) events.get(0)).get("data"));
    assertEquals(messageId, ((Map<?, ?>) ((Map<?, ?>) events.get(3)).get("data")).get("messageId"));

    // The disconnect that logout posts runs only after Dart has cancelled, and is dropped.
    host.messenger.invokeMethod(IM, new MethodCall("logout", null), new FlutterHost.Reply());
    host.messenger.cancel(IM + "_event", null);
    // This login also comes after the cancel, so its events are dropped and the list stays at
    // four.
    call("login", "userId", user, "token", "t").value();
    assertEquals(4, events.size());
  }
}
