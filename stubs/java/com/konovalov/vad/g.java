// Stand-in for the android-vad engine's configuration (not served under these names, native):
// the sample rate, frame size, mode and the speech and silence durations that Vad works with.
package com.konovalov.vad;

/** A VAD configuration; made by its builder f. */
public final class g {
    private final d_2 sampleRate;
    private final b_2 frameSize;
    private final c_2 mode;
    private final int silenceDurationMillis;
    private final int speechDurationMillis;

    private g(f builder) {
        sampleRate = builder.sampleRate;
        frameSize = builder.frameSize;
        mode = builder.mode;
        silenceDurationMillis = builder.silenceDurationMillis;
        speechDurationMillis = builder.speechDurationMillis;
    }

    public d_2 getSampleRate() {
        return sampleRate;
    }

    public b_2 getFrameSize() {
        return frameSize;
    }

    public c_2 getMode() {
        return mode;
    }

    /** How long silence lasts before speech counts as ended. */
    public int getSilenceDurationMillis() {
        return silenceDurationMillis;
    }

    /** How long speech lasts before it counts as started. */
    public int getSpeechDurationMillis() {
        return speechDurationMillis;
    }

    /** The sample rates of the recorded audio, in Hz. */
    public enum d_2 {
        SAMPLE_RATE_16K(16000);

        private final int value;

        d_2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The frame sizes fed to the engine, in samples. */
    public enum b_2 {
        FRAME_SIZE_160(160);

        private final int value;

        b_2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How readily a frame counts as speech: each mode's energy threshold (RMS of 16-bit samples). */
    public enum c_2 {
        VERY_AGGRESSIVE(1000);

        private final int threshold;

        c_2(int threshold) {
            this.threshold = threshold;
        }

        public int getThreshold() {
            return threshold;
        }
    }

    /** Builds a g: a(...) sets the rate, frame size, mode or silence duration, b the speech duration. */
    public static final class f {
        private d_2 sampleRate;
        private b_2 frameSize;
        private c_2 mode;
        private int silenceDurationMillis;
        private int speechDurationMillis;

        public f a(d_2 sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public f a(b_2 frameSize) {
            this.frameSize = frameSize;
            return this;
        }

        public f a(c_2 mode) {
            this.mode = mode;
            return this;
        }

        public f a(int silenceDurationMillis) {
            this.silenceDurationMillis = silenceDurationMillis;
            return this;
        }

        public f b(int speechDurationMillis) {
            this.speechDurationMillis = speechDurationMillis;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
