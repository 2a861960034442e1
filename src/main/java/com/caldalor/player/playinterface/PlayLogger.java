/*
 * Provides tagged logging to android.util.Log through a static printer, and caches one logger per
 * tag. A process-wide enabled flag gates all output; it starts false, so nothing prints until
 * setEnabled(true). Each call also compares the logger's level with Android's priority constants.
 */
package com.caldalor.player.playinterface;

import android.util.Log;

import java.util.HashMap;

public class PlayLogger {

    private final String tag;
    private final int level;
    private static boolean enabled;
    /**
     * The default printer ignores the Throwable, so logWarnThrowable prints only the message
     * through it.
     */
    private static LogPrinter printer = new LogPrinter() {

        @Override
        public void log(int level, String tag, String message, Throwable throwable) {
            Log.println(level, tag, message);
        }
    };

    /**
     * Keyed by the raw tag and guarded by synchronizing on the class in getInstance.
     */
    private static final HashMap<String, PlayLogger> instances = new HashMap<>();

    public interface LogPrinter {
        void log(int level, String tag, String message, Throwable throwable);
    }

    private PlayLogger(String tag, int level) {
        // Every tag gets a prefix; for example "LoaderThread" becomes "[PI]LoaderThread".
        this.tag = String.format("[%s]%s", "PI", tag);
        this.level = level;
    }

    /**
     * If a logger already exists for the tag it is returned, so any level passed on a later call
     * for that tag is ignored.
     */
    public static PlayLogger getInstance(String tag, int level) {
        synchronized (PlayLogger.class) {
            PlayLogger logger = instances.get(tag);
            if (logger != null) {
                return logger;
            }
            logger = new PlayLogger(tag, level);
            instances.put(tag, logger);
            return logger;
        }
    }

    public static PlayLogger get(String tag) {
        return getInstance(tag, Log.DEBUG);
    }

    public void logError(String message) {
        // With the default DEBUG level (3), ERROR (6) >= 3 passes; a logger created with a level
        // above ERROR drops these messages.
        if (enabled
                && Log.ERROR >= level
                && printer != null)
            printer.log(Log.ERROR, tag, message, null);
    }

    public void logWarn(String message) {
        if (enabled
                && Log.WARN >= level
                && printer != null)
            printer.log(Log.WARN, tag, message, null);
    }

    static void setEnabled(boolean enabled) {
        PlayLogger.enabled = enabled;
    }

    public void logDebug(String message) {
        if (enabled
                && level >= Log.DEBUG
                && printer != null)
            printer.log(Log.DEBUG, tag, message, null);
    }

    public void logWarnThrowable(String message, Throwable tr) {
        if (enabled
                && Log.WARN >= level
                && printer != null)
            printer.log(Log.WARN, tag, message, tr);
    }

}
