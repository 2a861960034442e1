package com.caldalor.player.core;

/**
 * Loads the native play engine library once per process.
 */
public final class NativeLibLoader {
    private static final SWLog logger = SWLog.getLogger("NativeLibLoader");
    private static boolean loaded;

    private NativeLibLoader() {
    }

    /**
     * Loads {@link NativePlayer#NATIVE_LIB_NAME}; later calls return at once. A failure is logged
     * and the next call tries again.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary(NativePlayer.NATIVE_LIB_NAME);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            logger.e("load " + NativePlayer.FULL_LIB_NAME + " failed", e);
        }
    }
}
