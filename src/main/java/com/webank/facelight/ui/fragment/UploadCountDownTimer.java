package com.webank.facelight.ui.fragment;

import com.webank.facelight.tools.FaceCountDownTimer;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

class UploadCountDownTimer extends FaceCountDownTimer {
    final FaceRecordFragment fragment;

    UploadCountDownTimer(FaceRecordFragment faceRecordFragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = faceRecordFragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    /**
     * The tip update and then startUpload are posted to the UI thread, so the upload follows the
     * UI change.
     */
    @Override
    public void onFinish() {
        WLogger.i("youtu", "=================start upload======================");
        ThreadOperate.runOnUiThread(new ShowVerifyTipsTask(this));
        ThreadOperate.runOnUiThread(this.fragment::startUpload);
    }
}
