// Stand-in for WeBank's logging helper (not served by any registry): a small working replacement
// that writes to android.util.Log.
package com.webank.normal.tools;

import android.util.Log;

/** Logs to android.util.Log at each level. */
public final class WLogger {
    private WLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
