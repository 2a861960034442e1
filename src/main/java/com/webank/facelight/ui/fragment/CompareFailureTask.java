/*
 * Runs after the wave animation when the compare request fails at the network level. It turns the
 * failure into result fields on the fragment and reports them under the network error domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

class CompareFailureTask implements DynamicWave.AnimationListener {
    final CompareResultCallback owner;
    final int code;
    final String message;

    CompareFailureTask(CompareResultCallback compareResultCallback, String message, int code) {
        this.owner = compareResultCallback;
        this.message = message;
        this.code = code;
    }

    @Override
    public void onAnimationFinish() {
        WLogger.w("FaceRecordFragment", "upload failed\uff01" + this.message);
        // A fixed code replaces the request's own code, which is kept only inside resultMsg: code
        // 500 with message "timeout" gives "code=500,msg=timeout".
        this.owner.fragment.resultCode = "51100";
        this.owner.fragment.resultMsg = "code=" + this.code + ",msg=" + this.message;
        this.owner.fragment.resultBundle.putString("faceCode", this.owner.fragment.resultCode);
        this.owner.fragment.resultBundle.putString("faceMsg", this.owner.fragment.resultMsg);
        // retryFlag is passed on as last stored; this path never changes it.
        this.owner.fragment.resultBundle.putString("isRetry", this.owner.fragment.retryFlag);
        this.owner.fragment.callBackCompareResult("WBFaceErrorDomainCompareNetwork");
    }
}
