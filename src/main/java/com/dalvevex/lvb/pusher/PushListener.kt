package com.dalvevex.lvb.pusher

/**
 * Receives what the pusher has to tell Dart.
 */
interface PushListener {

    /**
     * Calls method with map on the Dart side of the plugin's channel.
     */
    fun invokeOnChannel(method: String, map: Map<String, Any?>?)
}
