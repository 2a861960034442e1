/*
 * Runnable that hands a bitmap to the camera fragment's preview view and then shows the blur
 * image. The image is set before the show call.
 */
package com.webank.facelight.ui.fragment;

import android.graphics.Bitmap;

class BlurImageTask implements Runnable {
    final Bitmap bitmap;
    final FaceCameraFragment fragment;

    BlurImageTask(FaceCameraFragment faceCameraFragment, Bitmap bitmap) {
        this.fragment = faceCameraFragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.fragment.previewView.setBlurImageView(this.bitmap);
        this.fragment.previewView.showBlurImage();
    }
}
