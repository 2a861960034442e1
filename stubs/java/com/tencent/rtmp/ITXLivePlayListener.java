// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): the player's listener.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    /** A play event (TXLiveConstants.PLAY_EVT_*) with its parameters, on the main thread. */
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
