/*
 * Runnable that gives the preview view the fragment's preview size. Only when face beauty is
 * enabled in FaceVerifyConfig does it also set the beauty size and start face beauty.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.config.FaceVerifyConfig;

class PreviewStartTask implements Runnable {
    final FaceCameraFragment fragment;

    PreviewStartTask(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void run() {
        // previewWidth and previewHeight must already be set, as CameraOpenedListener does when
        // the camera opens.
        this.fragment.previewView.setPreviewSize(this.fragment.previewWidth, this.fragment.previewHeight);
        if (FaceVerifyConfig.getInstance().isEnableFaceBeauty()) {
            this.fragment.previewView.setFaceBeautySize(this.fragment.getFaceBeautyWidth(), this.fragment.getFaceBeautyHeight());
            this.fragment.previewView.startFaceBeauty();
        }
    }
}
