/*
 * Forwards a tap on the auth page's WeChat login view to Dart as onReceiveAuthPageEvent, with code
 * 111, message do_wechat_login and empty inner fields. If sending throws, the stack trace is
 * printed and a login-failed toast is shown.
 */
package com.ixnorix.onekey;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

class WechatLoginListener implements com.chuanglan.shanyan_sdk.d.i {
    final OneKeyPlugin plugin;

    WechatLoginListener( OneKeyPlugin plugin) { this.plugin=plugin; }

    @Override
    public void a(Context context, View view) {
        try {
            Map<String, Object> resultMap = new HashMap();
            resultMap.put("code", 111);
            resultMap.put("message", "do_wechat_login");
            resultMap.put("innerCode", 0);
            resultMap.put("innerDesc", "");
            // A null channel means the tap is ignored without feedback.
            if (plugin.methodChannel == null) return;
            plugin.methodChannel.invokeMethod("onReceiveAuthPageEvent", resultMap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "登录失败，请尝试其他登录方式", Toast.LENGTH_SHORT).show();
        }
    }
}
