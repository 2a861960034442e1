/*
 * Runnable that asks the owner's target to load the given index.
 */
package com.ixnorix.flutter_vap

internal class LoadTask(private val owner: VapPlayer, private val index: Int) : Runnable {
  override fun run() = owner.target.load(index)
}
