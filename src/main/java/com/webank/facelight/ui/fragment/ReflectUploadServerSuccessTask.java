/*
 * Runs when the dynamic wave ends after a reflect-mode upload reply, and turns that reply into the
 * fragment's verification result. Code, msg, retry and scores are copied onto the fragment. Only a
 * non-null result with code "0" stores the sign and goes to onVerifySuccess with the captured user
 * image. Every other case ends in reportFaceError with the CompareServer domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

class ReflectUploadServerSuccessTask implements DynamicWave.WaveListener {
    final GetFaceCompareResultReflectMode.GetResultReflectModeResponse response;
    final ReflectUploadCallback callback;

    ReflectUploadServerSuccessTask(ReflectUploadCallback reflectUploadCallback,
            GetFaceCompareResultReflectMode.GetResultReflectModeResponse response) {
        this.callback = reflectUploadCallback;
        this.response = response;
    }

    @Override
    public void onWaveFinished() {
        if (this.response != null) {
            GetFaceCompareResultReflectMode.Result result = this.response.result;
            // The server's code and msg are stored before the result is checked, so the error
            // branches below replace only what they need to.
            this.callback.fragment.faceCode = this.response.code;
            this.callback.fragment.faceMsg = this.response.msg;
            WLogger.i(FaceCameraFragment.TAG, "Reflect Mode upload success! faceCode:" + this.callback.fragment.faceCode + "; faceMsg:" + this.callback.fragment.faceMsg);
            if (result != null) {
                WLogger.i(FaceCameraFragment.TAG, "Reflect Mode upload success! retry=" + result.retry);
                if (result.retry != null) {
                    // A null retry leaves the fragment's earlier value in place.
                    this.callback.fragment.retry = result.retry;
                }
                this.callback.fragment.liveRate = result.liveRate;
                this.callback.fragment.similarity = result.similarity;
                // Missing scores become a fixed placeholder text, so later code always sees
                // non-null strings.
                if (this.callback.fragment.liveRate == null) {
                    this.callback.fragment.liveRate = "分数为空";
                }
                if (this.callback.fragment.similarity == null) {
                    this.callback.fragment.similarity = "分数为空";
                }
                if (this.callback.fragment.faceCode != null) {
                    if (this.callback.fragment.faceCode.equals("0")) {
                        WLogger.i(FaceCameraFragment.TAG, "Reflect Mode verify success! sign=" + result.sign);
                        // sign is stored only here. A non-zero code leaves whatever sign the
                        // fragment already held.
                        this.callback.fragment.sign = result.sign;
                        FaceCameraFragment.onVerifySuccess(this.callback.fragment, this.callback.userImage);
                        return;
                    } else {
                        // A non-zero code keeps the server's code and msg for the report below.
                        WLogger.i(FaceCameraFragment.TAG, "Reflect Mode verify failed!");
                    }
                } else {
                    WLogger.e(FaceCameraFragment.TAG, "Reflect Mode upload failed! faceCode is null!");
                    // A missing code is replaced with 51200, so reportFaceError always has a code.
                    this.callback.fragment.faceCode = "51200";
                    this.callback.fragment.faceMsg = "Reflect Mode upload failed! faceCode is null!";
                }
            } else {
                WLogger.i(FaceCameraFragment.TAG, "Reflect Mode upload failed,result is null！");
                // On this branch faceCode keeps the server's value and sign is cleared.
                this.callback.fragment.faceMsg = "Reflect Mode upload failed，result is null! baseResponse.code=" + this.response.code + "; baseResponse.msg=" + this.response.msg;
                this.callback.fragment.sign = null;
            }
        } else {
            WLogger.i(FaceCameraFragment.TAG, "Reflect Mode upload failed! baseResponse is null！");
            this.callback.fragment.faceCode = "51200";
            this.callback.fragment.faceMsg = "Reflect Mode upload failed! baseResponse is null！";
            this.callback.fragment.sign = null;
        }
        // Every branch except the early return on success reaches this report.
        FaceCameraFragment.reportFaceError(this.callback.fragment, "WBFaceErrorDomainCompareServer");
    }
}
