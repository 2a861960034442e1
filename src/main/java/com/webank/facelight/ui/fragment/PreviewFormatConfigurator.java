package com.webank.facelight.ui.fragment;

import android.graphics.ImageFormat;
import android.hardware.Camera;

class PreviewFormatConfigurator implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    PreviewFormatConfigurator(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        // Changing the format changes the byte layout of every preview frame.
        parameters.setPreviewFormat(ImageFormat.NV21);
    }
}
