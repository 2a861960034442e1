package sg.fendalor.digitalunion;

import io.flutter.plugin.common.MethodChannel;

/**
 * Runs on the UI thread. Removing the entry before replying means each pending result is answered
 * at most once.
 */
class SuccessReplyTask implements Runnable {
    final DigitalunionPlugin plugin;
    final String key;
    final Object result;

    SuccessReplyTask(DigitalunionPlugin p, String k, Object o) {
        plugin = p;
        key = k;
        result = o;
    }

    @Override
    public void run() {
        MethodChannel.Result r = plugin.pendingResults.remove(key);
        if (r != null) {
            r.success(result);
        }
    }
}
