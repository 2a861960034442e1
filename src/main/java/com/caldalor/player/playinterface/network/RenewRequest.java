/*
 * Posts the play id to the keepalive path. Both parse hooks are empty, so only the HTTP status and
 * the envelope's status decide success or failure.
 */
package com.caldalor.player.playinterface.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

public class RenewRequest extends BaseRequest {
    private final String playId;

    public RenewRequest(@Nullable String playId) {
        super("keepalive");
        this.playId = playId;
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
    }
}
