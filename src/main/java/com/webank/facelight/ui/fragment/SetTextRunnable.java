/*
 * Holds a string and writes it into the fragment's subtitle view when run, so text changes can be
 * posted as tasks.
 */
package com.webank.facelight.ui.fragment;

class SetTextRunnable implements Runnable {
    final String text;
    final FaceRecordFragment fragment;

    SetTextRunnable(FaceRecordFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        this.fragment.subtitleText.setText(this.text);
    }
}
