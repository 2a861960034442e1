/*
 * Handles the two buttons of the exit confirmation dialog. Confirm marks the verification finished
 * and, when a result listener is registered, reports a failed result carrying a user-cancel error.
 * It then closes the activity. Cancel only records an analytics event and dismisses the loading
 * dialog.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.component.TipDialog;
import com.webank.facelight.wbanalytics.WBAnalyticsService;

class ExitDialogListener implements TipDialog.OnDialogClickListener {
    /**
     * Describes why the exit was requested; it is sent with both analytics events and as the
     * error's reason.
     */
    final String reason;
    final FaceRecordFragment fragment;


    @Override
    public void onConfirm() {
        if (this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.dismiss();
        }
        // Both the status and the params flag are set before any result is reported.
        this.fragment.statusController.setStatus(FaceVerifyStatus.Status.FINISHED);
        this.fragment.verifyParams.setIsFinishedVerify(true);
        // Without a listener, no result is reported and no analytics event is sent, but the
        // activity is still finished.
        if (this.fragment.verifyParams.getWbFaceVerifyResultListener() != null) {
            WBAnalyticsService.trackCustomKVEvent(this.fragment.getActivity().getApplicationContext(), "active_facepage_exit_self", this.reason, null);
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsSuccess(false);
            result.setOrderNo(this.fragment.verifyParams.getOrderNo());
            result.setSign(null);
            WbFaceError error = new WbFaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41000");
            error.setDesc("用户取消");
            error.setReason(this.reason);
            result.setError(error);
            this.fragment.verifyParams.getWbFaceVerifyResultListener().onFinish(result);
        }
        // getActivity() returns null once the fragment is detached, so finishing is guarded.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().finish();
        }
    }

    @Override
    public void onCancel() {
        WBAnalyticsService.trackCustomKVEvent(this.fragment.getActivity().getApplicationContext(), "active_facepage_user_cancel_exit", this.reason, null);
        if (this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.dismiss();
        }
    }

    ExitDialogListener(FaceRecordFragment fragment, String reason) {
        this.fragment = fragment;
        this.reason = reason;
    }
}
