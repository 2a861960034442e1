// Stand-in for vivo's push SDK (a push service that no registry serves): it turns push on for the
// app and hands out a reg id computed from the app.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The push client of one application. */
public final class PushClient {
    /** The state of turnOnPush before initialize. */
    public static final int STATE_NOT_INITIALIZED = 101;
    private static final String PREFS = "vivo_push";
    private static PushClient instance;
    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushClient(application);
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    /** Turns push on: keeps the reg id, then listener gets state 0 on the main thread. */
    public void turnOnPush(IPushActionListener listener) {
        int state = STATE_NOT_INITIALIZED;
        if (initialized) {
            String regId = UUID.nameUUIDFromBytes(("vivo|" + context.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
            state = 0;
        }
        int result = state;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(result));
    }

    /** The reg id that turnOnPush handed out, or null before. */
    public String getRegId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }
}
