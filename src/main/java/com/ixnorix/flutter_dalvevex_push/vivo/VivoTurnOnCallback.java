/*
 * Listener for the outcome of the turnOnPush call made in VivoPushChannel.register. It logs every
 * state and, on state 0, reads and logs the registration id from PushClient.
 */
package com.ixnorix.flutter_dalvevex_push.vivo;

import android.app.Activity;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

class VivoTurnOnCallback implements IPushActionListener {
    final VivoPushChannel owner;
    final Activity activity;

    VivoTurnOnCallback(VivoPushChannel owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int state) {
        Log.d(VivoPushChannel.TAG, "turnOnPush onStateChanged state = " + state);
        // Only state 0 triggers the registration id lookup; any other state is just logged.
        if (state == 0) {
            String regId = PushClient.getInstance(activity.getApplicationContext()).getRegId();
            Log.d(VivoPushChannel.TAG, "turnOnPush onStateChanged regId = " + regId);
        }
    }
}
