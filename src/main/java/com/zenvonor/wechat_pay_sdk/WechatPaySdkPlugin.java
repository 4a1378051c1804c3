/*
 * Connects Flutter to the WeChat open SDK to register an app id, check whether WeChat is installed
 * and start a payment, then sends payment results back to Dart as stream events. Results arrive as
 * package-scoped broadcasts from broadcastPayResult and reach a receiver that is registered when
 * the engine attaches. sendPayResult then moves them to the main thread and hands them to the
 * EventSink. A result that arrives while no Dart listener exists is held in a single slot and
 * delivered on the next onListen. registerApp must run first, because isWeChatInstalled and pay
 * fail with NOT_REGISTERED while wxApi is null.
 */
package com.zenvonor.wechat_pay_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付 Flutter 插件
 * 
 * 提供微信 SDK 的 Dart 接口封装，包括：
 * - 微信 API 注册
 * - 微信是否安装检测
 * - 发起 Native 支付
 * - 支付结果通过 EventChannel 回调
 * 
 * 通道设计：
 * - MethodChannel ("wechat_pay_sdk") : 用于方法调用（registerApp, isWeChatInstalled, pay）
 * - EventChannel ("wechat_pay_sdk/events") : 用于支付结果回调
 * 
 * 说明：
 * 支付结果通过 broadcastPayResult 以应用内广播传入，插件注册的接收器收到后转发到 Flutter 层。
 */
public class WechatPaySdkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "WechatPaySdkPlugin";
    
    /** MethodChannel 名称：用于方法调用 */
    private static final String CHANNEL_NAME = "wechat_pay_sdk";
    /** EventChannel 名称：用于支付结果回调 */
    private static final String EVENT_CHANNEL_NAME = "wechat_pay_sdk/events";
    
    /** Android Context，用于创建微信 API 及注册广播接收器 */
    private Context context;
    /** 微信 API 实例，用于与微信 SDK 交互 */
    private IWXAPI wxApi;
    /** 当前注册的 AppId */
    private String appId;
    /** MethodChannel 实例 */
    private MethodChannel methodChannel;
    /** EventChannel 实例 */
    private EventChannel eventChannel;
    /** EventChannel 的事件接收器 */
    private EventChannel.EventSink eventSink;
    /** 支付结果广播接收器 */
    private BroadcastReceiver payResultReceiver;
    /** 主线程 Handler，用于切换到主线程发送事件 */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 待发送的支付结果（当 eventSink 未就绪时缓存） */
    private Map<String, Object> pendingPayResult;

    /** 单例引用，供外部回调使用 */
    private static WechatPaySdkPlugin instance;

    /**
     * 获取插件单例
     */
    public static WechatPaySdkPlugin getInstance() {
        return instance;
    }

    /**
     * 获取微信 API 实例
     */
    public static IWXAPI getWxApi() {
        return instance != null ? instance.wxApi : null;
    }

    /**
     * 获取当前注册的 AppId
     */
    public static String getAppId() {
        return instance != null ? instance.appId : null;
    }

    /**
     * Flutter 引擎附加时调用
     * 初始化 Context 和两个通道
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The static getters return whichever plugin attached most recently, until a detach sets
        // the field to null.
        instance = this;
        // registerPayResultReceiver and unregisterPayResultReceiver both use this application
        // context, because Android requires unregistering on the same Context that registered the
        // receiver.
        context = binding.getApplicationContext();
        
        // 初始化 MethodChannel
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);
        // The receiver exists before the EventChannel does, so a result arriving in between finds
        // eventSink null and is cached.
        registerPayResultReceiver();
        
        // 初始化 EventChannel
        eventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_CHANNEL_NAME);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink sink) {
                eventSink = sink;
                // 如果有待发送的结果，立即发送
                if (pendingPayResult != null) {
                    Log.i(TAG, "Sending pending pay result on listen");
                    // Only one result can be waiting, because sendPayResult replaces any earlier
                    // result that was never delivered.
                    eventSink.success(pendingPayResult);
                    pendingPayResult = null;
                }
            }

            @Override
            public void onCancel(Object arguments) {
                // After cancellation, new results are cached again until the next listener
                // subscribes.
                eventSink = null;
            }
        });
    }

    /**
     * Flutter 引擎分离时调用
     * 清理通道和资源
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        eventChannel.setStreamHandler(null);
        eventChannel = null;
        // Removing the receiver here stops the Context from keeping a reference to this plugin
        // after it detaches.
        unregisterPayResultReceiver();
        instance = null;
    }

    /**
     * 方法调用处理
     * 根据调用的方法名分发到对应的处理函数
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "registerApp":
                handleRegisterApp(call, result);
                break;
            case "isWeChatInstalled":
                handleIsWeChatInstalled(result);
                break;
            case "pay":
                handlePay(call, result);
                break;
            default:
                // Any method name not listed above is reported to Dart as not implemented.
                result.notImplemented();
        }
    }

    /**
     * 处理 registerApp 方法调用
     * 注册微信 AppId，创建 IWXAPI 实例
     *
     * @param call 方法调用对象，包含 appId 参数
     * @param result Flutter 结果回调
     */
    private void handleRegisterApp(MethodCall call, MethodChannel.Result result) {
        String appId = call.argument("appId");
        if (appId == null || appId.isEmpty()) {
            result.error("INVALID_ARGUMENT", "appId is required", null);
            return;
        }
        this.appId = appId;
        // Calling registerApp again replaces both wxApi and appId. The true argument asks the SDK
        // to check the app's signature.
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        final boolean success = wxApi.registerApp(appId);
        Log.i(TAG, "registerApp: " + appId + ", result: " + success);
        // A false result from registerApp still leaves wxApi set, so later calls do not fail with
        // NOT_REGISTERED.
        result.success(success);
    }

    /**
     * 处理 isWeChatInstalled 方法调用
     * 检查设备是否安装了微信客户端
     *
     * @param result Flutter 结果回调
     */
    private void handleIsWeChatInstalled(MethodChannel.Result result) {
        if (wxApi == null) {
            result.error("NOT_REGISTERED", "Please call registerApp first", null);
            return;
        }
        boolean installed = wxApi.isWXAppInstalled();
        Log.i(TAG, "isWeChatInstalled: " + installed);
        result.success(installed);
    }

    /**
     * 处理 pay 方法调用
     * 构建支付请求并发送到微信
     *
     * @param call 方法调用对象，包含所有支付参数
     * @param result Flutter 结果回调
     */
    private void handlePay(MethodCall call, MethodChannel.Result result) {
        if (wxApi == null) {
            result.error("NOT_REGISTERED", "Please call registerApp first", null);
            return;
        }
        
        // The checks run in order (registered, installed, supported WeChat version), and each
        // failure returns its own error code before any arguments are read.
        if (!wxApi.isWXAppInstalled()) {
            result.error("NOT_INSTALLED", "WeChat is not installed", null);
            return;
        }
        
        // 微信支持支付的最低 SDK 版本
        if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            result.error("VERSION_NOT_SUPPORT", "WeChat version does not support payment", null);
            return;
        }

        // 提取支付参数
        String appId = call.argument("appId");
        // The appId sent with the request comes from this call's arguments and is not compared
        // with the appId stored by registerApp.
        String partnerId = call.argument("partnerId");
        String prepayId = call.argument("prepayId");
        String packageValue = call.argument("packageValue");
        String nonceStr = call.argument("nonceStr");
        String timeStamp = call.argument("timeStamp");
        String sign = call.argument("sign");

        // 校验必要参数
        if (appId == null || partnerId == null || prepayId == null
                || nonceStr == null || timeStamp == null || sign == null) {
            // packageValue is the only optional field. Empty strings pass this null check.
            result.error("INVALID_ARGUMENT", "Missing required payment parameters", null);
            return;
        }

        // 构建微信支付请求对象
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        // When packageValue is absent, the request uses Sign=WXPay, the fixed package value for
        // WeChat's in-app payment flow.
        req.packageValue = packageValue != null ? packageValue : "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // The log omits nonceStr and sign.
        Log.i(TAG, "pay: appId=" + appId + ", partnerId=" + partnerId
                + ", prepayId=" + prepayId + ", timeStamp=" + timeStamp);
        
        // 发送支付请求，调起微信
        boolean success = wxApi.sendReq(req);
        Log.i(TAG, "pay sendReq result: " + success);
        // A true result only means the request was handed to WeChat. The payment outcome arrives
        // later through broadcastPayResult and the event stream.
        result.success(success);
    }

    /**
     * 注册支付结果广播接收器
     */
    private void registerPayResultReceiver() {
        // The null check makes repeated calls register the receiver only once.
        if (payResultReceiver == null) {
            payResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_PAY_RESULT.equals(intent.getAction())) {
                        // If the broadcast has no errCode extra, the code is -1.
                        int errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                        String errStr = intent.getStringExtra(EXTRA_ERR_STR);
                        sendPayResult(errCode, errStr);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_PAY_RESULT);
            // Android 13 and later accept a flag argument here, and RECEIVER_NOT_EXPORTED stops
            // other apps from sending to this receiver. Older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(payResultReceiver, filter);
            }
        }
    }

    /**
     * 反注册支付结果广播接收器
     */
    private void unregisterPayResultReceiver() {
        if (payResultReceiver != null) {
            try {
                // Errors such as an already-removed receiver are logged rather than thrown. The
                // field is cleared in either case, so a later registration creates a fresh
                // receiver.
                context.unregisterReceiver(payResultReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterReceiver error: " + e.getMessage());
            }
            payResultReceiver = null;
        }
    }

    /**
     * 发送支付结果到 Flutter 层
     * 尝试通过 EventChannel 发送，如果 eventSink 未就绪则缓存结果
     *
     * @param errCode 微信返回的错误码
     * @param errStr 错误描述
     */
    public void sendPayResult(int errCode, String errStr) {
        // The map keys reuse the broadcast extra names, so Dart receives errCode and errStr. A
        // null errStr becomes an empty string.
        final Map<String, Object> result = new HashMap<>();
        result.put(EXTRA_ERR_CODE, errCode);
        result.put(EXTRA_ERR_STR, errStr != null ? errStr : "");

        // 必须在主线程执行，因为 EventChannel 的消息发送必须在主线程
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the main looper means eventSink and pendingPayResult are read and
                // written on the same thread that runs onListen and onCancel.
                if (eventSink != null) {
                    eventSink.success(result);
                    Log.i(TAG, "sendPayResult: errCode=" + errCode + ", errStr=" + errStr);
                } else {
                    // eventSink 未就绪，缓存结果等待 onListen
                    pendingPayResult = result;
                    // This overwrites any earlier result that was still waiting, so only the
                    // latest one reaches the next listener.
                    Log.i(TAG, "sendPayResult: eventSink is null, cached result. errCode=" + errCode);
                }
            }
        });
    }

    /**
     * 通过应用内广播传递支付结果
     *
     * @param context Android Context
     * @param errCode 微信返回的错误码
     * @param errStr 错误描述
     */
    public static void broadcastPayResult(Context context, int errCode, String errStr) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        // Setting the package limits delivery to receivers in this app. If no plugin has attached,
        // no receiver gets the broadcast and the result is lost.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_ERR_STR, errStr);
        context.sendBroadcast(intent);
        Log.i(TAG, "broadcastPayResult: errCode=" + errCode + ", errStr=" + errStr);
    }

    /**
     * The filter in registerPayResultReceiver and the intent in broadcastPayResult must both use
     * this action, and the two extra names below serve as the intent keys and the event map keys.
     */
    public static final String ACTION_PAY_RESULT = "com.zenvonor.wechat_pay_sdk.PAY_RESULT";
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_ERR_STR = "errStr";
}
