/*
 * Provides tagged loggers that forward each message, with an Android priority, to one shared
 * LogInterface that can be swapped at runtime. getLogger caches one instance per tag under a class
 * lock, and each instance prefixes its tag with [PC]. The default backend writes to
 * android.util.Log and adds any throwable's stack trace as a second entry.
 */
package com.caldalor.player.core;

import android.util.Log;

import androidx.annotation.RestrictTo;

import java.util.HashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SWLog {
    private static final String LOG_PREFIX = "PC";

    /**
     * Volatile so a backend set by setImpl on one thread is seen by loggers on other threads; a
     * null backend silences every instance method, since each checks it first.
     */
    private static volatile LogInterface impl = new LogInterface() {

        @Override
        public void log(int priority, String tag, String message, Throwable throwable) {
            Log.println(priority, tag, message);
            if (throwable != null) {
                Log.println(priority, tag, Log.getStackTraceString(throwable));
            }
        }
    };
    private static final HashMap<String, SWLog> loggers = new HashMap<>();
    private final String logTag;

    private SWLog(String tag) {
        // Example: the tag PlayFragment becomes [PC]PlayFragment.
        tag = String.format("[%s]%s", LOG_PREFIX, tag);
        logTag = tag;
    }

    public static SWLog getLogger(Class<?> clazz) {
        return getLogger(clazz.getSimpleName());
    }

    public static boolean isLoggable(String tag, int level) {
        // Checks the Android property tag SWPC.<tag>, built separately from the [PC] tag used for
        // output; the logging methods here do not consult it.
        return Log.isLoggable("SW" + LOG_PREFIX + "." + tag, level);
    }

    public static void printStackTraceIf(boolean cond, Throwable throwable) {
        if (cond && throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void setImpl(LogInterface impl) {
        SWLog.impl = impl;
    }

    public void d(String message) {
        if (impl != null) {
            impl.log(Log.DEBUG, logTag, message, null);
        }
    }

    /**
     * Formatting runs only when a backend is set; a format that does not match its args throws
     * from String.format.
     */
    public void df(String format, Object... args) {
        if (impl != null) {
            impl.log(Log.DEBUG, logTag, String.format(format, args), null);
        }
    }

    /**
     * The condition is checked before df, so no formatting happens when it is false.
     */
    public void dfIf(boolean cond, String format, Object... args) {
        if (cond) {
            df(format, args);
        }
    }

    public void e(String message) {
        if (impl != null) {
            impl.log(Log.ERROR, logTag, message, null);
        }
    }

    public void i(String message) {
        if (impl != null) {
            impl.log(Log.INFO, logTag, message, null);
        }
    }

    public void v(String message) {
        if (impl != null) {
            impl.log(Log.VERBOSE, logTag, message, null);
        }
    }

    public void w(String message) {
        if (impl != null) {
            impl.log(Log.WARN, logTag, message, null);
        }

    }

    public void wf(String format, Object... args) {
        if (impl != null) {
            impl.log(Log.WARN, logTag, String.format(format, args), null);
        }
    }

    /**
     * The same tag returns the same instance; the lock guards the plain HashMap against concurrent
     * first calls.
     */
    public static SWLog getLogger(String tag) {
        synchronized (SWLog.class) {
            SWLog logger = loggers.get(tag);
            if (logger != null) {
                return logger;
            }
            logger = new SWLog(tag);
            loggers.put(tag, logger);
            return logger;
        }
    }

    public void e(String message, Throwable throwable) {
        if (impl != null) {
            impl.log(Log.ERROR, logTag, message, throwable);
        }
    }

    public void w(String message, Throwable throwable) {
        if (impl != null) {
            impl.log(Log.WARN, logTag, message, throwable);
        }
    }

    public interface LogInterface {

        void log(int priority, String tag, String message, Throwable throwable);
    }
}
