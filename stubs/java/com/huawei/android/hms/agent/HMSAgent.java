// Stand-in for Huawei's HMS agent (a push service that no registry serves): it connects, hands out
// a push token computed from the app and delivers it to the app's PushReceiver as a broadcast.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The HMS agent: init, connect, and the push API (a_2). */
public final class HMSAgent {
    /** The result code of a call made before init. */
    public static final int HMSAGENT_NO_INIT = -1000;
    /** How long connecting to HMS takes. */
    private static final long CONNECT_MS = 50;
    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    /**
     * Connects to HMS; after CONNECT_MS handler gets 0 on the main thread, HMSAGENT_NO_INIT before
     * init.
     */
    public static void connect(Activity activity, com.huawei.android.hms.agent.common.a.b_2 handler) {
        int rst = application == null ? HMSAGENT_NO_INIT : 0;
        new Handler(Looper.getMainLooper()).postDelayed(() -> handler.onConnect(rst), CONNECT_MS);
    }

    /** The push API. */
    public static final class a_2 {
        private a_2() {
        }

        /**
         * Requests the push token: it reaches the app's PushReceiver.onToken as a broadcast, and
         * handler gets 0 (HMSAGENT_NO_INIT before init).
         */
        public static void a(com.huawei.android.hms.agent.a.a.a_2 handler) {
            if (application == null) {
                handler.onResult(HMSAGENT_NO_INIT);
                return;
            }
            String token = UUID.nameUUIDFromBytes(("hms|" + application.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            application.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                    .setPackage(application.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            handler.onResult(0);
        }
    }
}
