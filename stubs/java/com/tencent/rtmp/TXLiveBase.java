// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): the SDK base, whose licence
// server refuses every licence, so what the licence gates (the pusher) refuses too.
package com.tencent.rtmp;

import android.content.Context;
import android.util.Log;

/** The SDK's global settings and licence. */
public final class TXLiveBase {
    private static final String TAG = "TXLiveBase";
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    private TXLiveBase() {
    }

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    /** Shows the SDK's log on the console; the stand-in has none to show. */
    public static void setConsoleEnabled(boolean enabled) {
    }

    /** Asks the licence server at url for key's licence: the stand-in server refuses it. */
    public void setLicence(Context context, String url, String key) {
        Log.w(TAG, "licence refused by " + url);
    }

    /** Whether a licence has been granted: never, as the licence server refuses every licence. */
    public boolean isLicenceValid() {
        return false;
    }
}
