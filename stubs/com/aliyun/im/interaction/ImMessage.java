// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public class ImMessage {
  public String messageId;
  public String groupId;
  public String data;
  public ImUser sender;
  public long timestamp;
}
