/*
 * Gives Flutter a new LvbPlayerView for each platform view it creates, passing the view id so each
 * player opens its own channels; the creation args are ignored.
 */
package com.dalvevex.lvb

import android.content.Context
import com.dalvevex.lvb.player.LvbPlayerView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class LvbPlayerViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return LvbPlayerView(context, viewId, messenger)
    }
}
