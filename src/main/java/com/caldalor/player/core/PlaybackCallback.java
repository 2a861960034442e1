package com.caldalor.player.core;

/**
 * Receives the touches of the player view in video coordinates. The arrays are reused between
 * calls.
 */
public interface PlaybackCallback {

    /**
     * @param action 0 down, 1 up, 2 move
     * @param count number of pointers, 0 once the last pointer is lifted
     */
    void onTouch(int action, int count, int[] xs, int[] ys, float[] pressures);
}
