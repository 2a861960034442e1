package com.ixnorix.flutter_vap

import android.os.Handler
import com.tencent.vap.VapRenderer
import java.io.File

/**
 * Plays one VAP animation at a time on target: each frame is loaded on the main handler at the
 * file's frame rate, then target is released and onEnd runs.
 */
internal class VapPlayer(val target: VapRenderer) {
  private val handler: Handler by lazy(MainHandlerLazy.instance::invoke)

  /** Runs on the main thread when an animation has played to its end. */
  var onEnd: Runnable = NoOpRunnable.instance

  /** Drops what is still scheduled and plays file; throws IOException when file is no VAP animation. */
  fun play(file: File) {
    handler.removeCallbacksAndMessages(null)
    val frames = target.open(file)
    for (index in 0 until frames) {
      handler.postDelayed(LoadTask(this, index), index * 1000L / target.fps)
    }
    handler.postDelayed(ReleaseTask(this), frames * 1000L / target.fps)
    handler.postDelayed(onEnd, frames * 1000L / target.fps)
  }

  /** Drops what is still scheduled and releases target. */
  fun release() {
    handler.removeCallbacksAndMessages(null)
    handler.post(ReleaseTask(this))
  }
}
