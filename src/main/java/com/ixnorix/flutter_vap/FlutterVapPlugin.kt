package com.ixnorix.flutter_vap

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterVapPlugin */
/// `FlutterVapPlugin` registers both the method channel and the PlatformView
/// factory used to embed native VAP animations into Flutter.
class FlutterVapPlugin : FlutterPlugin, MethodCallHandler {
  companion object {}

  /// The MethodChannel that provides the communication between Flutter and different platforms. This local reference serves to register
  /// the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name "flutter_vap" must match the name the Dart side uses, or calls never reach
    // onMethodCall.
    channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "flutter_vap")
    channel.setMethodCallHandler(this)
    // The viewType string must equal the one the Dart platform view requests.
    flutterPluginBinding.platformViewRegistry.registerViewFactory("plugins.flutter.io/vap_view", VapViewFactory(flutterPluginBinding.binaryMessenger))
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the method handler is cleared here; the view factory registration is left as is.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }
}
