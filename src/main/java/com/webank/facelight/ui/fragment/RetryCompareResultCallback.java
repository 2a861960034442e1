/*
 * Handles the reply to the retry compare request the same way as the first compare. Any loading
 * dialog is dismissed and cleared, and the wave animates to 50. The outcome then goes to
 * RetryCompareResultTask on success or to RetryCompareFailureTask on network failure.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.mbank.wehttp2.WeReq;

import java.io.IOException;

class RetryCompareResultCallback implements WeReq.Callback<GetFaceCompareResultMidMode.GetResultMidModeResponse> {
    final FaceRecordFragment fragment;
    /**
     * Recorded video path, used only if the retry compare succeeds.
     */
    final String videoPath;

    RetryCompareResultCallback(FaceRecordFragment fragment, String videoPath) {
        this.fragment = fragment;
        this.videoPath = videoPath;
    }

    @Override
    public void onStart(WeReq weReq) {
    }

    @Override
    public void onSuccess(WeReq weReq, GetFaceCompareResultMidMode.GetResultMidModeResponse response) {
        if (this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.dismiss();
            // Clearing the field lets the null check skip dismissing the same dialog a second
            // time.
            this.fragment.loadingDialog = null;
        }
        // A null response is passed on as is; the result task treats it as a failure with code
        // 51200.
        this.fragment.previewView.getDynamicWave().animate(50, new RetryCompareResultTask(this, response));
    }

    @Override
    public void onFailed(WeReq weReq, WeReq.ErrType errType, int errorCode, String message, IOException e) {
        if (this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.dismiss();
            this.fragment.loadingDialog = null;
        }
        this.fragment.previewView.getDynamicWave().animate(50, new RetryCompareFailureTask(this, message, errorCode));
    }

    @Override
    public void onFinish() {
    }
}
