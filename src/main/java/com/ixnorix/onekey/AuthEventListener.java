/*
 * Packs each authentication event's type, code and message into a map and logs it at error level.
 * It then forwards the map to Dart as onReceiveAuthEvent through the plugin's method channel.
 */
package com.ixnorix.onekey;

import android.util.Log;

import java.util.HashMap;

class AuthEventListener implements com.chuanglan.shanyan_sdk.d.a_2 {
    final OneKeyPlugin plugin;
    AuthEventListener( OneKeyPlugin plugin) { this.plugin=plugin; }

    @Override
    public void a(int type, int code, String message) {
        HashMap<String, Object> resultMap = new HashMap();
        resultMap.put("type", type);
        resultMap.put("code", code);
        resultMap.put("message", message);
        Log.e("|shanyan_flutter|", "map=" + resultMap.toString());
        // If the channel is null, the event is still logged but is not delivered.
        if (plugin.methodChannel == null) return;
        plugin.methodChannel.invokeMethod("onReceiveAuthEvent", resultMap);
    }
}
