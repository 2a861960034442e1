/*
 * Handles three callbacks for FaceCameraFragment. One a() overload logs that the camera closed,
 * and one fills the shared cameraStatus with a success code. The three-argument a() copies preview
 * size, camera id, facing and orientation into the fragment and FaceVerifyConfig, sets the
 * rotation info, and then calls onCameraReady.
 */
package com.webank.facelight.ui.fragment;

import android.hardware.Camera;

import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;

class CameraOpenedListener extends com.webank.mbank.wecamera.a_2 {
    final FaceCameraFragment fragment;

    CameraOpenedListener(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a() {
        super.a();
        WLogger.d(FaceCameraFragment.TAG, "camera closed!");
    }

    @Override
    public void a(com.webank.mbank.wecamera.d.b_2 device) {
        super.a(device);
        // The shared cameraStatus object gets code 0 and "success" before it is passed to
        // onCameraStatus.
        this.fragment.cameraStatus.setCode(0);
        this.fragment.cameraStatus.setMsg("success");
        this.fragment.onCameraStatus(this.fragment.cameraStatus);
    }

    @Override
    public void a(com.webank.mbank.wecamera.d.b_2 device, com.webank.mbank.wecamera.d.f_2 camera,
            com.webank.mbank.wecamera.a.a_2 config) {
        super.a(device, camera, config);
        WLogger.d(FaceCameraFragment.TAG, "cameraOpened ,previewSize=" + config.e().toString());
        // This is the value logged above as previewSize: its c() becomes the width and its b() the
        // height.
        this.fragment.previewWidth = config.e().c();
        this.fragment.previewHeight = config.e().b();
        this.fragment.previewSizeHolder.setWidth(this.fragment.previewWidth);
        // The cast throws ClassCastException if the camera object is not this implementation type.
        com.webank.mbank.wecamera.d.a.a_2 cameraImpl = (com.webank.mbank.wecamera.d.a.a_2) camera;
        this.fragment.cameraId = cameraImpl.d();
        FaceCameraFragment.configCameraParameters(this.fragment, cameraImpl.a().getParameters());
        // Facing and orientation come from Camera.getCameraInfo for the id stored above, so
        // cameraId must be set first.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.fragment.cameraId, cameraInfo);
        this.fragment.cameraFacing = cameraInfo.facing;
        this.fragment.cameraOrientation = cameraInfo.orientation;
        WLogger.d(FaceCameraFragment.TAG, "cameraInfo.orientation =" + cameraInfo.orientation);
        // The orientation is applied only after cameraOrientation has been stored on the fragment.
        FaceCameraFragment.applyCameraOrientation(this.fragment, cameraImpl.a(), this.fragment.cameraOrientation);
        // The config always records the front camera here, while the current facing gets the real
        // value read above.
        FaceVerifyConfig.getInstance().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        FaceVerifyConfig.getInstance().setCurCameraFacing(this.fragment.cameraFacing);
        FaceVerifyConfig.getInstance().setCameraOrientation(this.fragment.cameraOrientation);
        int tag = FaceVerifyConfig.getInstance().getTag();
        WLogger.d(FaceCameraFragment.TAG, "cameraOpened ,tag=" + tag);
        // The preview container carries the same config tag.
        this.fragment.previewContainer.setTag(tag);
        // The reported rotation depends on the configured tag
        int rotation;
        // Tag 7 gives 90. Any other value, for example 0, gives 270. The result is stored as a
        // string through Param.setRolateInfo.
        if (tag == 7) {
            WLogger.d(FaceCameraFragment.TAG, "ROTATE 90");
            rotation = 90;
        } else {
            WLogger.d(FaceCameraFragment.TAG, "ROTATE 270");
            rotation = 270;
        }
        Param.setRolateInfo(String.valueOf(rotation));
        // onCameraReady runs only after size, id, facing, orientation and rotation are set, so it
        // can read them.
        this.fragment.onCameraReady();
        // h264Path is set only when MediaCodec use is on. Otherwise it keeps its earlier value.
        if (FaceVerifyConfig.getInstance().useMediaCodec()) {
            this.fragment.h264Path = WeMediaManager.getInstance().getH264Path();
        }
    }
}
