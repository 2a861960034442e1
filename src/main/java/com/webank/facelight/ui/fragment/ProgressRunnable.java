/*
 * Captures one progress value and applies it to the fragment's progress view when run, so the
 * update can be posted as a task.
 */
package com.webank.facelight.ui.fragment;

class ProgressRunnable implements Runnable {
    final int progress;
    final FaceRecordFragment fragment;

    ProgressRunnable(FaceRecordFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.fragment.progressView.setProgress(this.progress);
    }
}
