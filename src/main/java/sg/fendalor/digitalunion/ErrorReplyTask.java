/*
 * Runs on the UI thread to finish a stored call with an error. It removes the Result stored under
 * the method name in key and, if one was still there, passes it the stored code, message and
 * details.
 */
package sg.fendalor.digitalunion;

import io.flutter.plugin.common.MethodChannel;

class ErrorReplyTask implements Runnable {
    final DigitalunionPlugin plugin;
    final String key;
    final String errorCode;
    final String errorMessage;
    final Object details;

    ErrorReplyTask(DigitalunionPlugin plugin, String key, String errorCode, String errorMessage, Object details) {
        this.plugin = plugin;
        this.key = key;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.details = details;
    }

    @Override
    public void run() {
        MethodChannel.Result pendingResult = plugin.pendingResults.remove(key);
        if (pendingResult != null) {
            pendingResult.error(errorCode, errorMessage, details);
        }
    }
}
