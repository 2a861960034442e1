package com.ixnorix.flutter_dalvevex_push.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixnorix.flutter_dalvevex_push.PushEventDispatcher;

public class MeizuPushFromRongcloudReceiver extends BroadcastReceiver {
    private static final String TAG = "MeizuPushFromRongcloudReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.imbbb.flutter_dalvevex_push.MESSAGE_MEIZU_TOKEN_RECEIVED")) {
            String pushId = intent.getStringExtra("pushId");
            Log.d(TAG, "pushId = " + pushId);
            PushEventDispatcher.getInstance().dispatchToken(context, pushId, "meizu");
        } else if (TextUtils.equals(action, "com.imbbb.flutter_dalvevex_push.MEIZU_MESSAGE_CLICKED")) {
            String pushParams = intent.getStringExtra("pushParams");
            Log.d(TAG, "pushParams = " + pushParams);
            try {
                Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the activity is started from a receiver's Context,
                // not from an Activity.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.setData(Uri.parse("rong://" + context.getPackageName() + "/conversationlist?isFromPush=true&" + pushParams));
                context.startActivity(targetIntent);
            } catch (Exception e) {
                // Start failures, such as no activity handling the URI, are logged as warnings and
                // not rethrown.
                Log.w(TAG, " error:" + e.toString());
            }
        }
    }
}
