// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public class ImUser {
  public final String userId;
  public final String userExtension;

  public ImUser(String userId, String userExtension) {
    this.userId = userId;
    this.userExtension = userExtension;
  }
}
