/*
 * Keeps one process-wide instance whose state links the two calls. initSdk stores the checked
 * InputData, copies it into Param for the requests and sends the login, whose token Param then
 * keeps. startWbFaceVeirifySdk reads inputData.verifyMode, so it needs an initSdk call that passed
 * the input check first, since inputData is null until then. The result listener it is given stays
 * until the next start, and getWbFaceVerifyResultListener hands it out.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.Request.LoginRequest;
import com.webank.facelight.Request.Param;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;
import java.io.Serializable;

/**
 * The face verification SDK: initSdk checks the caller's input and logs in at the face server;
 * startWbFaceVeirifySdk then opens the verification screen, whose outcome goes to the result
 * listener.
 */
public class WbCloudFaceVerifySdk {
    private static final String TAG = "WbCloudFaceVerifySdk";
    /** The Bundle key of the InputData given to initSdk. */
    public static final String INPUT_DATA = "inputData";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private InputData inputData;
    private WbCloudFaceVeirfyResultListener resultListener;
    /**
     * Cleared by each initSdk call that passes the input check, and set from outside through
     * setIsFinishedVerify.
     */
    private boolean isFinishedVerify;

    /** The caller's input: every value is required. */
    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                String openApiNonce, String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode,
                String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the InputData under INPUT_DATA in data and logs in with it; a missing value fails in
     * domain WBFaceErrorDomainParams, the login itself in WBFaceErrorDomainLoginNetwork or
     * WBFaceErrorDomainLoginServer.
     */
    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner loginListener) {
        // A null Bundle and a Bundle without INPUT_DATA both leave input null, which missingValue
        // reports as "inputData".
        InputData input = data == null ? null : (InputData) data.getSerializable(INPUT_DATA);
        String missing = missingValue(input);
        if (missing != null) {
            WLogger.e(TAG, missing + "为空");
            // Every missing value gives code 11000; only the reason names which value it was.
            loginListener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数为空", missing + "为空"));
            return;
        }
        // Stored before the login answers, so even a failed login leaves this input, and Param's
        // copy, in place for later calls.
        inputData = input;
        isFinishedVerify = false;
        // Param.setInput also clears the previous token, so any request body built before the
        // login answers carries a null csrfToken.
        Param.setInput(input.openApiAppId, input.agreementNo, input.faceId, input.openApiAppVersion,
                input.openApiNonce, input.openApiUserId, input.openApiSign, input.keyLicence);
        LoginRequest.requestExec(new WeReq.Callback<LoginRequest.LoginResponse>() {
            @Override
            public void onStart(WeReq weReq) {
            }

            @Override
            public void onSuccess(WeReq weReq, LoginRequest.LoginResponse response) {
                // Anything other than code "0" with a result body counts as a server failure. A
                // null response or a null code gives 21200, and any other server code passes
                // through, e.g. code "0" without a result fails with code "0".
                if (response == null || !"0".equals(response.code) || response.result == null) {
                    String code = response == null ? null : response.code;
                    String msg = response == null ? "baseResponse is null!" : response.msg;
                    WLogger.w(TAG, "login failed: code=" + code + " msg=" + msg);
                    loginListener.onLoginFailed(new WbFaceError("WBFaceErrorDomainLoginServer",
                            code == null ? "21200" : code, "登录失败", msg));
                    return;
                }
                // The token is stored before the listener is told, so requests sent from
                // onLoginSuccess already carry it.
                Param.setCsrfToken(response.result.csrfToken);
                loginListener.onLoginSuccess();
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException e) {
                WLogger.w(TAG, "login request failed: " + msg);
                // Transport failures always give code 21100; the request's own code and message go
                // into reason only.
                loginListener.onLoginFailed(new WbFaceError("WBFaceErrorDomainLoginNetwork", "21100", "网络异常",
                        "code=" + code + "msg=" + msg));
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /** The name of the first missing value of input, or null when all are there. */
    private static String missingValue(InputData input) {
        if (input == null) {
            return "inputData";
        }
        // Checked in this order, so only the first empty value is named; TextUtils.isEmpty treats
        // null and "" alike, e.g. an empty faceId together with a null sign gives "faceId".
        String[][] values = {{"faceId", input.faceId}, {"orderNo", input.agreementNo}, {"appId", input.openApiAppId},
                {"version", input.openApiAppVersion}, {"nonce", input.openApiNonce}, {"userId", input.openApiUserId},
                {"sign", input.openApiSign}, {"licence", input.keyLicence}};
        for (String[] value : values) {
            if (TextUtils.isEmpty(value[1])) {
                return value[0];
            }
        }
        // verifyMode is checked last, after every string has passed.
        return input.verifyMode == null ? "verifyMode" : null;
    }

    /** Opens the verification screen; its outcome goes to resultListener. */
    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener resultListener) {
        // Replaces any earlier listener; getWbFaceVerifyResultListener returns the one last passed
        // here.
        this.resultListener = resultListener;
        Intent intent = new Intent(context, FaceVerifyActivity.class);
        // Only the mode goes into the Intent; the rest of the input stays in Param and this
        // instance.
        intent.putExtra(FaceVerifyActivity.VERIFY_MODE, inputData.verifyMode);
        context.startActivity(intent);
    }

    public WbCloudFaceVeirfyResultListener getWbFaceVerifyResultListener() {
        return resultListener;
    }

    public String getOrderNo() {
        // Null until an initSdk call passes the input check.
        return inputData == null ? null : inputData.agreementNo;
    }

    public void setIsFinishedVerify(boolean isFinishedVerify) {
        this.isFinishedVerify = isFinishedVerify;
    }

    /** Whether the verification that initSdk began has reported its outcome. */
    public boolean isFinishedVerify() {
        // False again after each initSdk call that passes the input check, and true only after
        // setIsFinishedVerify(true).
        return isFinishedVerify;
    }
}
