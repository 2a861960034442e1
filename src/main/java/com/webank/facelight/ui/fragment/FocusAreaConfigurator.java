/*
 * Sets one focus area, the head border rectangle from HeadBorderView with weight 900, and does so
 * only on cameras that report at least one focus area.
 */
package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.normal.tools.WLogger;

import java.util.ArrayList;
import java.util.List;

class FocusAreaConfigurator implements com.webank.mbank.wecamera.d.a.n {
    final FaceCameraFragment fragment;

    FocusAreaConfigurator(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(Camera.Parameters parameters, com.webank.mbank.wecamera.d.a.a_2 camera) {
        // Cameras that report zero keep their default focus areas.
        if (parameters.getMaxNumFocusAreas() > 0) {
            WLogger.d(FaceCameraFragment.TAG, "camera support set FocusAreas");
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Camera.Area weights run from 1 to 1000, and the rect is read in the camera's
            // -1000..1000 coordinate space.
            focusAreas.add(new Camera.Area(HeadBorderView.getBorderRect(this.fragment.getActivity()), 900));
            parameters.setFocusAreas(focusAreas);
        }
    }
}
