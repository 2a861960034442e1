// Stand-in for Xiaomi's MiPush SDK (a push service that no registry serves): it registers the app
// and hands out a reg id computed from the app id and the app.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Registration with MiPush and the reg id it handed out. */
public final class MiPushClient {
    private static final String PREFS = "mipush";

    private MiPushClient() {
    }

    /**
     * Registers the app: with an app id and key the reg id is kept; the outcome goes to the
     * Logger on the main thread.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String message;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            message = "registerPush failed: no app id or app key";
        } else {
            String regId = UUID.nameUUIDFromBytes((appId + "|" + context.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
            message = "registerPush regId = " + regId;
        }
        new Handler(Looper.getMainLooper()).post(() -> Logger.log(message));
    }

    /** The reg id that registerPush handed out, or null before. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }
}
