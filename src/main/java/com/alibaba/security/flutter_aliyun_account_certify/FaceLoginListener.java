/*
 * Handles the qcloud login step started by the plugin's initSdk call. On success it launches
 * verification with a FaceVerifyResultListener. On failure it sends an onCertifyResult message
 * whose code is a Chinese error text, so Dart receives a result for every login failure.
 */
package com.alibaba.security.flutter_aliyun_account_certify;

import android.util.Log;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

import java.util.HashMap;

class FaceLoginListener implements WbCloudFaceVeirfyLoginListner {
    /**
     * Kept for its activity, which hosts the verification started in onLoginSuccess.
     */
    final AliyunAccountCertifyPlugin plugin;

    FaceLoginListener(AliyunAccountCertifyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onLoginFailed(WbFaceError error) {
        Log.i(AliyunAccountCertifyPlugin.logTag, "qcloud onLoginFailed!");
        if (error != null) {
            Log.d(AliyunAccountCertifyPlugin.logTag, "登录失败！domain=" + error.getDomain()
                    +" ;code= " + error.getCode()
                    + " ;desc=" + error.getDesc()
                    + ";reason=" + error.getReason());
            // A params-domain error gets the bad-input prefix and any other domain the
            // login-failure prefix, each followed by the SDK description; a null error sends the
            // login prefix alone.
            if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                //传入参数有误
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "传入参数有误！"+error.getDesc());
                AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
            } else {
                //其他错误
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "登录刷脸sdk失败！！"+error.getDesc());
                AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
            }
        } else {
            Log.e(AliyunAccountCertifyPlugin.logTag, "sdk返回error为空！");
            HashMap<String, String> map = new HashMap<>();
            map.put("code", "登录刷脸sdk失败！！");
            AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult",map);
        }
    }

    @Override
    public void onLoginSuccess() {
        Log.i(AliyunAccountCertifyPlugin.logTag, "qcloud onLoginSuccess");
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(plugin.activity,new FaceVerifyResultListener(this));
    }
}
