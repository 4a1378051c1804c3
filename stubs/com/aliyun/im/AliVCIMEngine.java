// Stand-in for the Aliyun interaction-message SDK and its cloud service (not served): a small
// in-memory replacement. One engine per process; callbacks run on the calling thread.
package com.aliyun.im;

import android.content.Context;

import com.aliyun.im.common.Error;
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
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AliVCIMEngine {
  private static final int INVALID_CONFIG = 1;
  private static final int NOT_INITIALISED = 2;
  private static final int NOT_LOGGED_IN = 3;
  private static final int GROUP_EXISTS = 4;
  private static final int GROUP_NOT_FOUND = 5;
  private static final int NOT_A_MEMBER = 6;
  private static final AliVCIMEngine INSTANCE = new AliVCIMEngine();

  private final List<ImSdkListener> sdkListeners = new ArrayList<>();
  private final List<ImMessageListener> messageListeners = new ArrayList<>();
  private final Map<String, Set<String>> groupMembers = new HashMap<>();
  private final Map<String, ArrayList<ImMessage>> groupMessages = new HashMap<>();
  private boolean initialised;
  private ImUser user;

  public static AliVCIMEngine instance() {
    return INSTANCE;
  }

  public int init(Context context, ImSdkConfig config) {
    initialised = config.appId != null && !config.appId.isEmpty()
        && config.appSign != null && !config.appSign.isEmpty();
    return initialised ? 0 : INVALID_CONFIG;
  }

  public void addSdkListener(ImSdkListener listener) {
    sdkListeners.add(listener);
  }

  public AliVCIMEngine getGroupManager() {
    return this;
  }

  public AliVCIMEngine getMessageManager() {
    return this;
  }

  /**
   * This stub accepts any user and never reads the auth values, connecting at once, whereas the
   * real SDK has its service check the login token before connecting.
   */
  public void login(ImLoginReq req, ImSdkCallback callback) {
    if (!initialised) {
      callback.onFailure(new Error(NOT_INITIALISED, "engine is not initialised"));
      return;
    }
    user = req.user;
    for (ImSdkListener listener : new ArrayList<>(sdkListeners)) {
      listener.onConnecting();
      listener.onConnectSuccess();
    }
    callback.onSuccess();
  }

  public void logout(ImSdkCallback callback) {
    if (user == null) {
      callback.onFailure(new Error(NOT_LOGGED_IN, "nobody is logged in"));
      return;
    }
    user = null;
    for (ImSdkListener listener : new ArrayList<>(sdkListeners)) {
      listener.onDisconnect(0);
    }
    callback.onSuccess();
  }

  /** The failure for a group call, or null when it may go ahead. */
  private Error check(String groupId, boolean mustExist, boolean mustBeMember) {
    if (user == null) {
      return new Error(NOT_LOGGED_IN, "nobody is logged in");
    }
    Set<String> members = groupMembers.get(groupId);
    if (members == null && mustExist) {
      return new Error(GROUP_NOT_FOUND, "group " + groupId + " does not exist");
    }
    if (mustBeMember && (members == null || !members.contains(user.userId))) {
      return new Error(NOT_A_MEMBER, user.userId + " is not in group " + groupId);
    }
    return null;
  }

  public void createGroup(ImCreateGroupReq req, ImSdkValueCallback<ImCreateGroupRsp> callback) {
    Error error = check(req.groupId, false, false);
    if (error == null && groupMembers.containsKey(req.groupId)) {
      error = new Error(GROUP_EXISTS, "group " + req.groupId + " already exists");
    }
    if (error != null) {
      callback.onFailure(error);
      return;
    }
    groupMembers.put(req.groupId, new HashSet<>());
    groupMessages.put(req.groupId, new ArrayList<>());
    ImCreateGroupRsp rsp = new ImCreateGroupRsp();
    rsp.groupId = req.groupId;
    callback.onSuccess(rsp);
  }

  public void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback) {
    Error error = check(req.groupId, true, false);
    if (error != null) {
      callback.onFailure(error);
      return;
    }
    groupMembers.get(req.groupId).add(user.userId);
    ImJoinGroupRsp rsp = new ImJoinGroupRsp();
    rsp.groupInfo = new ImGroupInfo();
    rsp.groupInfo.groupId = req.groupId;
    callback.onSuccess(rsp);
  }

  public void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback) {
    Error error = check(req.groupId, false, true);
    if (error != null) {
      callback.onFailure(error);
      return;
    }
    groupMembers.get(req.groupId).remove(user.userId);
    callback.onSuccess();
  }

  public void closeGroup(ImCloseGroupReq req, ImSdkCallback callback) {
    Error error = check(req.groupId, true, false);
    if (error != null) {
      callback.onFailure(error);
      return;
    }
    groupMembers.remove(req.groupId);
    groupMessages.remove(req.groupId);
    callback.onSuccess();
  }

  public void addMessageListener(ImMessageListener listener) {
    messageListeners.add(listener);
  }

  public void sendGroupMessage(ImSendMessageToGroupReq req,
      ImSdkValueCallback<ImSendMessageToGroupRsp> callback) {
    Error error = check(req.groupId, true, true);
    if (error != null) {
      callback.onFailure(error);
      return;
    }
    ImMessage msg = new ImMessage();
    msg.messageId = UUID.randomUUID().toString();
    msg.groupId = req.groupId;
    msg.data = req.data;
    msg.sender = user;
    msg.timestamp = System.currentTimeMillis();
    groupMessages.get(req.groupId).add(msg);
    ImSendMessageToGroupRsp rsp = new ImSendMessageToGroupRsp();
    rsp.messageId = msg.messageId;
    callback.onSuccess(rsp);
    for (ImMessageListener listener : new ArrayList<>(messageListeners)) {
      listener.onRecvGroupMessage(msg, req.groupId);
    }
  }

  public void listRecentMessage(ImListRecentMessageReq req,
      ImSdkValueCallback<ImListRecentMessageRsp> callback) {
    Error error = check(req.groupId, true, false);
    if (error != null) {
      callback.onFailure(error);
      return;
    }
    ImListRecentMessageRsp rsp = new ImListRecentMessageRsp();
    rsp.messageList = new ArrayList<>(groupMessages.get(req.groupId));
    callback.onSuccess(rsp);
  }
}
