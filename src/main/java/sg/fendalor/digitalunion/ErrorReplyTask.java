package sg.fendalor.digitalunion;

import io.flutter.plugin.common.MethodChannel;

/**
 * Error counterpart of SuccessReplyTask, run on the UI thread. Removing before replying means a
 * result gets at most one answer, and a key that is already gone is ignored.
 */
class ErrorReplyTask implements Runnable {
    final DigitalunionPlugin plugin;
    final String key;
    final String errorCode;
    final String errorMessage;
    final Object details;

    ErrorReplyTask(DigitalunionPlugin p, String k, String code, String msg, Object d) {
        plugin = p;
        key = k;
        errorCode = code;
        errorMessage = msg;
        details = d;
    }

    @Override
    public void run() {
        MethodChannel.Result r = plugin.pendingResults.remove(key);
        if (r != null) {
            r.error(errorCode, errorMessage, details);
        }
    }
}
