package com.example.flutter_aliyun_im_plugin;

/**
 * Declares no members and holds neither state nor behaviour.
 */
public final /* synthetic */ class FlutterAliyunImPlugin$1$$ExternalSyntheticBackport0 {}
