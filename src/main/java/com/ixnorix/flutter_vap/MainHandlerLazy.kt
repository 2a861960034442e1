/*
 * Each call returns a new Handler on the main looper; the shared instance can serve as a lazy
 * initializer.
 */
package com.ixnorix.flutter_vap

import android.os.Handler
import android.os.Looper

internal class MainHandlerLazy : kotlin.jvm.functions.Function0<Handler> {
  override fun invoke(): Handler = Handler(Looper.getMainLooper())

  companion object {
    val instance = MainHandlerLazy()
  }
}
