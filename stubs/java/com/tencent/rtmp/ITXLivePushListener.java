// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): the pusher's listener.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    /** A push event (TXLiveConstants.PUSH_*) with its parameters, on the main thread. */
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
