/*
 * Countdown that ends the video recording. Ticks do nothing; on finish it stops the WeMediaManager
 * recorder with true and logs the end of recording.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.tools.FaceCountDownTimer;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;

class RecordCountdownTimer extends FaceCountDownTimer {
    final FaceRecordFragment fragment;

    /**
     * Ticks are ignored; only the end of the countdown has an effect.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        WLogger.i("FaceRecordFragment", "record finish");
        WeMediaManager.getInstance().stop(true);
        WLogger.i("FaceRecordFragment", "=================recordCtd end record======================");
    }

    RecordCountdownTimer(FaceRecordFragment fragment, long millisInFuture, long countDownInterval) {

        // Both durations go to FaceCountDownTimer unchanged; the fragment is kept but not used in this
        // class.
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

}
