package com.webank.facelight.ui.fragment;

import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands each preview frame to the liveness thread while the face is looked for or checked, and to
 * the recorder on its own thread.
 */
class PreviewFrameDispatcher implements com.webank.mbank.wecamera.f.b_2 {
    final FaceCameraFragment fragment;
    private final ExecutorService recorder = Executors.newSingleThreadExecutor();

    PreviewFrameDispatcher(FaceCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.webank.mbank.wecamera.f.a_2 frame) {
        FaceVerifyStatus.Status status = fragment.statusController.getStatus();
        if (status == FaceVerifyStatus.Status.FINDFACE || status == FaceVerifyStatus.Status.LIVE) {
            fragment.previewThread.onPreviewFrame(frame.a(), frame.b().a, frame.b().b);
        }
        if (FaceVerifyConfig.getInstance().useMediaCodec()) {
            recorder.execute(new PreviewFrameRunnable(this, frame));
        }
    }

    /** Stops the recorder thread. */
    void shutdown() {
        recorder.shutdown();
    }
}
