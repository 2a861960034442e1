/*
 * Handles a custom broadcast for a clicked push message. It reads the serialized message from the
 * intent, appends its content to a conversation-list URI under the app's own package, and starts a
 * view activity for that URI. Broadcasts with any other action are ignored.
 */
package com.ixnorix.flutter_dalvevex_push.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 自定义的广播接收来自小米发送的推送消息点击事件
 */

public class XiaoMiPushFromRongcloudReceiver extends BroadcastReceiver {
    private static final String TAG = XiaoMiPushFromRongcloudReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收自定义广播，并且消息携带的data进行逻辑处理，跳转对应的Activity页面
        if (TextUtils.equals(intent.getAction(), "com.imbbb.flutter_dalvevex_push.XIAOMI_MESSAGE_CLICKED")) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
            String content = message.getContent();
            Log.d(TAG, "onNotificationMessageArrived  content = " + content);
            try {
                Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                // A receiver's context is not an Activity, so starting an activity from it needs a
                // new task.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversationlist?isFromPush=true&"
                        + content);
                targetIntent.setData(uri);
                // If no activity handles the URI, the exception is caught below and only logged.
                context.startActivity(targetIntent);
            } catch (Exception e) {
                Log.w(TAG, " error:"+e.toString());
            }
        }
    }
}
