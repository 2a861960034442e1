/*
 * Turns an auth-page callback into a map for Dart's onReceiveAuthPageEvent. The code and raw
 * message are always included, and further fields are parsed from the message as JSON.
 */
package com.ixnorix.onekey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AuthPageEventListener implements com.chuanglan.shanyan_sdk.d.g {
    final OneKeyPlugin plugin;
    AuthPageEventListener( OneKeyPlugin plugin) { this.plugin=plugin; }

    @Override
    public void a(int code, String message) {
        Map<String, Object> resultMap = new HashMap();
        resultMap.put("code", code);
        resultMap.put("message", message);

        try {
            JSONObject jsonObject = new JSONObject(message);
            // Code 1000 adds the token. Any other code adds innerCode and innerDesc instead;
            // optInt and optString give 0 and "" when a key is absent.
            if (1000 == code) {
                resultMap.put("token", jsonObject.optString("token"));
            } else {
                resultMap.put("innerCode", jsonObject.optInt("innerCode"));
                resultMap.put("innerDesc", jsonObject.optString("innerDesc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (plugin.methodChannel == null) return;
        plugin.methodChannel.invokeMethod("onReceiveAuthPageEvent", resultMap);
    }
}
