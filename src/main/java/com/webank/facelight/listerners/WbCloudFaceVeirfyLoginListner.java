package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

/** Hears the end of WbCloudFaceVerifySdk.initSdk: logged in, or the error. */
public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
