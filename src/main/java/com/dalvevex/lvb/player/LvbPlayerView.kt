/*
 * Hosts a live-stream player as a Flutter platform view. It inflates a layout holding a
 * TXCloudVideoView, builds a TXLivePlayer that renders into that view, and opens a per-view method
 * channel for commands and an event channel for player events. Dart calls arrive in onMethodCall
 * and map to player operations, most of which answer with a status value. Player callbacks flow
 * through PlayListener into sendEvent, which pushes maps to whatever sink LvbEventHandler has
 * stored. Everything is set up in init and torn down in dispose.
 */
package com.dalvevex.lvb.player

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.NonNull
import com.dalvevex.lvb.R
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayConfig
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.HashMap

class LvbPlayerView(context: Context, viewId: Int, messenger: BinaryMessenger) : PlatformView,
    MethodChannel.MethodCallHandler {

    /**
     * Inflated without a parent; getView returns it so that Flutter can embed it.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.lvb_live_player, null)

    private val videoView: TXCloudVideoView? = rootView.findViewById(R.id.liveplayer_video_view)

    private var player: TXLivePlayer? = null

    /**
     * Both channel names end in the view id, so each embedded player has its own pair, and Dart
     * must use the same id to reach it.
     */
    private val methodChannel = MethodChannel(messenger, "dalvevex/lvb_player_view_${viewId}")
    private val eventChannel = EventChannel(messenger, "dalvevex/lvb_player_view_event_${viewId}")
    /**
     * Set and cleared by LvbEventHandler; while it is null, sendEvent drops events.
     */
    internal var eventSink: EventChannel.EventSink? = null

    init {
        Log.d("LvbAndroid", "LvbLivePlayerView init dalvevex/lvb_player_view_event_$viewId")
        videoView?.setLogMargin(12f, 12f, 110f, 60f)
        videoView?.showLog(false)
        val config = createConfig()
        player = TXLivePlayer(context)
        //使用软件解码
        player!!.enableHardwareDecode(false)
        player?.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT)
        //渲染方式
        player?.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        player?.setConfig(config)
        player?.setPlayerView(videoView)
        player?.setPlayListener(PlayListener())
        // The channel handlers are registered last, so Dart calls and listeners only reach a
        // player that is already fully configured.
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(LvbEventHandler(this))
    }

    private fun startPlay(call: MethodCall, result: MethodChannel.Result) {
        Log.d("LvbAndroid", "FlutterLivePlayerView startPlay() this:$this")
        val playUrl = call.argument<String>("url")
        val playType = call.argument<Int>("type")
        // Both url and type are required. If either is missing, the call answers with an error and
        // playback is left unchanged.
        if (playUrl != null && playType != null) {
            val ret = player?.startPlay(playUrl, playType)
            // Sends the start result from the player, or -4 when there is no player.
            result.success(ret ?: -4)
        } else {
            result.error("onPlayError", "playUrl或playType为空", null)
        }
    }

    private fun pause(result: MethodChannel.Result) {
        try {
            player?.pause()
        } catch (e: Exception) {
            Log.d("LvbAndroid", e.message!!)
        }
        // Replies true once the player is no longer playing. With no player, null != true also
        // gives true.
        result.success(player?.isPlaying != true)
    }

    private fun resume(result: MethodChannel.Result) {
        try {
            player?.resume()
        } catch (e: Exception) {
            Log.d("LvbAndroid", e.message!!)
        }
        // Replies true only if the player reports playing after resume; with no player, it replies
        // false.
        result.success(player?.isPlaying == true)
    }

    /**
     * Can run both from Flutter and from the "dispose" method call. Playback stops first, then the
     * listener and view are detached, so no events arrive during teardown, and the view's channels
     * let go of it.
     */
    override fun dispose() {
        Log.d("LvbAndroid", "FlutterLivePlayerView dispose() this:$this")
        stopPlay()
        try {
            player?.setPlayListener(null)
            player?.setPlayerView(null)
            videoView?.onDestroy()
        } catch (e: Exception) {
            Log.d("LvbAndroid", e.message!!)
        }
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    override fun getView(): View = rootView

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startPlay" -> startPlay(call, result)
            "stopPlay" -> { stopPlay(); result.success(null) }
            "resume" -> resume(result)
            "pause" -> pause(result)
            "isPlaying" -> isPlaying(result)
            "setMute" -> {
                //是否静音
                val mute = call.argument<Boolean>("mute")
                // A missing mute argument changes nothing, yet the reply is still true.
                if (mute != null) {
                    player?.setMute(mute)
                }
                result.success(true)
            }
            "setRenderMode" -> setRenderMode(call, result)
            "dispose" -> { dispose(); result.success(null) }
            else -> result.notImplemented()
        }
    }

    @SuppressLint("NewApi")
    override fun onFlutterViewAttached(@NonNull flutterView: View) {
        super.onFlutterViewAttached(flutterView)
    }

    @SuppressLint("NewApi")
    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    @SuppressLint("NewApi")
    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    @SuppressLint("NewApi")
    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }

    inner class PlayListener : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            Log.d(
                "LvbAndroid",
                "FlutterLivePlayerView onPlayEvent this:$this" + "event=" + event + " param=" + param.toString()
            )
            // Every event other than a resolution change goes to Dart with only its id.
            if (event != TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION) {
                //播放器事件
                sendEvent(event, null)
            } else {
                //播放分辨率变化事件
                val width = param?.getInt(TXLiveConstants.EVT_PARAM1)
                val height = param?.getInt(TXLiveConstants.EVT_PARAM2)
                // Bundle.getInt gives 0 for an absent key, so these are null only when the whole
                // bundle is null. In that case the event is not sent at all.
                if (width != null && height != null) {
                    val params: MutableMap<String, Any> = HashMap()
                    params[TXLiveConstants.EVT_PARAM1] = width
                    params[TXLiveConstants.EVT_PARAM2] = height
                    Log.d("LvbAndroid", "FlutterLivePlayerView onPlayEvent width=$width, height=$height")
                    sendEvent(event, params)
                }
            }
        }

        /**
         * Network status is only logged and is never sent to Dart.
         */
        override fun onNetStatus(params: Bundle?) {
            Log.d("LvbAndroid", "FlutterLivePlayerView onNetStatus params=" + params.toString())
        }
    }

    private fun createConfig(): TXLivePlayConfig {
        // The cache time adjusts automatically between 1 and 5 seconds.
        val config = TXLivePlayConfig()
        //是否自动调整Cache
        config.setAutoAdjustCacheTime(true)
        //自动调整的Cache最小值，单位 秒。
        config.setMinAutoAdjustCacheTime(1f)
        //自动调整的Cache最大值，单位 秒。
        config.setMaxAutoAdjustCacheTime(5f)
        config.setEnableMessage(true)
        return config
    }

    private fun setRenderMode(call: MethodCall, result: MethodChannel.Result) {
        //画面渲染方式
        val mode = call.argument<Int>("mode")
        if (mode != null) {
            // The mode is passed to the player unchecked. A missing mode is ignored, and the reply
            // is null either way.
            player?.setRenderMode(mode)
        }
        result.success(null)
    }

    private fun isPlaying(result: MethodChannel.Result) {
        // Answers 1 or 0 rather than a boolean, unlike pause and resume.
        result.success(if (player?.isPlaying == true) 1 else 0)
    }

    private fun stopPlay() {
        try {
            // Failures are logged and swallowed, so dispose still goes on to detach the listener
            // and the channels.
            player?.stopPlay(true)
        } catch (e: Exception) {
            Log.d("LvbAndroid", e.message!!)
        }
    }

    private fun sendEvent(eventId: Int, params: MutableMap<String, Any>?) {
        // The sent map always has "eventId" and has "param" only when params exist. For example, a
        // resolution change to 1280x720 sends {"eventId": event, "param": {EVT_PARAM1: 1280,
        // EVT_PARAM2: 720}}.
        val event: MutableMap<String, Any?> = HashMap()
        event["eventId"] = eventId
        if (params != null) {
            event["param"] = params
        }
        eventSink?.success(event)
    }
}
