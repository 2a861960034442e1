/*
 * Wave-finished handler for a failed reflect upload. It sets faceCode 51100 and a message built
 * from the HTTP code and text, then reports through reportFaceError with the CompareNetwork
 * domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;

class ReflectUploadNetworkErrorTask implements DynamicWave.WaveListener {
    final int code;
    final String message;
    final ReflectUploadCallback callback;

    ReflectUploadNetworkErrorTask(ReflectUploadCallback reflectUploadCallback, int code, String message) {
        this.callback = reflectUploadCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void onWaveFinished() {
        this.callback.fragment.faceCode = "51100";
        // There is no separator: code 404 with a null message gives code=404msg=null.
        this.callback.fragment.faceMsg = "code=" + this.code + "msg=" + this.message;
        FaceCameraFragment.reportFaceError(this.callback.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
