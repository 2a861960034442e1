/*
 * Holds a colour value and applies it to the fragment's prompt text when run, so the change can be
 * posted as a task.
 */
package com.webank.facelight.ui.fragment;

class TextColorRunnable implements Runnable {
    final int color;
    final FaceRecordFragment fragment;

    TextColorRunnable(FaceRecordFragment fragment, int color) {
        this.fragment = fragment;
        this.color = color;
    }

    @Override
    public void run() {
        this.fragment.promptText.setTextColor(this.color);
    }
}
