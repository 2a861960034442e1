/*
 * Finishes at once after handling a clicked Huawei notification. It reads the "message" extra from
 * its launching intent and hands it to PushEventDispatcher tagged "huawei".
 */
package com.ixnorix.flutter_dalvevex_push.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ixnorix.flutter_dalvevex_push.PushEventDispatcher;
import com.ixnorix.flutter_dalvevex_push.util.PushBlocker;

public final class HuaWeiPushEmptyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(HuaWeiPushChannel.TAG, "HuaWeiPushEmptyActivity.onCreate");
        // While PushBlocker reports blocked, the activity closes without dispatching anything.
        if (PushBlocker.isBlocked()) {
            finish();
            return;
        }
        // message stays null when the intent has no extras, and that null is still dispatched.
        String message = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = bundle.getString("message");
        }
        PushEventDispatcher.getInstance().dispatchMessage(message, "huawei");
        Log.d(HuaWeiPushChannel.TAG, "handlePushIntent huawei push message clicked");
        finish();
    }
}
