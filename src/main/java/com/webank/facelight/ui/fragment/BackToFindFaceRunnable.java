/*
 * Runs on the UI thread after the no-face callback. It clears the fragment's verify state and then
 * sets the status back to FINDFACE, so face searching starts over.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.normal.tools.WLogger;

class BackToFindFaceRunnable implements Runnable {
    final NoFaceListener owner;

    BackToFindFaceRunnable(NoFaceListener noFaceListener) {
        this.owner = noFaceListener;
    }

    @Override
    public void run() {
        WLogger.d("FaceRecordFragment", "back to find face");
        this.owner.fragment.resetVerifyState();
        this.owner.fragment.statusController.setStatus(FaceVerifyStatus.Status.FINDFACE);
    }
}
