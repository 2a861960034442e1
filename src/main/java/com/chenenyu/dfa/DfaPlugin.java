/*
 * Exposes the patch operations on the "dfa" method channel as a Flutter plugin. Attaching to the
 * engine only stores the plugin binding. Attaching to an activity builds a DfaDelegate, opens the
 * channel and registers the delegate for activity and permission results, and detaching tears all
 * of that down. onMethodCall wraps each result in a ResultWrapper and routes it by method name to
 * the delegate or to DfaLoader.
 */
package com.chenenyu.dfa;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import com.chenenyu.dfa.model.PatchInfo;
import com.chenenyu.dfa.util.ResultWrapper;

public class DfaPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private Application application;
    private DfaDelegate delegate;

    @Nullable
    private ActivityPluginBinding activityBinding;

    @Nullable
    private FlutterPluginBinding pluginBinding;

    private MethodChannel channel;

    /**
     * Listeners go through the registrar when one is given, otherwise through the activity
     * binding. onAttachedToActivity always passes a null registrar.
     */
    private void setup(BinaryMessenger messenger,
                       Application application,
                       Activity activity,
                       PluginRegistry.Registrar registrar,
                       ActivityPluginBinding activityBinding) {
        this.application = application;
        this.delegate = new DfaDelegate(activity);
        this.activityBinding = activityBinding;
        this.channel = new MethodChannel(messenger, "dfa");
        this.channel.setMethodCallHandler(this);

        if (registrar != null) {
            registrar.addActivityResultListener(delegate);
            registrar.addRequestPermissionsResultListener(delegate);
        } else if (activityBinding != null) {
            activityBinding.addActivityResultListener(delegate);
            activityBinding.addRequestPermissionsResultListener(delegate);
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.activityBinding = binding;
        // Depends on pluginBinding set by onAttachedToEngine. The application context is cast to
        // Application.
        setup(
                this.pluginBinding.getBinaryMessenger(),
                (Application) pluginBinding.getApplicationContext(),
                binding.getActivity(),
                null,
                binding);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        this.pluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        teardown();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change does a full teardown. Reattaching builds a new delegate, and any
        // call still pending in the old one is not carried over.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The channel stays open until the activity detaches.
        this.pluginBinding = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Every reply, including notImplemented, goes through the wrapper.
        MethodChannel.Result wrappedResult = new ResultWrapper(result);

        if ("installPatch".equals(call.method)) {
            String path = call.argument("path");
            // The Application context is passed, not the activity.
            delegate.installPatch(application, path, wrappedResult);
        } else if ("installedPatch".equals(call.method)) {
            // The patch is returned as a JSON string, or null when none is recorded.
            PatchInfo patchInfo = DfaLoader.getInstalledPatch(application);
            if (patchInfo != null) {
                wrappedResult.success(patchInfo.toJson());
            } else {
                wrappedResult.success(null);
            }
        } else if ("loadedPatch".equals(call.method)) {
            PatchInfo patchInfo = DfaLoader.getLoadedPatch(application);
            if (patchInfo != null) {
                wrappedResult.success(patchInfo.toJson());
            } else {
                wrappedResult.success(null);
            }
        } else if ("cleanAll".equals(call.method)) {
            delegate.cleanAll();
            wrappedResult.success(null);
        } else if ("choosePatchFile".equals(call.method)) {
            // The delegate replies later, once the permission and picker steps finish.
            delegate.choosePatchFile(wrappedResult);
        } else {
            wrappedResult.notImplemented();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.onAttachedToActivity(binding);
    }

    private void teardown() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(delegate);
            activityBinding.removeRequestPermissionsResultListener(delegate);
            activityBinding = null;
        }
        // The channel handler is cleared as well, so no call reaches onMethodCall with a null
        // delegate before the next attach.
        delegate = null;
        channel.setMethodCallHandler(null);
        channel = null;
    }
}
