package com.ixnorix.flutter_dalvevex_push.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class VivoPushFromRongcloudReceiver extends BroadcastReceiver {
    private static final String TAG = "VivoPushFromRongcloudReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.imbbb.flutter_dalvevex_push.VIVO_MESSAGE_CLICKED")) {
            String pushParams = intent.getStringExtra("pushParams");
            Log.d(TAG, "pushParams = " + pushParams);
            try {
                Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A null pushParams is concatenated as the text "null" after the & separator.
                targetIntent.setData(Uri.parse("rong://" + context.getPackageName() + "/conversationlist?isFromPush=true&" + pushParams));
                context.startActivity(targetIntent);
            } catch (Exception e) {
                // Start failures are only logged, so a click with no matching activity has no
                // visible effect.
                Log.w(TAG, " error:" + e.toString());
            }
        }
    }
}
