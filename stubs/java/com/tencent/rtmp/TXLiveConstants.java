// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): the event ids and keys that
// the player and pusher stand-ins send, and the player's render settings.
package com.tencent.rtmp;

public final class TXLiveConstants {
    public static final int PLAY_EVT_CONNECT_SUCC = 2001;
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_CHANGE_RESOLUTION = 2009;
    public static final int PUSH_ERR_LICENCE_CHECK_FAIL = -5;
    /** The keys of an event's first and second parameters (a resolution's width and height). */
    public static final String EVT_PARAM1 = "EVT_PARAM1";
    public static final String EVT_PARAM2 = "EVT_PARAM2";
    /** The player's render mode that keeps the whole picture, fitted to the view. */
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;
    /** The player's render rotation with no turn (portrait). */
    public static final int RENDER_ROTATION_PORTRAIT = 0;

    private TXLiveConstants() {
    }
}
