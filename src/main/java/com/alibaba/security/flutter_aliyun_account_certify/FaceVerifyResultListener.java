package com.alibaba.security.flutter_aliyun_account_certify;

import android.util.Log;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;

import java.util.HashMap;

/**
 * Receives the outcome of verification started in FaceLoginListener.onLoginSuccess. Every path
 * sends exactly one onCertifyResult call whose map has a single "code" entry.
 */
class FaceVerifyResultListener implements WbCloudFaceVeirfyResultListener {
    final FaceLoginListener owner;

    FaceVerifyResultListener(FaceLoginListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish(WbFaceVerifyResult result) {

        if (result != null) {
            if (result.isSuccess()) {
                // Logs the sign, the rates and the user image string on success. None of these
                // reach the channel.
                Log.d(AliyunAccountCertifyPlugin.logTag, "刷脸成功! Sign=" + result.getSign() +
                        "; liveRate=" + result.getLiveRate()
                        + "; similarity=" + result.getSimilarity() + "userImageString=" + result.getUserImageString());
                HashMap<String, String> mapCode = new HashMap<>();
                mapCode.put("code", "0");
                AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",mapCode);
            } else {
                WbFaceError error = result.getError();
                if (error != null) {
                    Log.d(AliyunAccountCertifyPlugin.logTag, "刷脸失败！domain=" + error.getDomain()
                            + " ;code= " + error.getCode()
                            + " ;desc=" + error.getDesc()
                            + ";reason=" + error.getReason());
                    // Only native-process errors forward the SDK description as the code. Every
                    // other outcome sends "0", including success, other error domains, a null
                    // error and a null result.
                    if (error.getDomain().equals("WBFaceErrorDomainNativeProcess")) {
                        //native进程返回的错误
                        HashMap<String, String> mapError = new HashMap<>();
                        mapError.put("code", error.getDesc());
                        AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",mapError);
                    } else {
                        HashMap<String, String> mapCodeFinal = new HashMap<>();
                        mapCodeFinal.put("code", "0");
                        AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",mapCodeFinal);
                    }
                } else {
                    HashMap<String, String> mapCodeFinal = new HashMap<>();
                    mapCodeFinal.put("code", "0");
                    AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",mapCodeFinal);
                }
            }
        } else {
            HashMap<String, String> mapCodeFinal = new HashMap<>();
            mapCodeFinal.put("code", "0");
            AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",mapCodeFinal);
        }
    }
}
