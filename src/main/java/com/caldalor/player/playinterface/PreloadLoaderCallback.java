/*
 * Connects loader completion to a PreloadPlayCallback for a play started by app id. On load
 * success it creates an SWPlayer, stores it on the loader, gives it to the callback with playing
 * disabled, then attaches listeners that forward play and timer events and calls startPlay. Load
 * errors are passed through unchanged.
 */
package com.caldalor.player.playinterface;

import android.content.Context;

class PreloadLoaderCallback implements SWPlayLoader.LoaderCallback {

    final SWPlayLoader loader;
    final SWPlayLoader.PreloadPlayCallback callback;
    final Context context;
    final String appId;
    final String extra;

    PreloadLoaderCallback(SWPlayLoader loader, SWPlayLoader.PreloadPlayCallback callback, Context context, String appId, String extra) {
        this.loader = loader;
        this.callback = callback;
        this.context = context;
        this.appId = appId;
        this.extra = extra;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        this.callback.onLoadError(errorCode, errorMessage);
    }

    @Override
    public void onLoadSuccess() {
        try {
            // The loader holds the player so the listeners can reach it later; if construction
            // throws, error code 1 is reported and the method returns early.
            this.loader.player = new SWPlayer();
        } catch (Exception e) {
            this.callback.onLoadError(1, "new SWPlayer exception: " + e.getMessage());
            return;
        }
        this.loader.player.setEnablePlay(false);
        this.callback.onLoadSuccess(this.loader.player);
        this.loader.player.setPlayListener(new PreloadPlayListener(this));
        this.loader.player.setPlayTimeListener(new PreloadPlayTimeListener(this));
        // This runs last, after the callback has the player and both listeners are set, so no play
        // event is missed.
        this.loader.player.startPlay(this.context, this.appId, this.extra);

    }

}
