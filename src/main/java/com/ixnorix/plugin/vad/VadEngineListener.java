package com.ixnorix.plugin.vad;

import com.konovalov.vad.h;

/**
 * Forwards the engine's a() (speech) and b() (silence) to the owner's listener as onSpeechStart and
 * onSpeechEnd, only when the detector's state actually changes, so repeated calls in a row are
 * collapsed into one.
 */
class VadEngineListener implements h {
    final VadDetector.VadOwner owner;

    VadEngineListener(VadDetector.VadOwner owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        // State 1 is set before forwarding, so a re-entrant a() from the listener is ignored.
        if (owner.detector.state != 1) {
            owner.detector.state = 1;
            owner.listener.onSpeechStart();
        }
    }

    @Override
    public void b() {
        // Same edge filter for state 0.
        if (owner.detector.state != 0) {
            owner.detector.state = 0;
            owner.listener.onSpeechEnd();
        }
    }
}
