/*
 * Connects a VadDetector to Flutter: method channel "vad" handles start and stop, and detector
 * callbacks go out on "vad_event_channel". Speech start sends 0, speech end sends -1 and an error
 * sends 1. The detector is built once, on engine attach, from the fixed settings below. An event
 * reaches Dart only while an activity is attached to run it on and a listener holds the sink.
 */
package com.ixnorix.plugin.vad

import android.app.Activity
import com.konovalov.vad.g
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

class VadPlugin : FlutterPlugin, MethodCallHandler, VadDetector.VadListener, ActivityAware, EventChannel.StreamHandler {

    /**
     * VadEventTask reads the sink when it runs, not when it is posted, so it sees a sink set or
     * cleared in between.
     */
    companion object {
        fun getEventSink(plugin: VadPlugin): EventChannel.EventSink? = plugin.eventSink
    }

    private lateinit var channel: MethodChannel
    private var eventSink: EventChannel.EventSink? = null
    private var activity: Activity? = null

    private var detector: VadDetector? = null
    /**
     * These values are read only once, when the detector config is built in onAttachedToEngine.
     */
    private val sampleRate = g.d_2.SAMPLE_RATE_16K
    private val frameSize = g.b_2.FRAME_SIZE_160
    private val mode = g.c_2.VERY_AGGRESSIVE
    private val silenceDurationMs = 500
    private val speechDurationMs = 100

    override fun onSpeechStart() {
        sendEvent(0)
    }

    override fun onSpeechEnd() {
        sendEvent(-1)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "vad")
        channel.setMethodCallHandler(this)

        val eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "vad_event_channel")
        eventChannel.setStreamHandler(this)

        // Until this runs, detector is null, so start or stop calls reply success without doing
        // anything.
        val builder = g.f()
        builder.a(sampleRate)
        builder.a(frameSize)
        builder.a(mode)
        builder.a(silenceDurationMs)
        builder.b(speechDurationMs)
        val config: g = builder.a()
        detector = VadDetector(this, config)
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * With activity cleared, sendEvent drops detector callbacks until an activity is attached
     * again.
     */
    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The method handler is cleared and a running detection ends.
        channel.setMethodCallHandler(null)
        detector?.stop()
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // A null sink passed here has the same effect as onCancel, so VadEventTask sends nothing.
        eventSink = events
    }

    /**
     * Start and stop reply success with null even when detector is null; any other method name is
     * reported as not implemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "start") {
            detector?.start()
            result.success(null)
        } else if (call.method == "stop") {
            detector?.stop()
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onVadError() {
        sendEvent(1)
    }

    // Delivers the VAD state to the Dart side on the UI thread.
    private fun sendEvent(vad: Int) {
        // Without an attached activity the state is dropped, not queued.
        val act = activity ?: return
        act.runOnUiThread(VadEventTask(this, vad))
    }
}
