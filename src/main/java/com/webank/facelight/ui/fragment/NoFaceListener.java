/*
 * Receives the notice that no face was detected during liveness and posts BackToFindFaceRunnable,
 * so the reset and status change run on the UI thread.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.listerners.WbCloudFaceNoFaceListener;
import com.webank.normal.thread.ThreadOperate;

class NoFaceListener implements WbCloudFaceNoFaceListener {
    final FaceRecordFragment fragment;

    NoFaceListener(FaceRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDetectNoFaceInFaceLive() {
        ThreadOperate.runOnUiThread(new BackToFindFaceRunnable(this));
    }
}
