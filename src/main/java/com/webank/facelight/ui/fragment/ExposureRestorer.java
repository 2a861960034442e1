/*
 * Puts back the exposure compensation saved in YoutuFaceReflect by ExposureInitializer, and
 * releases the auto white balance lock that WhiteBalanceLockConfigurator sets.
 */
package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

import com.tencent.youtuface.YoutuFaceReflect;

class ExposureRestorer implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    ExposureRestorer(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        // The backup is cast to int before it is applied.
        int exposureBackup = (int) YoutuFaceReflect.getInstance().FRGetISObackup();
        // Both setters share one try, so if the first throws, the unlock is skipped.
        try {
            parameters.setExposureCompensation(exposureBackup);
            parameters.setAutoWhiteBalanceLock(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
