// Stand-in for Xiaomi's MiPush SDK (a push service that no registry serves): its log output.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Sends the SDK's log lines to the app's logger, if one is set. */
public final class Logger {
    private static c.k.a.a.c.a_2 logger;

    private Logger() {
    }

    public static void setLogger(Context context, c.k.a.a.c.a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
