/*
 * Answers a pending Flutter call with the result of opening the login auth page. The code and raw
 * message are passed unchanged, plus innerCode and innerDesc read from the message JSON, which
 * default to 0 and "" when a key is missing.
 */
package com.ixnorix.onekey;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OpenLoginAuthListener implements com.chuanglan.shanyan_sdk.d.h {
    final OneKeyPlugin plugin;
    final MethodChannel.Result result;
    OpenLoginAuthListener( OneKeyPlugin plugin, MethodChannel.Result result) { this.plugin=plugin; this.result=result; }

    @Override
    public void a(int code, String message) {
        Map<String, Object> resultMap = new HashMap();
        resultMap.put("code", code);
        resultMap.put("message", message);

        try {
            JSONObject jsonObject = new JSONObject(message);
            resultMap.put("innerCode", jsonObject.optInt("innerCode"));
            resultMap.put("innerDesc", jsonObject.optString("innerDesc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is sent even when the message could not be parsed.
        result.success(resultMap);
    }
}
