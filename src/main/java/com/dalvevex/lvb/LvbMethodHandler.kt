/*
 * Handles calls from the Flutter channel "dalvevex_lvb": licence setup, starting and stopping a
 * push, pause, resume and mute, all aimed at one LivePusher. The pusher is created lazily on the
 * first startRecord and dropped on endRecord or release, so the next start builds a new one. The
 * handler is also that pusher's PushListener, and the pusher's callbacks go back to Dart through
 * the same channel.
 */
package com.dalvevex.lvb

import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.dalvevex.lvb.pusher.LivePusher
import com.dalvevex.lvb.pusher.PushListener
import com.tencent.rtmp.TXLiveBase
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LvbMethodHandler(private val channel: MethodChannel, private val context: Context) :
    MethodChannel.MethodCallHandler, PushListener {

    /**
     * Null before the first startRecord and after each stop; pause, resume and mute then do
     * nothing.
     */
    private var pusher: LivePusher? = null

    //设置licence
    private fun initLicence(call: MethodCall, result: MethodChannel.Result) {
        //证书地址
        val licenceURL = call.argument<String>("licenseUrl")
        val licenceKey = call.argument<String>("key")
        val consoleEnable = call.argument<Boolean>("consoleEnable")
        // Both values are required. consoleEnable can only switch console logging on, so a false
        // or missing value leaves it as it was.
        if (licenceURL == null || licenceKey == null) {
            result.error("licenceError", "licenceURL或licenceKey为空", null)
            return
        }
        if (consoleEnable == true) {
            TXLiveBase.setConsoleEnabled(true)//显示log
        }
        TXLiveBase.getInstance().setLicence(context, licenceURL, licenceKey)
        result.success(null)
    }

    private fun startPush(call: MethodCall, result: MethodChannel.Result) {
        // The pusher is created before the URL is checked, so a rejected start still leaves a
        // pusher in place.
        if (pusher == null) {
            pusher = LivePusher(context, this)
        }
        val pushUrl = call.argument<String>("pushUrl")
        val watermark = call.argument<String>("watermark")
        val defaultBg = call.argument<String>("defaultBg")
        val resolution = call.argument<Int>("resolution")
        // isNullOrEmpty rejects both a missing and an empty URL. The failure is shown as a toast
        // and also returned as a channel error.
        if (pushUrl.isNullOrEmpty()) {
            Toast.makeText(context, "pushUrl不能为空", Toast.LENGTH_SHORT).show()
            result.error("pushUrlError", "pushUrl不能为空", null)
        } else {
            result.success(pusher?.startPush(pushUrl, watermark, defaultBg, resolution))
        }
    }

    private fun stopPush(call: MethodCall, result: MethodChannel.Result) {
        release()
        result.success(null)
    }

    /** Stops and drops the pusher, on endRecord and when the engine detaches. */
    fun release() {
        pusher?.stopPush()
        pusher = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("LiveMethodCallHandler", "onMethodCall ${call.method}")
        // Pause, resume and mute are ignored while no pusher exists, and still answered.
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "initConfig" -> initLicence(call, result)
            "startRecord" -> startPush(call, result)
            "endRecord" -> stopPush(call, result)
            "pauseRecord" -> { pusher?.setPaused(true); result.success(null) }
            "resumeRecord" -> { pusher?.setPaused(false); result.success(null) }
            "pushMuted" -> { pusher?.setMuted(call.argument<Boolean>("mute") == true); result.success(null) }
            else -> result.notImplemented()
        }
    }

    /**
     * Sends the pusher's callback to Dart under the given method name. MethodChannel.invokeMethod
     * has to be called on the platform main thread.
     */
    override fun invokeOnChannel(method: String, map: Map<String, Any?>?) {
        channel.invokeMethod(method, map)
    }
}
