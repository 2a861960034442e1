/*
 * Drives the voice activity detector over a DartDriver: "start" and "stop" calls on the "vad"
 * channel, with events read from the "vad_event_channel" stream, while ShadowAudioRecord serves
 * synthetic microphone buffers that framesRead counts. Each test checks the "vad" values the
 * events carry. A tone gives 0 at its onset and -1 at its end, and a failing recorder gives 1.
 * Other tests check that stop, restart and engine destruction leave no speech state behind and no
 * reading running.
 */
package com.ixnorix.plugin.vad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.security.example.DartDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Voice activity detection as GeneratedPluginRegistrant attaches VadPlugin to MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class VadPluginTest {
    private static final String EVENTS = "vad_event_channel";
    private final AtomicInteger framesRead = new AtomicInteger();
    /**
     * Volatile because the test thread changes it while the audio source reads it, possibly on
     * another thread; the tone covers frames 20 up to but not including this value.
     */
    private volatile int speechEnd = 50;
    private DartDriver dart;

    @Before
    public void setUp() {
        dart = new DartDriver(System.out);
        dart.listen(EVENTS, null);
    }

    /** The microphone gives silence, a loud tone from frame 20 (200 ms) to frame speechEnd (50 unless set), then silence. */
    private void recordSpeech() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                int frame = framesRead.getAndIncrement();
                for (int i = 0; i < sizeInShorts; i++) {
                    // Loud frames alternate +8000 and -8000 sample by sample and all other frames
                    // are zeros, so with speechEnd 50 frames 20 through 49 hold the tone (30
                    // frames).
                    audioData[offsetInShorts + i] = frame >= 20 && frame < speechEnd ? (short) (i % 2 == 0 ? 8000 : -8000) : 0;
                }
                try {
                    // Sleeping 1 ms per read keeps the read loop from spinning, so framesRead
                    // grows at a bounded pace that the frame-count waits can rely on.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so whoever stops the reading thread can still
                    // see the interrupt.
                    Thread.currentThread().interrupt();
                }
                // Reporting the full size means every read looks complete to the recorder's
                // reader.
                return sizeInShorts;
            }
        });
    }

    /**
     * Keeps event order; each event value is cast to a map, so a non-map event would throw here.
     */
    private List<Object> vadValues() {
        List<Object> values = new ArrayList<>();
        for (DartDriver.Event event : dart.receivedOn(EVENTS)) {
            values.add(((java.util.Map<?, ?>) event.value).get("vad"));
        }
        return values;
    }

    @Test
    public void speechInTheRecordingSendsStartThenEnd() {
        recordSpeech();
        dart.callAndWait("vad", "start", null, 5000);
        // Two events are enough for the onset and end of the single tone, after which nothing more
        // is expected.
        assertTrue(dart.waitUntil(() -> vadValues().size() >= 2, 10000));
        dart.callAndWait("vad", "stop", null, 5000);
        assertEquals(List.of(0, -1), vadValues());
    }

    @Test
    public void restartAfterStopMidSpeechSendsNoSpeechEnd() {
        // The tone never ends in the first run, so only the onset event 0 can arrive before stop.
        speechEnd = Integer.MAX_VALUE;
        recordSpeech();
        dart.callAndWait("vad", "start", null, 5000);
        assertTrue(dart.waitUntil(() -> vadValues().size() == 1, 10000));
        dart.callAndWait("vad", "stop", null, 5000);
        dart.waitFor(100);
        // With speechEnd 0, "frame < 0" never holds, so every later frame is silent.
        speechEnd = 0;
        int read = framesRead.get();
        dart.callAndWait("vad", "start", null, 5000);
        // More than 100 silent frames after restart would have produced -1 if the stopped run's
        // in-speech state had survived, so the list must still be only [0].
        assertTrue(dart.waitUntil(() -> framesRead.get() > read + 100, 10000));
        dart.callAndWait("vad", "stop", null, 5000);
        dart.waitFor(100);
        assertEquals(List.of(0), vadValues());
    }

    @Test
    public void stopEndsTheRecording() {
        recordSpeech();
        dart.callAndWait("vad", "start", null, 5000);
        dart.waitUntil(() -> framesRead.get() > 5, 5000);
        assertTrue(dart.callAndWait("vad", "stop", null, 5000).done);
        dart.waitFor(100);
        // After a 100 ms settle, the count is taken and must stay the same for 200 ms more, which
        // proves reads stopped.
        int read = framesRead.get();
        dart.waitFor(200);
        assertEquals(read, framesRead.get());

        dart.callAndWait("vad", "start", null, 5000);
        dart.waitUntil(() -> framesRead.get() > read + 5, 5000);
        // Destroying the engine, with no stop call, must also halt reading, checked the same way
        // as after stop.
        dart.engine.destroy();
        dart.waitFor(100);
        int atDetach = framesRead.get();
        dart.waitFor(200);
        assertEquals(atDetach, framesRead.get());
    }

    @Test
    public void recorderFailureSendsError() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every read fails, so the only event expected is 1, with no 0 or -1.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        dart.callAndWait("vad", "start", null, 5000);
        assertTrue(dart.waitUntil(() -> vadValues().equals(Collections.singletonList(1)), 5000));
    }
}
