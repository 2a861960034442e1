/*
 * Posts the play id to the disconnect path, adding the session id only when non-empty. The parse
 * hooks are empty, so only HTTP and envelope status decide the outcome.
 */
package com.caldalor.player.playinterface.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

public class DisconnectRequest extends BaseRequest {
    private final String playId;
    private String sessionId;

    public DisconnectRequest(@Nullable String playId) {
        super("disconnect");
        this.playId = playId;
    }

    /**
     * Must be called before start, since addParams reads the field on the background thread.
     */
    public void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    protected void parseResponse(@NonNull JSONObject object) throws Exception {

    }

    @Override
    protected void parseErrorResponse(@NonNull JSONObject object) throws Exception {

    }

    @Override
    protected void addParams(@NonNull Map<String, Object> params) {
        params.put("playId", playId);
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("sessionId", sessionId);
        }
    }
}
