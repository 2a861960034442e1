// Stand-in for WeBank's thread helper (not served by any registry): a small working replacement.
package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the UI thread. */
public final class ThreadOperate {
    private ThreadOperate() {
    }

    /** Posts runnable to the main looper, from any thread. */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
