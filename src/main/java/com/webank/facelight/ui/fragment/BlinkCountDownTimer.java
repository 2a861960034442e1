/*
 * Countdown timer for the blink step: it plays the blinking voice prompt on each tick of the
 * countdown and does nothing when the countdown ends.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.R;
import com.webank.facelight.tools.FaceCountDownTimer;

class BlinkCountDownTimer extends FaceCountDownTimer {
    final FaceRecordFragment fragment;

    BlinkCountDownTimer(FaceRecordFragment faceRecordFragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = faceRecordFragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The prompt plays once per tick, so the tick interval sets how often it repeats.
        this.fragment.playVoice(R.raw.wbcf_blinking);
    }

    @Override
    public void onFinish() {
    }
}
