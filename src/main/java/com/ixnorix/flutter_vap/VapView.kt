package com.ixnorix.flutter_vap

import android.content.Context
import android.view.View
import com.tencent.vap.VapRenderer
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.io.IOException

/// A platform view that plays VAP animation files. Its channel `plugins.flutter.io/vap_view_<id>`
/// takes `playPath {path}` and calls `onComplete` back on Dart when the animation has ended.
class VapView(context: Context, viewId: Int, messenger: BinaryMessenger) : PlatformView, MethodChannel.MethodCallHandler {
  private val renderer = VapRenderer(context)
  private val player = VapPlayer(renderer)
  private val channel = MethodChannel(messenger, "plugins.flutter.io/vap_view_$viewId")

  init {
    player.onEnd = Runnable { channel.invokeMethod("onComplete", null) }
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "playPath") {
      try {
        player.play(File(call.argument<String>("path")!!))
        result.success(null)
      } catch (e: IOException) {
        result.error("playError", e.message, null)
      }
    } else {
      result.notImplemented()
    }
  }

  override fun getView(): View = renderer

  /** Stops answering Dart and releases the player. */
  override fun dispose() {
    channel.setMethodCallHandler(null)
    player.release()
  }
}
