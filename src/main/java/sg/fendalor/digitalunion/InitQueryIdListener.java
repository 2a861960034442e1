/*
 * Receives the query ID from the query fired during setup and only logs it; no Dart call waits for
 * this value.
 */
package sg.fendalor.digitalunion;

import android.util.Log;

import cn.shuzilm.core.Listener;

class InitQueryIdListener implements Listener {
    final DigitalunionPlugin plugin;

    InitQueryIdListener(DigitalunionPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void handler(String queryId) {
        Log.d(DigitalunionPlugin.TAG, "getQueryID: " + queryId);
    }
}
