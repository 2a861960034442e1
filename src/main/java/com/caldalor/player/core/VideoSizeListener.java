package com.caldalor.player.core;

/**
 * Told the size of the decoded video whenever it changes.
 */
public interface VideoSizeListener {

    void onVideoSizeChanged(int width, int height);
}
