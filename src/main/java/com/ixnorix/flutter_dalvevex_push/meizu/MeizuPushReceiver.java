/*
 * Meizu push SDK receiver whose callbacks only log or do nothing. Notification arrival,
 * notification click, registration and registration status are written to the log. onReceive
 * defers entirely to MzPushMessageReceiver. Switch, alias, tag and unregister callbacks have empty
 * bodies. No token or message is passed to PushEventDispatcher from this class.
 */
package com.ixnorix.flutter_dalvevex_push.meizu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushReceiver extends MzPushMessageReceiver {
    //以下方法为相关回调

    private static final String TAG = MeizuPushReceiver.class.getSimpleName();

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        //通知栏消息到来时会回调此方法
        //应用可在此区分并处理自己的通知栏消息
        Log.d(TAG, "onNotificationArrived message: " + mzPushMessage.toString());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        //通知栏消息点击时会回调此方法
        //应用可在此区分并处理自己的通知栏消息
        Log.d(TAG, "onNotificationClicked message: " + mzPushMessage.toString());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only delegates, leaving the superclass's intent handling unchanged.
        super.onReceive(context, intent);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        //调用PushManager.register(context)接口成功后，会回调此方法；
        //应用可在此获取pushId
        Log.d("MeiZuReceiver", "onRegister");
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        //调用PushManager.register(context)接口, Flyme框架会检查该app的Meizu Push服务是否正常，然后将结果异步返回
        //应用可在此获取注册结果
        Log.d(TAG, "onRegisterStatus registerStatus = " + registerStatus);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        //检查通知栏和透传消息开关状态回调
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        //设置别名回调
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        //反注册回调
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
    }
}
