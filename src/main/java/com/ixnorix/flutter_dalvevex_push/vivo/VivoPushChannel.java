/*
 * Vivo PushChannel. register initializes PushClient and turns push on with a VivoTurnOnCallback
 * that logs the outcome. getToken reads the registration id from PushClient through the
 * application context.
 */
package com.ixnorix.flutter_dalvevex_push.vivo;

import android.app.Activity;
import android.content.Context;

import com.ixnorix.flutter_dalvevex_push.PushChannel;
import com.vivo.push.PushClient;

public class VivoPushChannel implements PushChannel {
    /**
     * The same tag is used by VivoTurnOnCallback's logs.
     */
    public static final String TAG = "b";

    @Override
    public void register(Activity activity) {
        PushClient.getInstance(activity).initialize();
        PushClient.getInstance(activity).turnOnPush(new VivoTurnOnCallback(this, activity));
    }

    @Override
    public String getToken(Context context) {
        return PushClient.getInstance(context.getApplicationContext()).getRegId();
    }
}
