package com.webank.facelight.listerners;

/** Hears that the face was lost during the liveness check. */
public interface WbCloudFaceNoFaceListener {
    void onDetectNoFaceInFaceLive();
}
