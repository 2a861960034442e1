/*
 * Camera parameter hook that copies the fragment's meteringAreas list into the parameters. The
 * fragment must hold that list before this hook runs.
 */
package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

class MeteringAreaConfigurator implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    MeteringAreaConfigurator(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        parameters.setMeteringAreas(this.fragment.meteringAreas);
    }
}
