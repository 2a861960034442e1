/*
 * Gives a player view the event sink when Dart starts listening, and clears it on cancel, which
 * stops event delivery.
 */
package com.dalvevex.lvb.player

import io.flutter.plugin.common.EventChannel

class LvbEventHandler(private val view: LvbPlayerView) : EventChannel.StreamHandler {

    override fun onCancel(arguments: Any?) {
        view.eventSink = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        view.eventSink = events
    }
}
