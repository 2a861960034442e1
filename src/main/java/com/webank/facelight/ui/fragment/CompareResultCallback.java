/*
 * Handles the reply to the mid-mode compare request. On success or failure it first dismisses and
 * clears any loading dialog. It then plays the fragment's wave animation to 50 and hands the
 * outcome to a task that runs when the animation finishes. Success goes to CompareResultTask with
 * the response, and network failure goes to CompareFailureTask with the error code and message.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.mbank.wehttp2.WeReq;

import java.io.IOException;

class CompareResultCallback implements WeReq.Callback<GetFaceCompareResultMidMode.GetResultMidModeResponse> {
    final FaceRecordFragment fragment;
    /**
     * Path of the recorded video, passed on to getLiveVideo only when the compare succeeds.
     */
    final String videoPath;

    CompareResultCallback(FaceRecordFragment fragment, String videoPath) {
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
            // Clearing the field means a later callback's null check skips dismissing the same
            // dialog twice.
            this.fragment.loadingDialog = null;
        }
        // The response may be null; CompareResultTask handles that case. videoPath is kept for
        // getLiveVideo.
        this.fragment.previewView.getDynamicWave().animate(50, new CompareResultTask(this, response));
    }

    @Override
    public void onFailed(WeReq weReq, WeReq.ErrType errType, int errorCode, String message, IOException e) {
        if (this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.dismiss();
            this.fragment.loadingDialog = null;
        }
        this.fragment.previewView.getDynamicWave().animate(50, new CompareFailureTask(this, message, errorCode));
    }

    @Override
    public void onFinish() {
    }
}
