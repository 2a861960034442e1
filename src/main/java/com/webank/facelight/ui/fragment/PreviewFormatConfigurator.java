package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

class PreviewFormatConfigurator implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    PreviewFormatConfigurator(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        // Raw format constant. Changing it changes the byte layout of every preview frame.
        parameters.setPreviewFormat(17);
    }
}
