package com.caldalor.player.playinterface;

/**
 * Passes the time-out of a player preloaded by package on to PreloadPlayCallback; ticks are dropped.
 */
class AppPreloadPlayTimeListener implements IPlayCallback.IPlayTimeListener {

    final AppPreloadLoaderCallback owner;

    AppPreloadPlayTimeListener(AppPreloadLoaderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayTimeTick(long millisUntilFinished) {
        // do nothing
    }

    @Override
    public void onPlayTimeOut() {
        owner.callback.onPlayTimeOut();
    }
}
