/*
 * Sends one VAD state to Dart as a map with key "vad", and sends nothing when no listener
 * currently holds the event sink.
 */
package com.ixnorix.plugin.vad

internal class VadEventTask(private val owner: VadPlugin, private val vad: Int) : Runnable {
    override fun run() {
        val data: MutableMap<String?, Any?> = HashMap()
        data.put("vad", vad)
        if (VadPlugin.getEventSink(owner) != null) {
            try {
                VadPlugin.getEventSink(owner)!!.success(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
