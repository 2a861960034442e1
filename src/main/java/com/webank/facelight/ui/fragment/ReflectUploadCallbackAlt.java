/*
 * Callback for the reflect-mode compare upload. Whether the upload succeeds or fails, it dismisses
 * and clears the fragment's progress dialog, then starts the preview's dynamic wave at 50. A
 * WaveListener handles the result when the wave finishes. On success it passes the response to
 * ReflectUploadServerSuccessAltTask; on failure it passes code and msg to
 * ReflectUploadNetworkErrorAltTask.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

class ReflectUploadCallbackAlt implements WeReq.Callback<GetFaceCompareResultReflectMode.GetResultReflectModeResponse> {
    /**
     * This is the user image captured for this upload, which is handed to onVerifySuccess if
     * verification passes.
     */
    final String userImage;
    final FaceCameraFragment fragment;

    ReflectUploadCallbackAlt(FaceCameraFragment faceCameraFragment, String userImage) {
        this.fragment = faceCameraFragment;
        this.userImage = userImage;
    }

    /**
     * onStart and onFinish do nothing; all the work happens in onSuccess and onFailed.
     */
    @Override
    public void onStart(WeReq weReq) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(WeReq weReq, GetFaceCompareResultReflectMode.GetResultReflectModeResponse response) {
        WLogger.d(FaceCameraFragment.TAG, "upload onSuccess");
        // The null check guards against a dialog that is already gone, and clearing the field
        // marks it as dismissed.
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
        // userImage is carried along for onVerifySuccess.
        this.fragment.previewView.getDynamicWave().startWave(50, new ReflectUploadServerSuccessAltTask(this, response));
    }

    @Override
    public void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException exception) {
        WLogger.e(FaceCameraFragment.TAG, "upload onFailed！" + msg);
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
        // The HTTP error code and message wait in the listener until the wave ends.
        this.fragment.previewView.getDynamicWave().startWave(50, new ReflectUploadNetworkErrorAltTask(this, code, msg));
    }
}
