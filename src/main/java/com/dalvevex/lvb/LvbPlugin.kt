/*
 * Registers the plugin with a Flutter engine. On attach it opens the "dalvevex_lvb" method
 * channel, served by an LvbMethodHandler, and registers the player view factory. On detach it
 * removes that handler and releases any running push.
 */
package com.dalvevex.lvb

import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class LvbPlugin : FlutterPlugin {

    /**
     * Both fields are set only in onAttachedToEngine, so detaching without an earlier attach
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var pushChannel: MethodChannel
    private lateinit var pushHandler: LvbMethodHandler

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        //注册用于推拉流的MethodChannel通道
        val messenger = flutterPluginBinding.binaryMessenger
        pushChannel = MethodChannel(messenger, "dalvevex_lvb")
        pushHandler = LvbMethodHandler(pushChannel, flutterPluginBinding.applicationContext)
        pushChannel.setMethodCallHandler(pushHandler)
        //注册播放器（通过platform view技术）
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "dalvevex/lvb_player_view",
            LvbPlayerViewFactory(messenger)
        )
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // The method handler is cleared, so no further calls reach it after detaching, and a
        // running push is stopped.
        pushChannel.setMethodCallHandler(null)
        pushHandler.release()
    }

    companion object {
    }
}
