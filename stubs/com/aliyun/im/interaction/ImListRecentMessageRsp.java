// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

import java.util.ArrayList;

public class ImListRecentMessageRsp {
  public ArrayList<ImMessage> messageList;
}
