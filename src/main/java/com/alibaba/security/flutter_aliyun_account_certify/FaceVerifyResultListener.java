/*
 * Receives the final qcloud verification outcome from WbCloudFaceVerifySdk and sends exactly one
 * onCertifyResult message per call. The code depends on whether the result exists, whether it
 * succeeded, whether it carries an error, and on the error's domain. Failure details go to the
 * debug log before the message is sent.
 */
package com.alibaba.security.flutter_aliyun_account_certify;

import android.util.Log;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;

import java.util.HashMap;

class FaceVerifyResultListener implements WbCloudFaceVeirfyResultListener {
    final FaceLoginListener owner;

    FaceVerifyResultListener(FaceLoginListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish(WbFaceVerifyResult result) {

        if (result != null) {
            if (result.isSuccess()) {
                // Logs the rates on success; the sign and the user image stay out of the log.
                Log.d(AliyunAccountCertifyPlugin.logTag, "刷脸成功! liveRate=" + result.getLiveRate()
                        + "; similarity=" + result.getSimilarity());
                HashMap<String, String> map = new HashMap<>();
                // The map holds a single "code" entry, the same shape the RPSDK listeners send, so
                // Dart parses both paths alike.
                map.put("code", "0");
                AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
            } else {
                // getError is read only after isSuccess is false, and a failed result may still
                // carry no error.
                WbFaceError error = result.getError();
                if (error != null) {
                    Log.d(AliyunAccountCertifyPlugin.logTag, "刷脸失败！domain=" + error.getDomain()
                            + " ;code= " + error.getCode()
                            + " ;desc=" + error.getDesc()
                            + ";reason=" + error.getReason());
                    // Native-process errors forward the SDK description as the code, other
                    // domains prefix it; a null error or a null result sends the prefix alone.
                    // Only success sends "0".
                    if (error.getDomain().equals("WBFaceErrorDomainNativeProcess")) {
                        //native进程返回的错误
                        HashMap<String, String> map = new HashMap<>();
                        // Example: a native-process error with description X is sent as code X,
                        // while the same description from another domain arrives as 刷脸失败！X.
                        map.put("code", error.getDesc());
                        AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("code", "刷脸失败！" + error.getDesc());
                        AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
                    }
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("code", "刷脸失败！");
                    AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
                }
            }
        } else {
            // This is the same text as a failure without an error, so Dart cannot tell a missing
            // result from a failure without detail.
            HashMap<String, String> map = new HashMap<>();
            map.put("code", "刷脸失败！");
            AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
        }
    }
}
