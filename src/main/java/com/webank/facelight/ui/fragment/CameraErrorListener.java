/*
 * Turns camera exceptions into numeric codes for FaceCameraFragment.handleCameraError and passes
 * exception.c() along with each code.
 */
package com.webank.facelight.ui.fragment;

class CameraErrorListener implements com.webank.mbank.wecamera.b.a_2 {
    final FaceCameraFragment fragment;

    CameraErrorListener(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(com.webank.mbank.wecamera.b.d_2 exception) {
        // NO_PERMISSION gives -2, while NO_CAMERA, OPEN_FAILED and PREVIEW_FAILED all give -1, so
        // those three share one code. Any other type is only printed and never reaches the
        // fragment.
        switch (exception.a()) {
            case com.webank.mbank.wecamera.b.d_2.NO_CAMERA:
                FaceCameraFragment.handleCameraError(this.fragment, -1, exception.c());
                return;
            case com.webank.mbank.wecamera.b.d_2.NO_PERMISSION:
                FaceCameraFragment.handleCameraError(this.fragment, -2, exception.c());
                return;
            case com.webank.mbank.wecamera.b.d_2.OPEN_FAILED:
            case com.webank.mbank.wecamera.b.d_2.PREVIEW_FAILED:
                FaceCameraFragment.handleCameraError(this.fragment, -1, exception.c());
                return;
            default:
                exception.printStackTrace();
                return;
        }
    }
}
