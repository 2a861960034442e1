/*
 * Records every player, property, play-time and preload callback as one text line in a shared
 * list, so tests can check what a player reported and in what order. Each callback turns its name
 * and arguments into a line through add, and tests poll has with a name prefix while the player
 * works on other threads. A few callbacks record less than they receive: onPlayTimeTick records
 * nothing, onPlayReconnectStart keeps only the retry count, and the two-argument onPlayReady keeps
 * only the duration.
 */
package com.caldalor.player.playinterface;

import java.util.ArrayList;
import java.util.List;

/** Records a player's callbacks, one line each ("name arg ..."). */
class PlayEvents implements IPlayCallback.IPlayListener, IPlayCallback.IPlayPropertyChangedListener,
        IPlayCallback.IPlayTimeListener, SWPlayLoader.PreloadPlayCallback {
    /**
     * Written under add's lock, but tests also read it directly and SWPlayLoaderTest appends
     * "loaded" to it without the lock.
     */
    final List<String> lines = new ArrayList<>();

    /**
     * Joins the parts with single spaces, so add("onPlayError", -1, -1, 1001, "x") gives
     * "onPlayError -1 -1 1001 x"; a null part appears as "null".
     */
    private synchronized void add(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        lines.add(line.toString());
    }

    /**
     * Matches by prefix so a test can check a callback without knowing all its arguments, e.g.
     * "onResolutionLevelChanged" matches any width and height.
     */
    synchronized boolean has(String prefix) {
        return lines.stream().anyMatch(line -> line.startsWith(prefix));
    }

    @Override public void onPlayError(int status, int errorFrom, int errorCode, String message) { add("onPlayError", status, errorFrom, errorCode, message); }
    @Override public void onPlayReady(boolean isPortrait) { add("onPlayReady", isPortrait); }
    @Override public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage) { add("onPlayReconnectStart", retryCount); }
    @Override public void onPlayReconnectSuccess() { add("onPlayReconnectSuccess"); }
    @Override public void onPlayStarted(int maxPlaySeconds) { add("onPlayStarted", maxPlaySeconds); }
    @Override public void onPlayUICreated() { add("onPlayUICreated"); }
    @Override public void onRemoteMessage(String message) { add("onRemoteMessage", message); }
    @Override public void onRequestDeviceSuccess(String padCode, String sessionId) { add("onRequestDeviceSuccess", padCode, sessionId); }
    @Override public boolean onScreenOrientationChanged(boolean isPortrait) { add("onScreenOrientationChanged", isPortrait); return false; }
    @Override public void onBitrateChanged(int bitrate) { add("onBitrateChanged", bitrate); }
    @Override public void onEncodeTypeChanged(int encodeType) { add("onEncodeTypeChanged", encodeType); }
    @Override public void onFpsChanged(int fps) { add("onFpsChanged", fps); }
    @Override public void onMaxIdrChanged(int maxIdr) { add("onMaxIdrChanged", maxIdr); }
    @Override public void onQualityLevelChanged(int qualityLevel) { add("onQualityLevelChanged", qualityLevel); }
    @Override public void onResolutionLevelChanged(int width, int height) { add("onResolutionLevelChanged", width, height); }
    /**
     * Ticks add no line; only onPlayTimeOut marks the end of play time.
     */
    @Override public void onPlayTimeTick(long millisUntilFinished) { }
    @Override public void onPlayTimeOut() { add("onPlayTimeOut"); }
    @Override public void onLoadError(int code, String message) { add("onLoadError", code, message); }
    /**
     * Keeps the player's simple class name, which tests match as "onLoadSuccess SWPlayer".
     */
    @Override public void onLoadSuccess(SWPlayer player) { add("onLoadSuccess", player.getClass().getSimpleName()); }
    /**
     * Shares the "onPlayReady" prefix with the one-argument version but records the duration
     * instead of the orientation.
     */
    @Override public void onPlayReady(int playDuration, boolean isPortrait) { add("onPlayReady", playDuration); }
}
