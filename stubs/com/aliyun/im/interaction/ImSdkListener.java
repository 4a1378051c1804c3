// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im.interaction;

import com.aliyun.im.common.Error;

import java.util.ArrayList;

public interface ImSdkListener {
  void onConnecting();

  void onConnectSuccess();

  void onConnectFailed(Error error);

  void onDisconnect(int code);

  void onTokenExpired(ImTokenCallback callback);

  void onReconnectSuccess(ArrayList<ImGroupInfo> imGroupList);
}
