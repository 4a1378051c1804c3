// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public class ImCreateGroupReq {
  public String groupId;
  public String groupName;
  public String groupMeta;
}
