/*
 * Meizu PushChannel. register reads the MEIZU_PUSH_APP_ID and MEIZU_PUSH_APP_KEY values through
 * MetaDataReader and registers them with PushManager. getToken asks PushManager for the current
 * push id.
 */
package com.ixnorix.flutter_dalvevex_push.meizu;

import android.app.Activity;
import android.content.Context;

import com.ixnorix.flutter_dalvevex_push.PushChannel;
import com.ixnorix.flutter_dalvevex_push.util.MetaDataReader;
import com.meizu.cloud.pushsdk.PushManager;

public class MeizuPushChannel implements PushChannel {
    @Override
    public void register(Activity activity) {
        String appId = MetaDataReader.getMetaData(activity, "MEIZU_PUSH_APP_ID");
        String appKey = MetaDataReader.getMetaData(activity, "MEIZU_PUSH_APP_KEY");
        PushManager.register(activity, appId, appKey);
    }

    @Override
    public String getToken(Context context) {
        return PushManager.getPushId(context);
    }
}
