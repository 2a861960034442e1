/*
 * Completes a pending Flutter call with the SDK's initialization outcome. The reply is a map of
 * the code, the raw message, and innerCode and innerDesc parsed from the message JSON.
 */
package com.ixnorix.onekey;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class InitListener implements com.chuanglan.shanyan_sdk.d.e_2 {
    final OneKeyPlugin plugin;
    final MethodChannel.Result result;
    InitListener( OneKeyPlugin plugin, MethodChannel.Result result) { this.plugin=plugin;this.result=result; }

    @Override
    public void a(int code, String message) {
        Map<String, Object> resultMap = new HashMap();
        // Code 1022 is reported to Dart as 1000, and every other code passes through unchanged;
        // for example, 1023 stays 1023.
        if (1022 == code) {
            resultMap.put("code", 1000);
        } else {
            resultMap.put("code", code);
        }

        resultMap.put("message", message);

        try {
            JSONObject jsonObject = new JSONObject(message);
            resultMap.put("innerCode", jsonObject.optInt("innerCode"));
            resultMap.put("innerDesc", jsonObject.optString("innerDesc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A Flutter Result takes a single reply, so each listener instance serves one call.
        result.success(resultMap);
    }
}
