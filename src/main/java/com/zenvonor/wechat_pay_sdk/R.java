package com.zenvonor.wechat_pay_sdk;

/**
 * 空的 R 类，本插件不包含资源
 */
public final class R {
    private R() {
        // 私有构造函数，防止实例化
    }
}
