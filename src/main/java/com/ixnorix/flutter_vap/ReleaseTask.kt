/*
 * Runnable that calls release on the owner's target when run.
 */
package com.ixnorix.flutter_vap

internal class ReleaseTask(private val owner: VapPlayer) : Runnable {
  override fun run() = owner.target.release()
}
