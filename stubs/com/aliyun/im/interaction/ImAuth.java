// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

public class ImAuth {
  public final String nonce;
  public final long timestamp;
  public final String role;
  public final String token;

  public ImAuth(String nonce, long timestamp, String role, String token) {
    this.nonce = nonce;
    this.timestamp = timestamp;
    this.role = role;
    this.token = token;
  }
}
