/*
 * Bridges a Flutter method channel to two face-verification SDKs. registerWith builds the handler
 * and the static channel that the listener classes also post to, so it must run before any
 * callback fires. onMethodCall dispatches on the method name, and startCertify picks the SDK by
 * the platform argument: qcloud goes through WbCloudFaceVerifySdk and every other value through
 * RPSDK. Verification outcomes never come back through the Result; the listeners send them later
 * as an onCertifyResult call on the channel.
 */
package com.alibaba.security.flutter_aliyun_account_certify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.security.rp.RPSDK;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * AliyunAccountCertifyPlugin
 */
public class AliyunAccountCertifyPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Used as the log tag by every listener class in this package.
     */
    static final String logTag = "e";
    /**
     * Taken from the registrar once; its Application feeds RPSDK.initialize, and the activity
     * itself is passed to each SDK start call.
     */
    final Activity activity;

    private AliyunAccountCertifyPlugin(PluginRegistry.Registrar registrar) {
        Log.i(logTag, "FlutterAliyunAccountCertifyPlugin FlutterAliyunAccountCertifyPlugin");
        this.activity = registrar.activity();
    }

    private void initSdk() {
        Log.i(logTag, "FlutterAliyunAccountCertifyPlugin initSDK");
        RPSDK.initialize(activity.getApplication());
    }

    /**
     * Static so that the listener classes can post results without a plugin reference; it is
     * assigned in registerWith.
     */
    static MethodChannel channel;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.i(logTag, "FlutterAliyunAccountCertifyPlugin onMethodCall");
        if (call.method.equals("initializeSDK")) {
            // qcloud needs no setup here, because its SDK is initialised on each startCertify
            // call. Only the RPSDK path calls initSdk.
            if ("qcloud".equals(call.argument("platform").toString())) {
                result.success("");
                return;
            }
            initSdk();
            result.success("");
        } else if (call.method.equals("startCertify")) {
            startCertifyInternal(call);
        } else if (call.method.equals("startCertifyByNative")) {
            startNativeCertify(call);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Hands the token argument to RPSDK.startVerifyByNative, and NativeAuditListener reports the
     * outcome on the channel; the Result for this method is left unanswered.
     */
    private void startNativeCertify(MethodCall call) {
        String faceVerifyToken = call.argument("token").toString();
        Log.i(logTag, "FlutterAliyunAccountCertifyPlugin startCertifyByNative");
        RPSDK.startVerifyByNative(faceVerifyToken, activity, new NativeAuditListener(this));
    }

    private static AliyunAccountCertifyPlugin instance;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        Log.i(logTag, "FlutterAliyunAccountCertifyPlugin registerWith");
        // Each registration replaces both the instance and the channel, so only the latest pair
        // receives calls and posts results.
        instance = new AliyunAccountCertifyPlugin(registrar);
        channel = new MethodChannel(registrar.messenger(), "flutter_aliyun_account_certify");
        channel.setMethodCallHandler(instance);
    }

    private void startCertifyInternal(MethodCall call) {
        // This is an exact match on qcloud; any other platform string takes the RPSDK branch.
        if ("qcloud".equals(call.argument("platform").toString())) {
            Log.i(logTag, "FlutterAliyunAccountCertifyPlugin qcloud startCertify");
            String userID = call.argument("userId").toString();
            String nonce = call.argument("nonce").toString();
            String appId = call.argument("appId").toString();
            String orderNo = call.argument("orderNo").toString();
            // The sign passed to the SDK comes from the token argument.
            String sign = call.argument("token").toString();
            String licence = call.argument("licence").toString();
            // Cast rather than toString, so a missing value stays null; null or "" becomes
            // "1.0.0", while "2.0" passes through unchanged.
            String apiVersion = (String) call.argument("apiVersion");
            if (apiVersion == null || apiVersion.isEmpty()) {
                apiVersion = "1.0.0";
            }
            String faceId = call.argument("faceId").toString();
            Bundle data = new Bundle();

            WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                    faceId,
                    orderNo,
                    appId,
                    apiVersion,
                    nonce,
                    userID,
                    sign,
                    FaceVerifyStatus.Mode.REFLECTION,
                    licence
            );

            data.putSerializable("inputData", inputData);

            // Starts only the login step; FaceLoginListener launches the verification itself after
            // a successful login.
            WbCloudFaceVerifySdk.getInstance().initSdk(activity, data, new FaceLoginListener(this));

        } else {
            String faceVerifyToken = call.argument("token").toString();
            Log.i(logTag, "FlutterAliyunAccountCertifyPlugin ali startCertify");
            RPSDK.start(faceVerifyToken, activity, new AliAuditListener(this));
        }
    }
}
