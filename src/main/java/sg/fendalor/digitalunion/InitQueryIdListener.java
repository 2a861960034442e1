package sg.fendalor.digitalunion;

import android.util.Log;

import cn.shuzilm.core.Listener;

/**
 * Handles the startup query ID request; the ID is only logged and never sent back to Dart.
 */
class InitQueryIdListener implements Listener {
    final DigitalunionPlugin plugin;

    InitQueryIdListener(DigitalunionPlugin p) {
        plugin = p;
    }

    @Override
    public void handler(String s) {
        Log.d(DigitalunionPlugin.TAG, "getQueryID: " + s);
    }
}
