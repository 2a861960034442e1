// Stand-in for Meizu's push SDK (a push service that no registry serves): it registers the app,
// hands out a push id computed from the app and delivers it to the app's MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Registration with the push service and the push id it handed out. */
public final class PushManager {
    private static final String PREFS = "meizu_push";

    private PushManager() {
    }

    /**
     * Registers the app: with an app id and key the push id is kept and sent to the app's
     * receiver (code 200), without them only the failure (code 110000).
     */
    public static void register(Context context, String appId, String appKey) {
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK).setPackage(context.getPackageName());
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent.putExtra(MzPushMessageReceiver.EXTRA_CODE, "110000");
        } else {
            String pushId = UUID.nameUUIDFromBytes((appId + "|" + context.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("pushId", pushId).apply();
            intent.putExtra(MzPushMessageReceiver.EXTRA_CODE, "200").putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId);
        }
        context.sendBroadcast(intent);
    }

    /** The push id registration handed out, or null before. */
    public static String getPushId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("pushId", null);
    }
}
