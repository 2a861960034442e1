/*
 * Camera parameter hook that locks auto white balance; ExposureRestorer releases the lock.
 */
package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

class WhiteBalanceLockConfigurator implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    WhiteBalanceLockConfigurator(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        // If the call throws, the error is printed and the lock is not set.
        try {
            parameters.setAutoWhiteBalanceLock(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
