/*
 * Holds the object that ApiClient serializes with toString as the HTTP body.
 */
package game.sdk.core.internal.net.request;

import org.json.JSONObject;

/**
 * A JSON request body.
 */
public class JsonBody {
    public final JSONObject json;

    public JsonBody(JSONObject json) {
        this.json = json;
    }
}
