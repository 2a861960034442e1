/*
 * Posted to the UI thread by UploadListener for a fatal error code. It plays the wave animation to
 * 50 and then runs NativeErrorCallback.
 */
package com.webank.facelight.ui.fragment;

class PostNativeErrorRunnable implements Runnable {
    final UploadListener owner;

    PostNativeErrorRunnable(UploadListener uploadListener) {
        this.owner = uploadListener;
    }

    @Override
    public void run() {
        this.owner.fragment.previewView.getDynamicWave().animate(50, new NativeErrorCallback(this));
    }
}
