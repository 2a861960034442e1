package com.caldalor.player.playinterface;

/**
 * Passes a preloaded player's time-out on to PreloadPlayCallback; ticks are dropped.
 */
class PreloadPlayTimeListener implements IPlayCallback.IPlayTimeListener {

    final PreloadLoaderCallback owner;

    PreloadPlayTimeListener(PreloadLoaderCallback owner) {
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
