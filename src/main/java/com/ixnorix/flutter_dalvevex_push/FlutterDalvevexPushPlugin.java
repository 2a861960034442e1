/*
 * A Flutter plugin that, when an activity attaches, picks a vendor push service by the device's
 * maker and registers the app with it. It also answers getToken from that service. The channel is
 * created when the plugin attaches to the engine and is handed to PushEventDispatcher, which
 * delivers tokens and opened notifications. When the plugin detaches from the engine, the
 * dispatcher gets null before the handler is cleared, so later events are kept rather than sent on
 * the dropped channel.
 */
package com.ixnorix.flutter_dalvevex_push;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixnorix.flutter_dalvevex_push.huawei.HuaWeiPushChannel;
import com.ixnorix.flutter_dalvevex_push.meizu.MeizuPushChannel;
import com.ixnorix.flutter_dalvevex_push.vivo.VivoPushChannel;
import com.ixnorix.flutter_dalvevex_push.xiaomi.XiaoMiPushManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Vendor push on channel flutter_dalvevex_push: registers with the push service of the device's
 * maker when the activity attaches, answers getToken, and hands its channel to
 * PushEventDispatcher for tokens and opened notifications.
 */
public class FlutterDalvevexPushPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private static final String TAG = "FlutterDalvevexPush";

    private MethodChannel channel;
    private Context appContext;
    /**
     * The push service of the device's maker; null on other makers.
     */
    private PushChannel pushChannel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        appContext = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_dalvevex_push");
        channel.setMethodCallHandler(this);
        // From here on, dispatcher events that were kept while there was no channel are sent on
        // this one.
        PushEventDispatcher.getInstance().setChannel(channel);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        PushEventDispatcher.getInstance().setChannel(null);
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        // Maker names are compared lower-cased and by substring. The first match in the order
        // Huawei, Meizu, vivo, Xiaomi wins, and any other maker sets no push channel.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        Log.d(TAG, "manufacturer = " + manufacturer);
        if (manufacturer.contains("huawei")) {
            // initHms runs with the application before the Huawei channel is created and
            // registered.
            HuaWeiPushChannel.initHms(activity.getApplication());
            pushChannel = new HuaWeiPushChannel();
        } else if (manufacturer.contains("meizu")) {
            pushChannel = new MeizuPushChannel();
        } else if (manufacturer.contains("vivo")) {
            pushChannel = new VivoPushChannel();
        } else if (manufacturer.contains("xiaomi")) {
            pushChannel = new XiaoMiPushManager();
        }
        if (pushChannel != null) {
            // Registration runs on every activity attach. The config-change callbacks do nothing,
            // so a rotation does not register again.
            pushChannel.register(activity);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("getToken")) {
            // With no vendor matched, getToken answers null. Otherwise it answers whatever the
            // vendor channel returns, read with the application context.
            result.success(pushChannel == null ? null : pushChannel.getToken(appContext));
        } else {
            result.notImplemented();
        }
    }
}
