package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

/** Hears the outcome of the verification that startWbFaceVeirifySdk started. */
public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
