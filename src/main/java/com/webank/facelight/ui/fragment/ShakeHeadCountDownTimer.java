/*
 * Countdown timer for the shake-head step: it plays the shake-head voice prompt on each tick of
 * the countdown and does nothing when the countdown ends.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.R;
import com.webank.facelight.tools.FaceCountDownTimer;

class ShakeHeadCountDownTimer extends FaceCountDownTimer {
    final FaceRecordFragment fragment;

    ShakeHeadCountDownTimer(FaceRecordFragment faceRecordFragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = faceRecordFragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The prompt plays once per tick, so the tick interval sets how often it repeats.
        this.fragment.playVoice(R.raw.wbcf_shake_head);
    }

    @Override
    public void onFinish() {
    }
}
