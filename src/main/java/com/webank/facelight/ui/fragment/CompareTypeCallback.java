/*
 * Handles the reply to the GetFaceActiveCompareType request for FaceRecordFragment. A reply with
 * code "0" and a result stores its activeType in faceSettings. Every other outcome calls
 * handleVerifyError with two localized strings, an error domain, a code and a message. Reply
 * problems use the GetInfoServer domain, and transport failures use the GetInfoNetwork domain with
 * code 31100.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.R;
import com.webank.facelight.Request.GetFaceActiveCompareType;
import com.webank.mbank.wehttp2.BaseCallback;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

class CompareTypeCallback extends BaseCallback<GetFaceActiveCompareType.GetFaceCompareTypeResponse> {
    final FaceRecordFragment fragment;

    CompareTypeCallback(FaceRecordFragment faceRecordFragment) {
        this.fragment = faceRecordFragment;
    }

    @Override
    public void onSuccess(WeReq weReq, GetFaceActiveCompareType.GetFaceCompareTypeResponse response) {
        // A null body gets code 31200, the same code as a "0" reply that has no result.
        if (response != null) {
            // Only code "0" counts as success. Any other code, or none, is passed on as the error
            // code, together with the server's msg.
            if ("0".equals(response.code)) {
                GetFaceActiveCompareType.Result result = response.result;
                if (result != null) {
                    // This is the only path that returns without an error call to the fragment.
                    this.fragment.faceSettings.setActivityTypes(result.activeType);
                    return;
                }
                WLogger.w("FaceRecordFragment", "result is null!");
                this.fragment.handleVerifyError(this.fragment.resolveString(R.string.wbcf_network_fail), this.fragment.resolveString(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer", "31200", "result为空");
                return;
            }
            WLogger.w("FaceRecordFragment", "baseResponse code:" + response.code + "; Msg: " + response.msg);
            // Here the server's own code and msg are passed on unchanged, even when they are null.
            this.fragment.handleVerifyError(this.fragment.resolveString(R.string.wbcf_network_fail), this.fragment.resolveString(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer", response.code, response.msg);
            return;
        }
        WLogger.w("FaceRecordFragment", "baseResponse is null!");
        this.fragment.handleVerifyError(this.fragment.resolveString(R.string.wbcf_network_fail), this.fragment.resolveString(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer", "31200", "baseResponse is null!");
    }

    @Override
    public void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException exception) {
        WLogger.w("FaceRecordFragment", "fail：" + msg);
        // The message joins code and msg with no separator: code 500 with msg timeout gives
        // code=500msg=timeout.
        this.fragment.handleVerifyError(this.fragment.resolveString(R.string.wbcf_network_fail), this.fragment.resolveString(R.string.wbcf_request_fail), "WBFaceErrorDomainGetInfoNetwork", "31100", "code=" + code + "msg=" + msg);
    }
}
