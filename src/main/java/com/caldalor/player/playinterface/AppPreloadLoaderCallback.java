/*
 * Connects loader completion to a PreloadPlayCallback for a play started by app package. On load
 * success it builds an SWPlayer, keeps it on the loader and hands it to the callback with playing
 * disabled. It then attaches listeners that read this object's fields to forward play and timer
 * events, and starts the app; load errors pass straight through.
 */
package com.caldalor.player.playinterface;

import android.content.Context;

class AppPreloadLoaderCallback implements SWPlayLoader.LoaderCallback {

    final SWPlayLoader loader;
    final SWPlayLoader.PreloadPlayCallback callback;
    final Context context;
    final String appPackage;
    final String extra;

    AppPreloadLoaderCallback(SWPlayLoader loader, SWPlayLoader.PreloadPlayCallback callback, Context context, String appPackage, String extra) {
        this.loader = loader;
        this.callback = callback;
        this.context = context;
        this.appPackage = appPackage;
        this.extra = extra;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        this.callback.onLoadError(errorCode, errorMessage);
    }

    @Override
    public void onLoadSuccess() {
        try {
            // The player is stored on the loader because the listeners later reach it through
            // owner.loader.player; if construction throws, error code 1 is reported and no later
            // step runs.
            this.loader.player = new SWPlayer();
        } catch (Exception e) {
            this.callback.onLoadError(1, "new SWPlayer exception: " + e.getMessage());
            return;
        }
        this.loader.player.setEnablePlay(false);
        // The callback receives the player before listeners are attached and startPlayApp runs, so
        // it holds the player before any play event can arrive.
        this.callback.onLoadSuccess(this.loader.player);
        this.loader.player.setPlayListener(new AppPreloadPlayListener(this));
        this.loader.player.setPlayTimeListener(new AppPreloadPlayTimeListener(this));
        this.loader.player.startPlayApp(this.context, this.appPackage, this.extra);

    }

}
