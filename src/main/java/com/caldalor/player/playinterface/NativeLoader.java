/*
 * Loads the play-engine native library and initializes the native player at most once per process,
 * while prepare and release do nothing. Two static flags, shared by all instances, record each
 * step, and isLoaded is true only when both are set.
 */
package com.caldalor.player.playinterface;

import android.content.Context;

import com.caldalor.player.core.NativePlayer;

final class NativeLoader extends SWPlayLoader {
    private static volatile boolean soLoaded = false;
    private static volatile boolean engineInitialized = false;

    protected NativeLoader() {
    }

    @Override
    protected void prepare(Context context) throws SWPlayException {
        // do nothing
    }

    @Override
    protected void release(Context context) throws SWPlayException {

    }

    @Override
    protected void loadNative(Context context) throws SWPlayException {
        try {
            loadNativeLibrary();
        } catch (Throwable t) {
            // Any failure, whether from loading the library or from initPlayer, clears the library
            // flag before it is wrapped in SWPlayException, so the next load runs
            // System.loadLibrary again.
            soLoaded = false;
            throw new SWPlayException("load so exception", t);
        }
    }

    private static void loadNativeLibrary() {
        // The class lock makes concurrent loads run each step once; initPlayer is called again on
        // every load until it returns true.
        synchronized (NativeLoader.class) {
            if (!soLoaded) {
                System.loadLibrary("play-engine");
                soLoaded = true;
            }
            if (!engineInitialized) {
                engineInitialized = NativePlayer.initPlayer();
            }
        }
    }

    @Override
    protected boolean isLoaded(Context context) {
        return soLoaded && engineInitialized;
    }

}
