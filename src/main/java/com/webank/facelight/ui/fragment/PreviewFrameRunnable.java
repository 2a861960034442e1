/*
 * Forwards one camera preview frame to the WeMediaManager singleton, passing what the frame's a()
 * returns and the two fields of its b(). Because it is a Runnable, the hand-off can be run as a
 * posted task.
 */
package com.webank.facelight.ui.fragment;

import com.webank.record.WeMediaManager;

class PreviewFrameRunnable implements Runnable {
    final com.webank.mbank.wecamera.f.a_2 frame;
    final PreviewFrameDispatcher dispatcher;

    PreviewFrameRunnable(PreviewFrameDispatcher previewFrameDispatcher, com.webank.mbank.wecamera.f.a_2 frame) {
        this.dispatcher = previewFrameDispatcher;
        this.frame = frame;
    }

    @Override
    public void run() {
        WeMediaManager.getInstance().onPreviewFrame(this.frame.a(), this.frame.b().a, this.frame.b().b);
    }
}
