// Stand-in for the android-vad engine (native, not served): decides speech from each frame's
// energy against the mode's threshold, with the configured speech and silence durations.
package com.konovalov.vad;

/** A voice activity detector fed one frame of 16-bit PCM at a time. */
public final class Vad {
    private final g config;
    private final int frameMillis;
    private int speechMillis;
    private int silenceMillis;

    public Vad(g config) {
        this.config = config;
        frameMillis = config.getFrameSize().getValue() * 1000 / config.getSampleRate().getValue();
    }

    /** Whether frame's RMS energy reaches the mode's threshold. */
    public boolean isSpeech(short[] frame) {
        double sum = 0;
        for (short sample : frame) {
            sum += sample * (double) sample;
        }
        return Math.sqrt(sum / frame.length) >= config.getMode().getThreshold();
    }

    /**
     * Adds frame to the running speech or silence time and tells listener a() while speech has
     * lasted the speech duration, b() while silence has lasted the silence duration.
     */
    public void addContinuousSpeechListener(short[] frame, h listener) {
        if (isSpeech(frame)) {
            speechMillis += frameMillis;
            silenceMillis = 0;
            if (speechMillis >= config.getSpeechDurationMillis()) {
                listener.a();
            }
        } else {
            silenceMillis += frameMillis;
            speechMillis = 0;
            if (silenceMillis >= config.getSilenceDurationMillis()) {
                listener.b();
            }
        }
    }
}
