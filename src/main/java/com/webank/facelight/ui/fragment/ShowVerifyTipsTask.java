/*
 * Runnable that switches FaceRecordFragment's tips to the verify state. It sets the tip text, the
 * initial border colour and the customer upload tip, then picks a text colour from the colour
 * mode.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.R;

class ShowVerifyTipsTask implements Runnable {
    final UploadCountDownTimer timer;

    ShowVerifyTipsTask(UploadCountDownTimer uploadCountDownTimer) {
        this.timer = uploadCountDownTimer;
    }

    @Override
    public void run() {
        this.timer.fragment.tipTextView.setText(R.string.wbcf_verify);
        this.timer.fragment.borderView.setBorderColor(this.timer.fragment.resolveColor(R.color.wbcf_initial_border));
        this.timer.fragment.customerTipTextView.setText(this.timer.fragment.faceSettings.getCustomerTipsUpload());
        int colorRes;
        // Only the "white" mode gets black text, and any other mode, such as "black", gets white
        // text. A null colour mode throws here.
        if (this.timer.fragment.faceSettings.getColorMode().equals("white")) {
            colorRes = R.color.wbcf_black_text;
        } else {
            colorRes = R.color.wbcf_white;
        }
        this.timer.fragment.tipTextView.setTextColor(this.timer.fragment.resolveColor(colorRes));
    }
}
