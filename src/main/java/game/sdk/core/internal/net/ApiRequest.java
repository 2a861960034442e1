package game.sdk.core.internal.net;

import game.sdk.core.internal.net.request.JsonBody;

/**
 * A call of the game API: an action (the path under the API address), an HTTP method and an
 * optional body.
 */
public class ApiRequest {
    public final String action;
    public final String method;
    public final JsonBody body;

    public ApiRequest(Builder builder) {
        this.action = builder.action;
        this.method = builder.method;
        this.body = builder.body;
    }

    public static class Builder {
        public String action;
        public String method = "GET";
        public JsonBody body;
    }
}
