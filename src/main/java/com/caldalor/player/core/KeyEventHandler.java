package com.caldalor.player.core;

import android.view.KeyEvent;

/**
 * Receives the key events of the player view, to be sent on to the cloud device.
 */
public interface KeyEventHandler {

    void onKeyDown(int keyCode, KeyEvent event);

    void onKeyUp(int keyCode, KeyEvent event);
}
