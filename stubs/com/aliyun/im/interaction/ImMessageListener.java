// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public interface ImMessageListener {
  void onRecvC2cMessage(ImMessage msg);

  void onRecvGroupMessage(ImMessage msg, String groupId);

  void onDeleteGroupMessage(String msgId, String groupId);
}
