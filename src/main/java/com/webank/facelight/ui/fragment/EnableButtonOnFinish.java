/*
 * Camera completion callback that re-enables the fragment's start button, which the click listener
 * disables before opening the camera.
 */
package com.webank.facelight.ui.fragment;

class EnableButtonOnFinish implements com.webank.mbank.wecamera.o.a_2 {
    final StartVerifyClickListener owner;

    EnableButtonOnFinish(StartVerifyClickListener startVerifyClickListener) {
        this.owner = startVerifyClickListener;
    }

    @Override
    public void onFinish() {
        this.owner.fragment.startButton.setEnabled(true);
    }
}
