/*
 * Receives the RPSDK outcome of startVerifyByNative and, like the listener for RPSDK.start, logs
 * it and forwards only the code to Dart as onCertifyResult.
 */
package com.alibaba.security.flutter_aliyun_account_certify;

import android.util.Log;

import com.alibaba.security.rp.RPSDK;

import java.util.HashMap;

class NativeAuditListener implements RPSDK.RPCompletedListener {
    final AliyunAccountCertifyPlugin owner;

    NativeAuditListener(AliyunAccountCertifyPlugin owner) {
        this.owner = owner;
    }

    @Override
    public void onAuditResult(RPSDK.AUDIT audit, String code) {
        Log.i(AliyunAccountCertifyPlugin.logTag, "audit:" + audit + ", code:" + code);
        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
            // 认证通过
        } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
            // 认证不通过
        } else {
            // 其他结果
        }
        // The event name is the same on every path, so Dart cannot tell from the message which
        // flow produced it.
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        AliyunAccountCertifyPlugin.channel.invokeMethod("onCertifyResult", map);
    }
}
