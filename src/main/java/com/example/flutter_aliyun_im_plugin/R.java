package com.example.flutter_aliyun_im_plugin;

public final class R {
    private R() {
    }
}
