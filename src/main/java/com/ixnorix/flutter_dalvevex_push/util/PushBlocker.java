package com.ixnorix.flutter_dalvevex_push.util;

import android.os.SystemClock;

/**
 * Lets one notification click through and blocks the others that follow within BLOCK_MS, so a
 * click that reaches the app by two ways (the receiver and the activity) is dispatched once.
 */
public final class PushBlocker {
    static final long BLOCK_MS = 1000;

    private static long lastPassed = -BLOCK_MS;

    private PushBlocker() {
    }

    /**
     * True when a click passed less than BLOCK_MS ago; otherwise this click passes.
     */
    public static synchronized boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPassed < BLOCK_MS) {
            return true;
        }
        lastPassed = now;
        return false;
    }
}
