/*
 * Runnable whose run does nothing, offered as one shared instance.
 */
package com.ixnorix.flutter_vap

internal class NoOpRunnable : Runnable {
  override fun run() {}

  companion object {
    val instance = NoOpRunnable()
  }
}
