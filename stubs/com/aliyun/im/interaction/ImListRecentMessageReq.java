// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public class ImListRecentMessageReq {
  public String groupId;
}
