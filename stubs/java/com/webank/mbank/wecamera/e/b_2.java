// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.e;

/** The library's log: it goes to the logger set with a(c_2), if any. */
public final class b_2 {
    private static volatile c_2 logger;

    private b_2() {
    }

    /** Sets the logger that gets the library's log. */
    public static void a(c_2 log) {
        logger = log;
    }

    /** Logs at info level. */
    public static void info(String tag, String format, Object... args) {
        c_2 log = logger;
        if (log != null) {
            log.c(tag, null, format, args);
        }
    }

    /** Logs an error and its cause. */
    public static void error(String tag, Throwable throwable, String format, Object... args) {
        c_2 log = logger;
        if (log != null) {
            log.b(tag, throwable, format, args);
        }
    }

    /** A log sink: a debug, b error, c info, d verbose, e warning. */
    public abstract static class c_2 {
        public abstract void a(String tag, Throwable throwable, String format, Object... args);

        public abstract void b(String tag, Throwable throwable, String format, Object... args);

        public abstract void c(String tag, Throwable throwable, String format, Object... args);

        public abstract void d(String tag, Throwable throwable, String format, Object... args);

        public abstract void e(String tag, Throwable throwable, String format, Object... args);
    }
}
