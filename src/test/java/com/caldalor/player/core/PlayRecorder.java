/*
 * Collects engine callbacks as strings so that tests can check what was reported by prefix, and
 * supplies waits that keep the main looper running. Every listener method feeds add, while has and
 * count read the same list. waitUntil and waitFor block the test thread until a condition holds or
 * a recorded prefix turns up.
 */
package com.caldalor.player.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Records every engine callback as one line ("name arg ..."), and waits on the main looper. */
class PlayRecorder implements PlayCallback.PlayListener, PlayCallback.PlayRealTimeListener,
        PlayCallback.PlayPropertyChangedListener {
    final List<String> events = new ArrayList<>();

    /**
     * Synchronized like has and count, since the engine may call back on threads other than the
     * test's.
     */
    private synchronized void add(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined by single spaces, so add("onFpsChanged", 20) records "onFpsChanged
            // 20".
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        events.add(line.toString());
    }

    synchronized boolean has(String prefix) {
        // Prefix match: has("onPlayError 2") is true for "onPlayError 2 0 7 net".
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    synchronized long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /** Runs the main looper until the condition holds; fails after ms. */
    static void waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper each round lets callbacks posted to it run. Without this, a
            // wait for a main-thread callback could never succeed.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    void waitFor(String prefix) {
        waitUntil(() -> has(prefix), 5000);
    }

    /**
     * Some overrides keep only part of their arguments. onPlayReconnectStart(0, 2, 5, 100, "x")
     * records "onPlayReconnectStart 0 2", and onUpdateAVDetail records only the two frame rates.
     */
    @Override public void onPlayError(int errorType, int status, int code, String msg) { add("onPlayError", errorType, status, code, msg); }
    @Override public void onPlayReconnectStart(int status, int count, int retry, int delay, String msg) { add("onPlayReconnectStart", status, count); }
    @Override public void onPlayReconnectSuccess() { add("onPlayReconnectSuccess"); }
    @Override public void onPlayUICreated() { add("onPlayUICreated"); }
    @Override public boolean onScreenOrientationChanged(boolean portrait) { add("onScreenOrientationChanged", portrait); return false; }
    @Override public void onFirstFrameDrew() { add("onFirstFrameDrew"); }
    @Override public void onPlayReady(boolean portrait) { add("onPlayReady", portrait); }
    @Override public void onRemoteMessage(String content) { add("onRemoteMessage", content); }
    @Override public void onUpdateFrameDelay(int time) { add("onUpdateFrameDelay", time); }
    @Override public void onUpdatePlayDetail(int type, int v1, int v2) { add("onUpdatePlayDetail", type, v1); }
    @Override public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) { add("onUpdateAVDetail", videoFps, audioFps); }
    @Override public void onUpdateNetworkDelay(int delta) { add("onUpdateNetworkDelay", delta); }
    @Override public void onQualityLevelChanged(int level) { add("onQualityLevelChanged", level); }
    @Override public void onFpsChanged(int fps) { add("onFpsChanged", fps); }
    @Override public void onBitrateChanged(int bitrate) { add("onBitrateChanged", bitrate); }
    @Override public void onResolutionLevelChanged(int x, int y) { add("onResolutionLevelChanged", x, y); }
    @Override public void onEncodeTypeChanged(int type) { add("onEncodeTypeChanged", type); }
    @Override public void onMaxIdrChanged(int ms) { add("onMaxIdrChanged", ms); }
}
