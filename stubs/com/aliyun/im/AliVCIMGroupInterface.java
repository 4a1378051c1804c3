// Stand-in for the Aliyun interaction-message SDK (not served): a small in-memory replacement.
package com.aliyun.im;

import com.aliyun.im.interaction.ImCloseGroupReq;
import com.aliyun.im.interaction.ImCreateGroupReq;
import com.aliyun.im.interaction.ImCreateGroupRsp;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImLeaveGroupReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;

public interface AliVCIMGroupInterface {
  void createGroup(ImCreateGroupReq req, ImSdkValueCallback<ImCreateGroupRsp> callback);

  void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback);

  void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback);

  void closeGroup(ImCloseGroupReq req, ImSdkCallback callback);
}
