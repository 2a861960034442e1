/*
 * Starts a new verification when the start button is tapped. It disables the button and resets the
 * session and fragment state. It then returns to FINDFACE, adapts the camera size to the current
 * camera config and opens the camera on the preview view.
 */
package com.webank.facelight.ui.fragment;

import android.view.View;

import com.webank.facelight.tools.VerifySession;
import com.webank.facelight.ui.FaceVerifyStatus;

class StartVerifyClickListener implements View.OnClickListener {
    final FaceRecordFragment fragment;

    @Override
    public void onClick(View v) {
        // Disabling first keeps a second tap from starting another run before the camera reports
        // it has finished.
        this.fragment.startButton.setEnabled(false);
        VerifySession.reset();
        this.fragment.resetVerifyState();
        this.fragment.statusController.setStatus(FaceVerifyStatus.Status.FINDFACE);
        com.webank.mbank.wecamera.a.a.a_2 config = this.fragment.cameraManager.b();
        this.fragment.adpaterCameraSize(config);
        // the start button becomes usable again once the camera reports it has finished
        this.fragment.cameraManager.a(this.fragment.previewView, new EnableButtonOnFinish(this));
    }

    StartVerifyClickListener(FaceRecordFragment fragment) {
        this.fragment = fragment;
    }

}
