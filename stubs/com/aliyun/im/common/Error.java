// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.common;

public class Error {
  public final int code;
  public final String msg;

  public Error(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }
}
