/*
 * Interprets the retry compare response after the wave animation ends and stores code, message,
 * sign, scores and retry flag on the fragment. Only a non-null result with code "0" moves on to
 * getLiveVideo with the kept video path. Every other outcome reaches callBackCompareResult under
 * the server error domain, with gaps filled by a fixed code, placeholder score text or a cleared
 * sign.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

class RetryCompareResultTask implements DynamicWave.AnimationListener {
    final GetFaceCompareResultMidMode.GetResultMidModeResponse response;
    final RetryCompareResultCallback owner;

    RetryCompareResultTask(RetryCompareResultCallback owner, GetFaceCompareResultMidMode.GetResultMidModeResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onAnimationFinish() {
        // A missing response sets code 51200, a fixed message and a null sign; liveRate,
        // similarity and retryFlag keep what they held before.
        if (this.response != null) {
            GetFaceCompareResultMidMode.Result midData = this.response.result;
            this.owner.fragment.resultCode = this.response.code;
            this.owner.fragment.resultMsg = this.response.msg;
            // Without a result object, code and msg are still taken from the response, and only
            // sign is reset.
            if (midData != null) {
                WLogger.i("FaceRecordFragment", "Mid Mode upload  faceCode=" + this.owner.fragment.resultCode + "; faceMsg=" + this.owner.fragment.resultMsg + "; sign=" + midData.sign + "; retry=" + midData.retry);
                this.owner.fragment.sign = midData.sign;
                this.owner.fragment.liveRate = midData.liveRate;
                this.owner.fragment.similarity = midData.similarity;
                // Null scores become placeholder text, so both fields hold a string after this
                // point.
                if (this.owner.fragment.liveRate == null) {
                    this.owner.fragment.liveRate = "分数为空";
                }
                if (this.owner.fragment.similarity == null) {
                    this.owner.fragment.similarity = "分数为空";
                }
                // A null retry from the server keeps the previous retryFlag rather than clearing
                // it.
                if (midData.retry != null) {
                    this.owner.fragment.retryFlag = midData.retry;
                }
                if (this.owner.fragment.resultCode != null) {
                    // The comparison is an exact string match. A code such as "2" logs the failure
                    // and falls through with the server's message unchanged.
                    if (this.owner.fragment.resultCode.equals("0")) {
                        WLogger.i("FaceRecordFragment", "Mid Mode verify success");
                        this.owner.fragment.getLiveVideo(this.owner.videoPath);
                        // The early return keeps the failure callback below from running after a
                        // success.
                        return;
                    } else {
                        WLogger.i("FaceRecordFragment", "mid Mode verify failed!");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "Mid Mode upload failed! faceCode is null!");
                    // A null server code is replaced with 51200; resultMsg keeps the server's
                    // message.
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
