// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): a pusher of the device's
// camera video. Pushing needs the SDK licence, which the licence server never grants.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class TXLivePusher {
    private static final String TAG = "TXLivePusher";
    private ITXLivePushListener listener;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /** Starts pushing to url; without a licence answers and reports PUSH_ERR_LICENCE_CHECK_FAIL. */
    public int startPusher(String url) {
        if (!TXLiveBase.getInstance().isLicenceValid()) {
            Log.w(TAG, "startPusher " + url + ": no licence");
            if (listener != null) {
                listener.onPushEvent(TXLiveConstants.PUSH_ERR_LICENCE_CHECK_FAIL, new Bundle());
            }
            return TXLiveConstants.PUSH_ERR_LICENCE_CHECK_FAIL;
        }
        return 0;
    }

    public void pausePusher() {
        Log.d(TAG, "pausePusher");
    }

    public void resumePusher() {
        Log.d(TAG, "resumePusher");
    }

    public void setMute(boolean mute) {
        Log.d(TAG, "setMute " + mute);
    }

    public void stopPusher() {
        Log.d(TAG, "stopPusher");
    }
}
