/*
 * Sends player events for an app-id preload to the owner's PreloadPlayCallback. It forwards
 * errors, readiness, reconnects and start, and ignores UI-created, remote-message and
 * device-request events.
 */
package com.caldalor.player.playinterface;

class PreloadPlayListener implements IPlayCallback.IPlayListener {

    final PreloadLoaderCallback owner;

    PreloadPlayListener(PreloadLoaderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayError(int status, int errorFrom, int errorCode, String errorMessage) {
        owner.callback.onPlayError(status, errorFrom, errorCode, errorMessage);

    }

    @Override
    public void onPlayReady(boolean isPortrait) {
        // The ready callback needs the play duration as well, so it is taken from the player kept
        // on the owner's loader.
        int playDuration = owner.loader.player.getPlayDuration();
        owner.callback.onPlayReady(playDuration, isPortrait);
    }

    @Override
    public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage) {
        owner.callback.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
    }

    @Override
    public void onPlayReconnectSuccess() {
        owner.callback.onPlayReconnectSuccess();

    }

    @Override
    public void onPlayStarted(int maxPlaySeconds) {
        owner.callback.onPlayStarted(maxPlaySeconds);

    }

    @Override
    public void onPlayUICreated() {
        // do nothing
    }

    @Override
    public void onRemoteMessage(String message) {
        // do nothing
    }

    @Override
    public void onRequestDeviceSuccess(String padCode, String sessionId) {
        // do nothing

    }

    /**
     * Orientation changes always return false and never reach the preload callback.
     */
    @Override
    public boolean onScreenOrientationChanged(boolean isPortrait) {
        return false;
    }
}
