package com.webank.facelight.ui.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.webank.facelight.wbanalytics.WBAnalyticsService;
import com.webank.normal.tools.WLogger;

class BackKeyListener implements View.OnKeyListener {
    final FaceRecordFragment fragment;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release (ACTION_UP) of the back key (KEYCODE_BACK) is handled. The key
        // press and any other key fall through.
        if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        WLogger.d("FaceRecordFragment", "KEYCODE_BACK");
        WBAnalyticsService.trackCustomKVEvent(this.fragment.getActivity().getApplicationContext(), "active_facepage_user_click_cancle", "手机返回键", null);
        this.fragment.exitCompareProcess("手机返回键：用户验证中取消");
        // Returning true consumes the release, so the default back handling does not also run.
        return true;
    }

    BackKeyListener(FaceRecordFragment fragment) {
        this.fragment = fragment;
    }
}
