/*
 * Empty final class in the plugin package that declares no members.
 */
package com.example.flutter_aliyun_im_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.im.AliVCIMEngine;
import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImAuth;
import com.aliyun.im.interaction.ImCloseGroupReq;
import com.aliyun.im.interaction.ImCreateGroupReq;
import com.aliyun.im.interaction.ImCreateGroupRsp;
import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImLeaveGroupReq;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImMessage;
import com.aliyun.im.interaction.ImMessageLevel;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImTokenCallback;
import com.aliyun.im.interaction.ImUser;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterAliyunImPlugin implements FlutterPlugin, MethodCallHandler, StreamHandler {
  private static final String TAG = "FlutterAliyunImPlugin";

  private MethodChannel channel;
  private EventChannel eventChannel;
  /**
   * Set by onListen and cleared by onCancel; while null, sendEvent drops every event.
   */
  private EventChannel.EventSink eventSink;
  /**
   * Application context from the binding, passed to the engine in init; it stays null until
   * onAttachedToEngine runs.
   */
  private Context context;
  /**
   * Written by joinGroup and reset to null by a successful leaveGroup or deleteGroup for the same
   * id.
   */
  private String currentGroupId;
  /**
   * Flipped to true only after the listener is attached, so if init throws first, a later init
   * call tries to register again.
   */
  private boolean sdkListenerAdded = false;
  private boolean messageListenerAdded = false;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The channel names must match those used on the Dart side; this one instance serves as both
    // the method handler and the stream handler.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_aliyun_im_plugin");
    channel.setMethodCallHandler(this);

    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_aliyun_im_plugin_event");
    eventChannel.setStreamHandler(this);

    // The application context is used rather than an activity context, so it outlives activity
    // recreation.
    context = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // Unknown method names get notImplemented, which surfaces in Dart as a MissingPluginException.
    switch (call.method) {
      case "init":
        init(call, result);
        break;
      case "login":
        login(call, result);
        break;
      case "logout":
        logout(result);
        break;
      case "createGroup":
        createGroup(call, result);
        break;
      case "joinGroup":
        joinGroup(call, result);
        break;
      case "leaveGroup":
        leaveGroup(call, result);
        break;
      case "deleteGroup":
        deleteGroup(call, result);
        break;
      case "sendMessage":
        sendMessage(call, result);
        break;
      case "listRecentMessage":
        listRecentMessage(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * Initialize SDK
   */
  private void init(MethodCall call, Result result) {
    String appId = call.argument("appId");
    String appSign = call.argument("appSign");
    String deviceId = call.argument("deviceId");

    // deviceId is optional, but appId and appSign must both be present or the call fails before
    // the engine is touched.
    if (appId == null || appSign == null) {
      result.error("INVALID_ARGUMENT", "appId and appSign are required", null);
      return;
    }

    try {
      ImSdkConfig config = new ImSdkConfig();
      config.deviceId = deviceId != null ? deviceId : "flutter_device";
      config.appId = appId;
      config.appSign = appSign;

      // The engine's int return code goes back to Dart as the success value, unchecked; only a
      // thrown exception becomes INIT_FAILED.
      int code = AliVCIMEngine.instance().init(context, config);

      // Add SDK listener
      if (!sdkListenerAdded) {
        AliVCIMEngine.instance().addSdkListener(new ImSdkListener() {
          @Override
          public void onConnecting() {
            Log.d(TAG, "onConnecting");
            sendEvent("connecting", null);
          }

          @Override
          public void onConnectSuccess() {
            Log.d(TAG, "onConnectSuccess");
            sendEvent("connect_success", null);
          }

          @Override
          public void onConnectFailed(Error error) {
            Log.e(TAG, "onConnectFailed: " + error.msg);
            sendEvent("connect_failed", errorToMap(error));
          }

          @Override
          public void onDisconnect(int code) {
            Log.d(TAG, "onDisconnect: " + code);
            // Map.of builds an immutable map; the int code is boxed here, so it can never be null.
            sendEvent("disconnect", Map.of("code", code));
          }

          @Override
          public void onTokenExpired(ImTokenCallback callback) {
            Log.w(TAG, "onTokenExpired");
            sendEvent("token_expired", null);
            // No new token is supplied: Dart is told through token_expired, and then the SDK
            // callback is failed straight away with code -1.
            callback.onError(new Error(-1, "Token expired"));
          }

          @Override
          public void onReconnectSuccess(ArrayList<ImGroupInfo> imGroupList) {
            Log.d(TAG, "onReconnectSuccess");
            // The reconnected group list is not forwarded; the event carries no data.
            sendEvent("reconnect_success", null);
          }
        });
        sdkListenerAdded = true;
      }

      // Add message listener
      if (!messageListenerAdded) {
        AliVCIMEngine.instance().getMessageManager().addMessageListener(new ImMessageListener() {
          @Override
          public void onRecvC2cMessage(ImMessage msg) {
            Log.d(TAG, "onRecvC2cMessage: " + msg.data);
            sendEvent("c2c_message_received", messageToMap(msg));
          }

          @Override
          public void onRecvGroupMessage(ImMessage msg, String groupId) {
            Log.d(TAG, "onRecvGroupMessage: " + msg.data);
            // The groupId parameter is not passed on; the map's groupId comes from the message
            // itself.
            sendEvent("group_message_received", messageToMap(msg));
          }

          @Override
          public void onDeleteGroupMessage(String msgId, String groupId) {
            Log.d(TAG, "onDeleteGroupMessage: msgId=" + msgId + ", groupId=" + groupId);
            // Map.of throws NullPointerException if msgId or groupId is null.
            sendEvent("message_deleted", Map.of("messageId", msgId, "groupId", groupId));
          }
        });
        messageListenerAdded = true;
      }

      result.success(code);
    } catch (Exception e) {
      Log.e(TAG, "Init failed: " + e.getMessage());
      result.error("INIT_FAILED", e.getMessage(), null);
    }
  }

  /**
   * Login
   */
  private void login(MethodCall call, Result result) {
    String userId = call.argument("userId");
    String token = call.argument("token");
    String nonce = call.argument("nonce");
    // Flutter delivers a Dart int that fits in 32 bits as Integer, so the timestamp is read as
    // one.
    Integer timestamp = call.argument("timestamp");
    String role = call.argument("role");

    if (userId == null || token == null) {
      result.error("INVALID_ARGUMENT", "userId and token are required", null);
      return;
    }

    try {
      ImLoginReq req = new ImLoginReq();
      // Only the user id is supplied; the second constructor argument is null.
      req.user = new ImUser(userId, null);
      // Missing nonce and role become empty strings, and a missing timestamp becomes the current
      // time in seconds, e.g. 12,345,678 ms divided by 1000L gives 12,345.
      req.userAuth = new ImAuth(
              nonce != null ? nonce : "",
              timestamp != null ? timestamp : System.currentTimeMillis() / 1000L,
              role != null ? role : "",
              token
      );

      AliVCIMEngine.instance().login(req, new ImSdkCallback() {
        @Override
        public void onSuccess() {
          // SDK callbacks may arrive off the main thread, and Flutter's Result must be answered on
          // the platform thread, so each reply is posted to the main looper.
          new Handler(Looper.getMainLooper()).post(() -> {
            result.success(null);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            // The SDK error code travels as the details argument, so Dart reads it from
            // PlatformException.details.
            result.error("LOGIN_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Login failed: " + e.getMessage());
      // This catch replies directly, without posting, because it is still on the onMethodCall
      // thread.
      result.error("LOGIN_FAILED", e.getMessage(), null);
    }
  }

  /**
   * Logout
   */
  private void logout(Result result) {
    try {
      AliVCIMEngine.instance().logout(new ImSdkCallback() {
        @Override
        public void onSuccess() {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.success(null);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("LOGOUT_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Logout failed: " + e.getMessage());
      // Posting from the catch only defers the reply, since onMethodCall already runs on the main
      // thread.
      new Handler(Looper.getMainLooper()).post(() -> {
        result.error("LOGOUT_FAILED", e.getMessage(), null);
      });
    }
  }

  /**
   * Create Group
   */
  private void createGroup(MethodCall call, Result result) {
    String groupId = call.argument("groupId");
    String groupName = call.argument("groupName");
    String groupMeta = call.argument("groupMeta");

    if (groupId == null) {
      result.error("INVALID_ARGUMENT", "groupId is required", null);
      return;
    }

    try {
      ImCreateGroupReq req = new ImCreateGroupReq();
      req.groupId = groupId;
      // Without a name the group is named after its id; groupMeta is set only when given, so the
      // request's default is kept otherwise.
      req.groupName = groupName != null ? groupName : groupId;
      if (groupMeta != null) {
        req.groupMeta = groupMeta;
      }

      AliVCIMEngine.instance().getGroupManager().createGroup(req, new ImSdkValueCallback<ImCreateGroupRsp>() {
        @Override
        public void onSuccess(ImCreateGroupRsp resp) {
          new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> resultMap = new HashMap<>();
            // Dart receives a map holding the groupId from the response, not the requested one.
            resultMap.put("groupId", resp.groupId);
            result.success(resultMap);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("CREATE_GROUP_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Create group failed: " + e.getMessage());
      new Handler(Looper.getMainLooper()).post(() -> {
        result.error("CREATE_GROUP_FAILED", e.getMessage(), null);
      });
    }
  }

  /**
   * Join Group
   */
  private void joinGroup(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    if (groupId == null) {
      result.error("INVALID_ARGUMENT", "groupId is required", null);
      return;
    }

    try {
      // Recorded before the request is sent, so it holds this id even if the join then fails.
      currentGroupId = groupId;
      ImJoinGroupReq req = new ImJoinGroupReq();
      req.groupId = groupId;
      AliVCIMEngine.instance().getGroupManager().joinGroup(req, new ImSdkValueCallback<ImJoinGroupRsp>() {
        @Override
        public void onSuccess(ImJoinGroupRsp resp) {
          new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> resultMap = new HashMap<>();
            // The returned id is read from resp.groupInfo, so the response must carry group info.
            resultMap.put("groupId", resp.groupInfo.groupId);
            result.success(resultMap);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("JOIN_GROUP_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Join group failed: " + e.getMessage());
      result.error("JOIN_GROUP_FAILED", e.getMessage(), null);
    }
  }

  /**
   * Leave Group
   */
  private void leaveGroup(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    if (groupId == null) {
      result.error("INVALID_ARGUMENT", "groupId is required", null);
      return;
    }

    try {
      ImLeaveGroupReq req = new ImLeaveGroupReq();
      req.groupId = groupId;
      AliVCIMEngine.instance().getGroupManager().leaveGroup(req, new ImSdkCallback() {
        @Override
        public void onSuccess() {
          // Clear current group ID if it matches
          if (groupId.equals(currentGroupId)) {
            currentGroupId = null;
          }
          new Handler(Looper.getMainLooper()).post(() -> {
            result.success(null);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("LEAVE_GROUP_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Leave group failed: " + e.getMessage());
      new Handler(Looper.getMainLooper()).post(() -> {
        result.error("LEAVE_GROUP_FAILED", e.getMessage(), null);

      });
    }
  }

  /**
   * Delete Group
   */
  private void deleteGroup(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    if (groupId == null) {
      result.error("INVALID_ARGUMENT", "groupId is required", null);
      return;
    }

    try {
      ImCloseGroupReq req = new ImCloseGroupReq();
      req.groupId = groupId;
      // Deleting a group is done through the SDK's closeGroup.
      AliVCIMEngine.instance().getGroupManager().closeGroup(req, new ImSdkCallback() {
        @Override
        public void onSuccess() {
          // Clear current group ID if it matches
          if (groupId.equals(currentGroupId)) {
            currentGroupId = null;
          }
          new Handler(Looper.getMainLooper()).post(() -> {
            result.success(null);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("DELETE_GROUP_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Delete group failed: " + e.getMessage());
      new Handler(Looper.getMainLooper()).post(() -> {
        result.error("DELETE_GROUP_FAILED", e.getMessage(), null);
      });
    }
  }

  /**
   * Send Group Message
   */
  private void sendMessage(MethodCall call, Result result) {
    String groupId = call.argument("groupId");
    String content = call.argument("content");
    Integer type = call.argument("type");

    if (groupId == null || content == null) {
      result.error("INVALID_ARGUMENT", "groupId and content are required", null);
      return;
    }

    try {
      ImSendMessageToGroupReq req = new ImSendMessageToGroupReq();
      req.groupId = groupId;
      // When Dart omits type, it defaults to 10001; every message is sent at NORMAL level.
      req.type = type != null ? type : 10001;
      req.data = content;
      req.level = ImMessageLevel.NORMAL;
      AliVCIMEngine.instance().getMessageManager().sendGroupMessage(req, new ImSdkValueCallback<ImSendMessageToGroupRsp>() {
        @Override
        public void onSuccess(ImSendMessageToGroupRsp resp) {
          new Handler(Looper.getMainLooper()).post(() -> {
            // Dart receives only the new message's id.
            result.success(resp.messageId);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("SEND_MESSAGE_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "Send message failed: " + e.getMessage());
      new Handler(Looper.getMainLooper()).post(() -> {
        result.error("SEND_MESSAGE_FAILED", e.getMessage(), null);
      });
    }
  }

  /**
   * List Recent Messages
   */
  private void listRecentMessage(MethodCall call, Result result) {
    String groupId = call.argument("groupId");

    if (groupId == null) {
      result.error("INVALID_ARGUMENT", "groupId is required", null);
      return;
    }

    try {
      ImListRecentMessageReq req = new ImListRecentMessageReq();
      req.groupId = groupId;

      AliVCIMEngine.instance().getMessageManager().listRecentMessage(req, new ImSdkValueCallback<ImListRecentMessageRsp>() {
        @Override
        public void onSuccess(ImListRecentMessageRsp resp) {
          new Handler(Looper.getMainLooper()).post(() -> {
            List<Map<String, Object>> messages = new ArrayList<>();
            // A null message list gives Dart an empty list rather than null; each entry has the
            // same shape as a received-message event.
            if (resp.messageList != null) {
              for (ImMessage msg : resp.messageList) {
                messages.add(messageToMap(msg));
              }
            }
            result.success(messages);
          });
        }

        @Override
        public void onFailure(Error error) {
          new Handler(Looper.getMainLooper()).post(() -> {
            result.error("LIST_MESSAGE_FAILED", error.msg, error.code);
          });
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "List recent message failed: " + e.getMessage());
      new Handler(Looper.getMainLooper()).post(() -> {
        result.error("LIST_MESSAGE_FAILED", e.getMessage(), null);
      });
    }
  }

  /**
   * Send event to Flutter
   */
  private void sendEvent(String type, Map<String, Object> data) {
    // The sink is checked twice: here to skip building the map when nobody listens, and again
    // inside the post because onCancel may clear it before the runnable runs.
    if (eventSink != null) {
      Map<String, Object> event = new HashMap<>();
      event.put("type", type);
      if (data != null) {
        // The "data" key is left out, rather than set to null, when there is no payload.
        event.put("data", data);
      }
      // EventSink calls must happen on the main thread, since events can come from SDK threads.
      new Handler(Looper.getMainLooper()).post(() -> {
        if (eventSink != null) {
          eventSink.success(event);
        }
      });
    }
  }

  /**
   * Convert message to map
   */
  private Map<String, Object> messageToMap(ImMessage msg) {
    Map<String, Object> map = new HashMap<>();
    map.put("messageId", msg.messageId);
    map.put("groupId", msg.groupId);
    map.put("content", msg.data);
    // A null sender is sent as an empty senderId, so Dart always gets a string there.
    map.put("senderId", msg.sender != null ? msg.sender.userId : "");
    // The timestamp is passed through as the SDK reports it, with no conversion.
    map.put("timestamp", msg.timestamp);
    return map;
  }

  /**
   * Convert error to map
   */
  private Map<String, Object> errorToMap(Error error) {
    Map<String, Object> map = new HashMap<>();
    // The same code/msg shape is used for connect_failed event data.
    map.put("code", error.code);
    map.put("msg", error.msg);
    return map;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Unhooks both channels; the eventSink and the SDK listeners added in init are left as they
    // are.
    channel.setMethodCallHandler(null);
    eventChannel.setStreamHandler(null);
  }

  // EventChannel.StreamHandler methods
  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    // Only one sink is kept, so a new listen replaces the previous one.
    eventSink = events;
  }

  @Override
  public void onCancel(Object arguments) {
    // After this, sendEvent silently drops events until Dart listens again.
    eventSink = null;
  }
}
