/*
 * Interprets the compare server's response once the wave animation finishes, copying code,
 * message, sign, scores and retry flag onto the fragment. A result code of "0" with a non-null
 * result object continues to getLiveVideo with the stored video path. Every other case ends in
 * callBackCompareResult under the server error domain. Missing parts are filled with fixed codes
 * or placeholder text before that callback.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

class CompareResultTask implements DynamicWave.AnimationListener {
    final CompareResultCallback owner;
    final GetFaceCompareResultMidMode.GetResultMidModeResponse response;

    CompareResultTask(CompareResultCallback compareResultCallback, GetFaceCompareResultMidMode.GetResultMidModeResponse response) {
        this.owner = compareResultCallback;
        this.response = response;
    }

    @Override
    public void onAnimationFinish() {
        // Three failure shapes are told apart: no response at all, a response without a result
        // object, and a result whose code is missing or not "0".
        if (this.response != null) {
            GetFaceCompareResultMidMode.Result midData = this.response.result;
            this.owner.fragment.resultCode = this.response.code;
            this.owner.fragment.resultMsg = this.response.msg;
            // With no result object, code and msg still come from the response and only sign is
            // cleared, so liveRate, similarity and retryFlag keep their earlier values.
            if (midData != null) {
                WLogger.i("FaceRecordFragment", "Mid Mode upload  faceCode=" + this.owner.fragment.resultCode + "; faceMsg=" + this.owner.fragment.resultMsg + "; sign=" + midData.sign + "; retry=" + midData.retry);
                this.owner.fragment.sign = midData.sign;
                this.owner.fragment.liveRate = midData.liveRate;
                this.owner.fragment.similarity = midData.similarity;
                // Missing scores get placeholder text, so both score fields are non-null after
                // this block.
                if (this.owner.fragment.liveRate == null) {
                    this.owner.fragment.liveRate = "分数为空";
                }
                if (this.owner.fragment.similarity == null) {
                    this.owner.fragment.similarity = "分数为空";
                }
                // retryFlag is overwritten only when the server sends a value; otherwise the
                // earlier value stays.
                if (midData.retry != null) {
                    this.owner.fragment.retryFlag = midData.retry;
                }
                if (this.owner.fragment.resultCode != null) {
                    // Only the exact string "0" counts as success. A code of "1", for example,
                    // logs the failure and falls through to the callback below with the server's
                    // code and message unchanged.
                    if (this.owner.fragment.resultCode.equals("0")) {
                        WLogger.i("FaceRecordFragment", "Mid Mode verify success");
                        this.owner.fragment.getLiveVideo(this.owner.videoPath);
                        // Returning here skips callBackCompareResult, so the failure report is not
                        // made on success.
                        return;
                    } else {
                        WLogger.i("FaceRecordFragment", "mid Mode verify failed!");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "Mid Mode upload failed! faceCode is null!");
                    // A null code from the server is replaced with 51200, while the server's
                    // message is kept.
                    this.owner.fragment.resultCode = "51200";
                }
            } else {
                WLogger.e("FaceRecordFragment", "Mid Mode upload failed! result is null! baseResponse.code:" + this.response.code + "; baseResponse.msg:" + this.response.msg);
                this.owner.fragment.sign = null;
            }
        } else {
            WLogger.i("FaceRecordFragment", "mid Mode upload failed! baseResponse is null！");
            this.owner.fragment.resultCode = "51200";
            this.owner.fragment.resultMsg = "返回baseResponse为空";
            this.owner.fragment.sign = null;
        }
        this.owner.fragment.callBackCompareResult("WBFaceErrorDomainCompareServer");
    }
}
