package com.ixnorix.plugin.vad;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.konovalov.vad.Vad;
import com.konovalov.vad.g;

/**
 * Records mono 16-bit PCM from the microphone on a worker thread and feeds it to the VAD engine
 * frame by frame; the listener hears each start and end of speech once, and any recorder failure.
 */
public class VadDetector {
    private static final String TAG = "VadDetector";

    /** 1 while speech goes on, 0 otherwise; VadEngineListener keeps it. */
    int state;

    private final VadOwner owner;
    private final g config;
    private volatile Thread worker;

    public VadDetector(VadListener listener, g config) {
        this.owner = new VadOwner(this, listener);
        this.config = config;
    }

    /** Starts recording and detecting from silence on a new worker thread, unless one is running. */
    public void start() {
        if (worker != null) {
            return;
        }
        state = 0;
        worker = new Thread(this::record, TAG);
        worker.start();
    }

    /** Ends the worker after its current frame; it then releases the recorder. */
    public void stop() {
        worker = null;
    }

    private void record() {
        int sampleRate = config.getSampleRate().getValue();
        short[] frame = new short[config.getFrameSize().getValue()];
        Vad vad = new Vad(config);
        VadEngineListener engineListener = new VadEngineListener(owner);
        AudioRecord recorder = null;
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), frame.length * 2);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            while (worker == Thread.currentThread()) {
                int read = recorder.read(frame, 0, frame.length);
                if (read < 0) {
                    throw new IllegalStateException("AudioRecord read failed: " + read);
                }
                if (read == frame.length) {
                    vad.addContinuousSpeechListener(frame, engineListener);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "recording failed", e);
            if (worker == Thread.currentThread()) {
                worker = null;
            }
            owner.listener.onVadError();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    /** Hears the detector's speech start and end, and its recorder failures. */
    public interface VadListener {
        void onSpeechStart();

        void onSpeechEnd();

        void onVadError();
    }

    /** What VadEngineListener reads: the detector whose state it keeps and the listener it tells. */
    static final class VadOwner {
        final VadDetector detector;
        final VadListener listener;

        VadOwner(VadDetector detector, VadListener listener) {
            this.detector = detector;
            this.listener = listener;
        }
    }
}
