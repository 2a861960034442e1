/*
 * Answers a pending Flutter call with the result of a token request. The code and raw message are
 * always set, and the message is parsed as JSON to add either the token or the inner error fields.
 */
package com.ixnorix.onekey;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TokenResultListener implements com.chuanglan.shanyan_sdk.d.c_2 {
    final OneKeyPlugin plugin;
    final MethodChannel.Result result ;
    TokenResultListener( OneKeyPlugin plugin, MethodChannel.Result result) { this.plugin=plugin; this.result=result; }

    @Override
    public void a(int code, String message) {
        Map<String, Object> resultMap = new HashMap();
        // Code 2000 is reported as 1000, the code AuthPageEventListener uses for its token case.
        // For example, input 2000 gives code 1000 plus a token, while input 1001 keeps 1001 and
        // gets innerCode and innerDesc.
        if (2000 == code) {
            resultMap.put("code", 1000);
        } else {
            resultMap.put("code", code);
        }

        resultMap.put("message", message);

        try {
            JSONObject jsonObject = new JSONObject(message);
            // This branch tests the original code, not the rewritten value stored in the map.
            if (2000 == code) {
                resultMap.put("token", jsonObject.optString("token"));
            } else {
                resultMap.put("innerCode", jsonObject.optInt("innerCode"));
                resultMap.put("innerDesc", jsonObject.optString("innerDesc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.success(resultMap);
    }
}
