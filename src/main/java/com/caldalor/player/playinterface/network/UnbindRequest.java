/*
 * Posts play id, app id, type, reason and message to the unbindDevice path. Every field is put
 * without a check, nulls included, unlike the optional session id in DisconnectRequest. Both parse
 * hooks are empty, so only the HTTP status and the envelope's status decide the outcome.
 */
package com.caldalor.player.playinterface.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

public class UnbindRequest extends BaseRequest {
    private final String playId;
    private final String appId;
    private final int type;
    private final int reason;
    private final String message;

    public UnbindRequest(@Nullable String playId, @Nullable String appId, int type, int reason, @Nullable String message) {
        super("unbindDevice");
        this.playId = playId;
        this.appId = appId;
        this.type = type;
        this.reason = reason;
        this.message = message;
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
        params.put("appId", appId);
        params.put("type", type);
        params.put("reason", reason);
        params.put("message", message);
    }
}
