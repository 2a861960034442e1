// Stand-in for the android-vad engine's listener (not served under this name): what Vad calls
// for each frame once speech or silence has lasted its configured duration.
package com.konovalov.vad;

public interface h {
    /** Speech has lasted the speech duration; called for every such frame. */
    void a();

    /** Silence has lasted the silence duration; called for every such frame. */
    void b();
}
