package com.caldalor.player.core;

/**
 * A player view that maps touches to the video, and so must know the video size.
 */
public interface PlayerView2 {

    void onVideoSizeChanged(int videoWidth, int videoHeight);
}
