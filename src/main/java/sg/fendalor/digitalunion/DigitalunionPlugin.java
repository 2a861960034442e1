/*
 * Exposes the shuzilm Main API to Dart over a MethodChannel. onAttachedToEngine calls setup, which
 * starts Main with a key read from string resources, opens the channel and fires an initial query
 * whose result is only logged. Each incoming call stores its Result in pendingResults under the
 * method name, then goes to Main. Replies come back either at once or through listener callbacks,
 * and both paths call replySuccess or replyError. Those post a task to the activity's UI thread,
 * and the task removes the stored Result and completes it.
 */
package sg.fendalor.digitalunion;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.shuzilm.core.Main;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Flutter bridge to the cn.shuzilm.core Main API on channel plugins.fendalor.sg/digitalunio.
 * Replies are matched to calls only by method name, through pendingResults.
 */
public class DigitalunionPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  static final String TAG = "DigitalunionPlugin";

  private PluginRegistry.Registrar registrar;
  private ActivityPluginBinding activityBinding;
  /** The application context from setup; reports need no activity. */
  private Context applicationContext;

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Keyed by method name, so a second call to the same method before the first reply replaces the
   * earlier Result, and only the later call gets an answer.
   */
  ConcurrentHashMap<String, MethodChannel.Result> pendingResults;


  /**
   * Clearing the map means calls still waiting on a listener callback are never answered; their
   * later reply task finds no entry and does nothing.
   */
  private void releaseState() {
    activityBinding = null;
    pendingResults.clear();
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    setActivityBinding(binding);
    Log.d(TAG, "init onAttachedToActivity: ");
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    setup(flutterPluginBinding.getBinaryMessenger(), flutterPluginBinding.getApplicationContext());
    Log.d(TAG, "init onAttachedToEngine: ");
  }

  @Override
  public void onDetachedFromActivity() {
    releaseState();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    releaseState();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    teardownChannel();
  }



  public DigitalunionPlugin() {}

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    String method = call.method;
    // Stored before dispatch so that replies sent later from listener callbacks can find the
    // Result by method name.
    pendingResults.put(method, result);

    if (call.method.equals("getQueryID")) {
      String channelName = call.argument("channel");
      String extra = call.argument("extra");
      // A missing or empty channel argument becomes "default", and a missing extra becomes an
      // empty string, so Main never receives null for either.
      if (channelName == null || channelName.isEmpty()) {
        channelName = "default";
      }
      if (extra == null) {
        extra = "";
      }
      
      Main.getQueryID(getActivity(), channelName, extra, 1, new QueryIdReplyListener(this, method));
    } else if (call.method.equals("getOpenAnmsID")) {
      Main.getOpenAnmsID(getActivity(), new AnmsIdReplyListener(this, method));
    } else if (call.method.equals("setConfig")) {
      final String key = call.argument("key");
      String value = call.argument("value");
        // setConfig, setData and report share this check and differ only in error code (DU1001,
        // DU1002, DU1003); a null value is passed on unchanged.
        if (key == null || key.isEmpty()) {
            replyError(method, "DU1001",  "key is empty", null);
            return;
        }
        Log.d(TAG, "setConfig: key == " + key);
        Log.d(TAG, "setConfig: value == " + value);
      Main.setConfig(key, value);
      replySuccess(method, "set success");
    } else if (call.method.equals("setData")) {
        String key = call.argument("key");
        String value = call.argument("value");
        if (key == null || key.isEmpty()) {
            replyError(method, "DU1002",  "key is empty", null);
            return;
        }
        Main.setData(key, value);
        replySuccess(method, "set success");
    } else if (call.method.equals("report")) {
        String key = call.argument("key");
        String value = call.argument("value");
        if (key == null || key.isEmpty()) {
            replyError(method, "DU1003",  "key is empty", null);
            return;
        }
        // The reply still goes through replySuccess, so it is sent only if an activity is
        // attached.
        Main.report(applicationContext, key, value);
        replySuccess(method, "set success");
    } else {
      result.notImplemented();
    }
  }


  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    setActivityBinding(binding);
  }

  private void teardownChannel() {
    channel.setMethodCallHandler(null);
    channel = null;
  }

  /**
   * Must run before any call arrives because it creates pendingResults; if the key resource is
   * missing, getDigitalUnionKey throws before the channel is created.
   */
  public void setup(BinaryMessenger messenger, Context context) {
    applicationContext = context.getApplicationContext();
    Main.init(context.getApplicationContext(), getDigitalUnionKey(context));
      channel = new MethodChannel(messenger, "plugins.fendalor.sg/digitalunio");
      channel.setMethodCallHandler(this);
      pendingResults = new ConcurrentHashMap<>();
      // Uses channel "default" and extra "init"; nothing is stored in pendingResults for this
      // query.
      initQueryId(context);

  }

  private void initQueryId(Context context) {
      Log.d(TAG, "init getQueryID: ");
      Main.getQueryID(context.getApplicationContext(), "default", "init", 1, new InitQueryIdListener(this));
  }

  private String getDigitalUnionKey(Context context) {
      Resources resources = context.getResources();
      String packageName = context.getPackageName();
      // Looks up a string resource named digital_union_key in the app's own package; getIdentifier
      // returns 0 when no such resource exists.
      int id = resources.getIdentifier("digital_union_key", "string", packageName);
      if (id == 0) {
          throw new IllegalArgumentException("please configure digital_union_key");
      }
      return context.getString(id);
  }

  // Falls back to the legacy registrar when no activity binding is attached; null if neither exists.
  private Activity getActivity() {
      if (activityBinding == null) {
          return registrar == null ? null : registrar.activity();
      }
      return activityBinding.getActivity();
  }

  private void setActivityBinding(ActivityPluginBinding binding) {
    activityBinding = binding;
  }

  /**
   * With no activity attached, the reply is dropped and the stored Result stays in pendingResults.
   */
  void replySuccess(String method, Object result) {
    if (getActivity() == null) {
      return;
    }
    if (result != null) {
      Log.d(TAG, method + " success: " + result.toString());
    }
    // Flutter Results must be completed on the main thread, so removal and completion happen
    // inside SuccessReplyTask on the UI thread.
    getActivity().runOnUiThread(new SuccessReplyTask(this, method, result));
  }

  private void replyError(String method, String errorCode, String errorMessage, Object errorDetails) {
    if (getActivity() == null) {
      return;
    }
    Log.d(TAG, method + " error: " + errorMessage);
    getActivity().runOnUiThread(new ErrorReplyTask(this, method, errorCode, errorMessage, errorDetails));
  }

}
