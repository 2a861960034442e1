/*
 * Receives Huawei push SDK callbacks. A token callback stores the token in HuaWeiPushChannel and
 * forwards it to PushEventDispatcher. A notification-opened event pulls a message from the JSON
 * array in the "pushMsg" extra and dispatches it unless PushBlocker blocks it. Pass-through
 * messages and push-state changes are only logged.
 */
package com.ixnorix.flutter_dalvevex_push.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.ixnorix.flutter_dalvevex_push.PushEventDispatcher;
import com.ixnorix.flutter_dalvevex_push.util.PushBlocker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HuaWeiPushReceiver extends PushReceiver {
    /**
     * Returns the first non-empty "message" string among the array's objects. For example,
     * [{"a":1},{"message":"hi"}] yields "hi". Unparseable text, entries that are not objects, or
     * no such field give null.
     */
    private String extractMessage(String jsonArrayString) {
        JSONArray contents = null;
        try {
            contents = new JSONArray(jsonArrayString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (contents == null) {
            return null;
        }
        int length = contents.length();
        for (int i = 0; i < length; i++) {
            JSONObject contentJsonObject = contents.optJSONObject(i);
            if (contentJsonObject == null) {
                continue;
            }

            // optString gives "" for a missing key, which isEmpty treats as absent, so the loop
            // moves on to the next entry.
            String message = contentJsonObject.optString("message");
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        }
        return null;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.d(HuaWeiPushChannel.TAG, "onEvent event=" + event);
        switch (event) {
            case NOTIFICATION_OPENED:
                if (PushBlocker.isBlocked()) {
                    break;
                }
                // The extracted message may be null, and it is dispatched anyway.
                String message = extractMessage(extras.getString("pushMsg"));
                PushEventDispatcher.getInstance().dispatchMessage(message, "huawei");
                Log.d(HuaWeiPushChannel.TAG, "handlePushIntent huawei push message clicked");
                break;
            default:
                break;
        }
        // The superclass call runs for every event, blocked or not, after the local handling.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle extras) {
        Log.d(HuaWeiPushChannel.TAG, "onPushMsg");
        return super.onPushMsg(context, bytes, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.d(HuaWeiPushChannel.TAG, "onPushState pushState=" + pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        Log.d(HuaWeiPushChannel.TAG, "onToken token=" + token + ", belongId=" + extras.getString("belongId"));
        // The token is stored before dispatching, so a HuaWeiPushChannel.getToken call made during
        // dispatch already sees the new value.
        HuaWeiPushChannel.token = token;
        PushEventDispatcher.getInstance().dispatchToken(context, token, "huawei");
    }
}
