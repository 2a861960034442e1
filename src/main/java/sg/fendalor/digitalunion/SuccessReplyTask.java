/*
 * Runs on the UI thread to finish a stored call. It removes the Result under key and completes it
 * with the value; if no entry is left, for instance after releaseState cleared the map, nothing
 * happens.
 */
package sg.fendalor.digitalunion;

import io.flutter.plugin.common.MethodChannel;

class SuccessReplyTask implements Runnable {
    final DigitalunionPlugin plugin;
    final String key;
    final Object result;

    SuccessReplyTask(DigitalunionPlugin plugin, String key, Object result) {
        this.plugin = plugin;
        this.key = key;
        this.result = result;
    }

    @Override
    public void run() {
        MethodChannel.Result pendingResult = plugin.pendingResults.remove(key);
        if (pendingResult != null) {
            pendingResult.success(result);
        }
    }
}
