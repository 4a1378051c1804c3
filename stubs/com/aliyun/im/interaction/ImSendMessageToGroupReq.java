// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public class ImSendMessageToGroupReq {
  public String groupId;
  public int type;
  public String data;
  public ImMessageLevel level;
}
