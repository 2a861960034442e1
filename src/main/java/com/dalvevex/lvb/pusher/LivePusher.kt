package com.dalvevex.lvb.pusher

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher

/**
 * Pushes the camera's live video through the SDK's pusher and hands its events to listener as
 * onPushEvent {eventId}.
 */
class LivePusher(context: Context, private val listener: PushListener) : ITXLivePushListener {

    private val pusher = TXLivePusher(context)

    init {
        pusher.setPushListener(this)
    }

    /**
     * Starts pushing to pushUrl with the watermark and the paused background (image file paths)
     * and the resolution when given. Returns the pusher's start code, 0 when it started.
     */
    fun startPush(pushUrl: String, watermark: String?, defaultBg: String?, resolution: Int?): Int {
        val config = TXLivePushConfig()
        watermark?.let { BitmapFactory.decodeFile(it) }?.let { config.setWatermark(it, 0, 0) }
        defaultBg?.let { BitmapFactory.decodeFile(it) }?.let { config.setPauseImg(it) }
        resolution?.let { config.setVideoResolution(it) }
        pusher.setConfig(config)
        val ret = pusher.startPusher(pushUrl)
        Log.d("LivePusher", "startPush $pushUrl: $ret")
        return ret
    }

    /**
     * Pauses the push (the paused background goes out instead of the camera) or resumes it.
     */
    fun setPaused(paused: Boolean) {
        if (paused) pusher.pausePusher() else pusher.resumePusher()
    }

    fun setMuted(muted: Boolean) {
        pusher.setMute(muted)
    }

    /**
     * Stops the push; no further events reach the listener.
     */
    fun stopPush() {
        pusher.stopPusher()
        pusher.setPushListener(null)
    }

    override fun onPushEvent(event: Int, param: Bundle?) {
        listener.invokeOnChannel("onPushEvent", mapOf("eventId" to event))
    }

    override fun onNetStatus(status: Bundle?) {
    }
}
