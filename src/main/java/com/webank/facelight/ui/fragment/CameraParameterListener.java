/*
 * Receives camera callbacks from the preview handler thread. A metering rectangle is passed on to
 * the fragment's setArea, while a no-face report is only logged. Both calls log the current thread
 * name, so the logs show which thread delivered them.
 */
package com.webank.facelight.ui.fragment;

import android.graphics.Rect;

import com.tencent.youtufacelive.YTPreviewHandlerThread;
import com.webank.normal.tools.WLogger;

class CameraParameterListener implements YTPreviewHandlerThread.ISetCameraParameterListener {
    final FaceCameraFragment fragment;

    CameraParameterListener(FaceCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSetMeteringAreas(Rect rect, float expectCenterX, float expectCenterY, float centerYOffset) {
        WLogger.e(FaceCameraFragment.TAG, "onDrawRect threadName=" + Thread.currentThread().getName());
        // Only the rectangle is used; the expected centre and the offset values are ignored.
        this.fragment.setArea(rect);
    }

    @Override
    public void onNoFace() {
        WLogger.e(FaceCameraFragment.TAG, "onDrawRect no face ,threadName=" + Thread.currentThread().getName());
    }
}
