/*
 * Connects the app to the Huawei HMS agent as one PushChannel. initHms initializes the agent with
 * the Application, and register then connects from an Activity with a callback that only logs the
 * results. getToken returns a static field that HuaWeiPushReceiver.onToken fills in.
 */
package com.ixnorix.flutter_dalvevex_push.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.ixnorix.flutter_dalvevex_push.PushChannel;

/**
 * 华为推送 channel
 */
public final class HuaWeiPushChannel implements PushChannel {
    public static final String TAG = "b";

    /**
     * Shared with HuaWeiPushReceiver, which overwrites it on every token callback; it stays empty
     * until then.
     */
    static String token = "";

    public static void initHms(Application application) {
        Log.d(TAG, "init");
        HMSAgent.init(application);
    }

    @Override
    public void register(Activity activity) {
        Log.d(TAG, "start");
        try {
            // Any exception from connecting is printed and swallowed, so register returns normally
            // even when the attempt throws.
            HMSAgent.connect(activity, new HmsConnectCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getToken(Context context) {
        if (TextUtils.isEmpty(token)) {
        }
        return token;
    }

    private static final class HmsConnectCallback implements com.huawei.android.hms.agent.common.a.b_2,
            com.huawei.android.hms.agent.a.a.a_2 {
        @Override
        public void onResult(int rst) {
            Log.d(TAG, "HuaWeiPushCallback.onResult : " + rst);
        }

        @Override
        public void onConnect(int rst) {
            HMSAgent.a_2.a(this);
            Log.d(TAG, "HuaWeiPushCallback.onConnect : " + rst);
        }
    }
}
