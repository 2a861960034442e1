package com.ixnorix.flutter_vap

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/// Creates the native Android side of the PlatformView. Flutter calls
/// `create` whenever the view with viewType `plugins.flutter.io/vap_view` appears.
class VapViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  /**
   * Creation args are ignored, so every view gets only its context, id and the shared messenger.
   */
  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    return VapView(context, viewId, messenger)
  }
}
