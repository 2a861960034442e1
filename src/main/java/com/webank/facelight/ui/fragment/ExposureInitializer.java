/*
 * Camera parameter hook that saves the current exposure compensation into YoutuFaceReflect as a
 * backup and then sets the exposure to the camera's minimum compensation. ExposureRestorer reads
 * the same backup.
 */
package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

import com.tencent.youtuface.YoutuFaceReflect;
import com.webank.normal.tools.WLogger;

class ExposureInitializer implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    ExposureInitializer(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        int exposureCompensation = 0;
        // If the read throws, the starting value 0 is backed up instead.
        try {
            exposureCompensation = parameters.getExposureCompensation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        YoutuFaceReflect.getInstance().FRSetISObackup(exposureCompensation);
        // The minimum comes from the parameters themselves, so its value depends on the device.
        exposureCompensation = parameters.getMinExposureCompensation();
        parameters.setExposureCompensation(exposureCompensation);
        WLogger.d(FaceCameraFragment.TAG, "CameraPreview,MinExposureCompensation=" + exposureCompensation);
    }
}
