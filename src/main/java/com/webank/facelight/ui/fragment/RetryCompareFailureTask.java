/*
 * Runs after the wave animation when the retry compare request fails at the network level. It
 * stores a fixed network code and the raw error on the fragment and reports them under the network
 * error domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

class RetryCompareFailureTask implements DynamicWave.AnimationListener {
    final RetryCompareResultCallback owner;
    final String message;
    final int code;

    RetryCompareFailureTask(RetryCompareResultCallback retryCompareResultCallback, String message, int code) {
        this.owner = retryCompareResultCallback;
        this.message = message;
        this.code = code;
    }

    @Override
    public void onAnimationFinish() {
        WLogger.w("FaceRecordFragment", "upload failed！" + this.message);
        this.owner.fragment.resultCode = "51100";
        // The request's own code and message survive only as text: code -1 with message "timeout"
        // become "code=-1,msg=timeout".
        this.owner.fragment.resultMsg = "code=" + this.code + ",msg=" + this.message;
        this.owner.fragment.resultBundle.putString("faceCode", this.owner.fragment.resultCode);
        this.owner.fragment.resultBundle.putString("faceMsg", this.owner.fragment.resultMsg);
        // retryFlag is sent as it stands; this path never changes it.
        this.owner.fragment.resultBundle.putString("isRetry", this.owner.fragment.retryFlag);
        this.owner.fragment.callBackCompareResult("WBFaceErrorDomainCompareNetwork");
    }
}
