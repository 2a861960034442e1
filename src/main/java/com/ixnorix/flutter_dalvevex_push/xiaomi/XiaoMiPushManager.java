/*
 * Registers with the Xiaomi push client using an app id and app key read from manifest metadata.
 * It then installs a MiPushLogBridge so that SDK messages reach Android's debug log. getToken
 * returns the client's current registration id for the given context.
 */
package com.ixnorix.flutter_dalvevex_push.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixnorix.flutter_dalvevex_push.PushChannel;
import com.ixnorix.flutter_dalvevex_push.util.MetaDataReader;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public final class XiaoMiPushManager implements PushChannel {
    static final String TAG = "b";

    private static boolean started = false;

    @Override
    public void register(Activity activity) {
        Log.d(TAG, "start");
        // The flag is static, so it is shared by all instances and stays set after the first
        // registration.
        started = true;
        MiPushClient.registerPush(activity,
                MetaDataReader.getMetaData(activity, "XIMAOMI_PUSH_APP_ID"),
                MetaDataReader.getMetaData(activity, "XIMAOMI_PUSH_APP_KEY"));
        getToken(activity);
        Logger.setLogger(activity, new MiPushLogBridge(this));
    }

    @Override
    public String getToken(Context context) {
        return MiPushClient.getRegId(context);
    }
}
