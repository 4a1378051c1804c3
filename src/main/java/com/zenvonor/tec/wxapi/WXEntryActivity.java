package com.zenvonor.tec.wxapi;

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity;

/**
 * 微信回调 Activity
 * 
 * 微信 SDK 要求回调 Activity 的类名必须为 {包名}.wxapi.WXEntryActivity
 * 继承自 fluwx 框架的 FluwxWXEntryActivity
 */
public class WXEntryActivity extends FluwxWXEntryActivity {

}
