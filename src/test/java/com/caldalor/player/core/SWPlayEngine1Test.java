/*
 * Plays sessions through SWPlayEngine1 on a SWPlayerView and checks what reaches the device, the
 * decoder, the audio track and the listeners. setUp gives each test a new view and engine,
 * registers the decoded-type list and drawn counter with SurfaceDecoder, and wires one
 * PlayRecorder as play, real-time and property listener. tearDown stops play so that no session
 * outlives its test. Tests that need drawn frames call SurfaceDecoder.createGlSurface, and
 * CloudDevice.latest().input() lists as text each command the device received.
 */
package com.caldalor.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.caldalor.player.core.view.SWPlayerView;
import com.security.example.SurfaceDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import playengine.CloudDevice;
import playengine.DelayEchoServer;

/** SWPlayEngine1 as SWPlayer1Native drives it, on a SWPlayerView, against the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SWPlayEngine1Test {
    /**
     * Session s1 with one pad, P1, whose control code C1 the statistics test reads back.
     * OtherEnginesTest reuses it.
     */
    static final String PAD_LIST = "{\"sessionId\":\"s1\",\"padList\":[{\"padCode\":\"P1\",\"controlCode\":\"C1\"}]}";
    private final PlayRecorder recorder = new PlayRecorder();
    /** Frames the decoder drew on the view's surface (the test's stand-in for the hardware decoder). */
    private final AtomicInteger drawn = new AtomicInteger();
    /** NAL unit types the decoder was given, in order. */
    private final List<Integer> decodedTypes = java.util.Collections.synchronizedList(new ArrayList<>());
    private SWPlayerView view;
    private SWPlayEngine1 engine;

    @Before
    public void setUp() {
        NativeLibLoader.load();
        SurfaceDecoder.register(decodedTypes, drawn);
        view = new SWPlayerView(RuntimeEnvironment.getApplication());
        engine = new SWPlayEngine1();
        engine.setPlayRender(view);
        engine.setPlayListener(recorder);
        engine.setPlayRealTimeListener(recorder);
        engine.setPlayPropertyChangedListener(recorder);
    }

    @After
    public void tearDown() {
        engine.stopPlay();
    }

    /**
     * Returns startPlay's answer, always with package name app and default properties.
     */
    private boolean start(String padList) {
        return engine.startPlay("app", padList, new SWPlayProperty());
    }

    @Test
    public void startsASessionFromThePadList() {
        // Invalid JSON is refused, and so is a second start while a session runs.
        assertFalse(start("not json"));
        assertTrue(start(PAD_LIST));
        assertFalse(start(PAD_LIST));
        CloudDevice device = CloudDevice.latest();
        assertTrue(device.isRunning());
        SurfaceDecoder.createGlSurface(view);
        recorder.waitFor("onPlayReady true");
        assertTrue(recorder.has("onPlayUICreated"));
    }

    @Test
    public void videoReachesTheRendererAndTheFirstDrawnFrameIsReported() {
        start(PAD_LIST);
        SurfaceDecoder.createGlSurface(view);
        recorder.waitFor("onFirstFrameDrew");
        assertTrue(drawn.get() > 0);
        // The first drawn frame is reported once, however many frames follow.
        assertEquals(1, recorder.count("onFirstFrameDrew"));
    }

    @Test
    public void aPlayDelayHoldsBackTheFirstFrameReport() {
        SurfaceDecoder.createGlSurface(view);
        start("{\"sessionId\":\"s1\",\"playDelayTime\":2,\"padList\":[{\"padCode\":\"P1\"}]}");
        // The surface exists before the start. Frames get drawn, but idling the main looper
        // without moving its clock must not report the first frame yet.
        PlayRecorder.waitUntil(() -> drawn.get() > 0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.has("onFirstFrameDrew"));
        // Moving the clock by the 2 s of playDelayTime releases the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(recorder.has("onFirstFrameDrew"));
    }

    @Test
    public void aNewSurfaceIsFedTheCachedHeaderKeyAndFrameFirst() {
        SurfaceDecoder.createGlSurface(view);
        start(PAD_LIST);
        recorder.waitFor("onFirstFrameDrew");
        SurfaceDecoder.createGlSurface(view);
        // Cleared after the new surface is made, so the list holds only what the new decoder gets.
        decodedTypes.clear();
        PlayRecorder.waitUntil(() -> decodedTypes.size() >= 4, 5000);
        // PPS (tag 3), SPS (tag 2), then the I frame (tag 0) the old renderer kept.
        assertEquals(Arrays.asList(8, 7, 5), decodedTypes.subList(0, 3));
        // Switching surfaces must not count as a reconnect.
        assertEquals(0, recorder.count("onPlayReconnectSuccess"));
    }

    @Test
    public void audioFramesAreDecodedAndPlayedWhole() {
        List<byte[]> written = java.util.Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        start(PAD_LIST);
        SurfaceDecoder.createGlSurface(view);
        // Frame sizes cycle from 13 to 16 bytes: a short frame after a long one must come out whole.
        PlayRecorder.waitUntil(() -> written.stream().filter(frame -> frame.length == 13).count() >= 2, 5000);
        // Iterating a synchronized list needs the list's lock, as the audio listener may still be
        // adding frames.
        synchronized (written) {
            for (byte[] frame : written) {
                // The 13-bit ADTS frame length spans bytes 3 to 5. With the low bits of byte 3 at
                // 0, byte 4 at 0x01 and byte 5 at 0xA0, it is 0 | 8 | 5 = 13.
                int adtsLength = (frame[3] & 3) << 11 | (frame[4] & 0xff) << 3 | (frame[5] & 0xff) >> 5;
                assertEquals(0xff, frame[0] & 0xff);
                assertEquals(adtsLength, frame.length);
            }
        }
    }

    private void touch(int width, int height, int x, int y) {
        // Measures and lays out the view at an exact size, so its size is known when the touch is
        // mapped.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTouchOnThePlayerViewReachesTheDeviceInVideoCoordinates() {
        touch(360, 640, 90, 160);
        start(PAD_LIST);
        touch(360, 640, 90, 160);
        // The touch before start sends nothing. Coordinates double here, so (90, 160) on the 360
        // by 640 view arrives as 180 320, and the lift reports -1 -1.
        assertEquals(Arrays.asList("touch 0 1 180 320", "touch 1 0 -1 -1"), CloudDevice.latest().input());
    }

    @Test
    public void orientationAndVideoSizeFollowTheDevice() {
        start("{\"sessionId\":\"s1\",\"padList\":[{\"padCode\":\"P1\",\"landscape\":true}]}");
        // The echo comes after the device's orientation and size reports.
        engine.sendMessage("cmd", "x");
        recorder.waitFor("onRemoteMessage x");
        assertTrue(recorder.has("onScreenOrientationChanged false"));
        assertEquals("1280x720", engine.getStatisticV2().getVideoResolution());
        touch(640, 360, 160, 90);
        // On the landscape 640 by 360 view, (160, 90) arrives as 540 320. Twice 160 becomes the
        // second value, and the first fits 720 minus twice 90.
        assertTrue(CloudDevice.latest().input().contains("touch 0 1 540 320"));
    }

    @Test
    public void padKeysAndMappedKeyEventsReachTheDevice() {
        // Before a start, pad keys are refused.
        assertFalse(engine.sendPadKey(IPlayEngine.PadKey.HOME));
        start(PAD_LIST);
        assertTrue(engine.sendPadKey(IPlayEngine.PadKey.HOME));
        engine.sendBackKeyEvent();
        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(engine.sendKeyEvent(true, KeyEvent.KEYCODE_A, a));
        // The keycode argument decides: BACK and CAMERA are refused even with an A event, and A is
        // refused without an event.
        assertFalse(engine.sendKeyEvent(true, KeyEvent.KEYCODE_BACK, a));
        assertFalse(engine.sendKeyEvent(true, KeyEvent.KEYCODE_CAMERA, a));
        assertFalse(engine.sendKeyEvent(true, KeyEvent.KEYCODE_A, null));
        // HOME, sent first, gives the 172 pair and the back key the 158 pair. Only the accepted A
        // event adds a keycode line.
        assertEquals(Arrays.asList("key 1 172", "key 0 172", "key 1 158", "key 0 158", "keycode 1 30 0"),
                CloudDevice.latest().input());
    }

    @Test
    public void messagesAndDataReachTheDevice() {
        assertEquals(-1, engine.sendMessage("cmd", "early"));
        start(PAD_LIST);
        // Returns 5 for "hello", its length.
        assertEquals(5, engine.sendMessage("cmd", "hello"));
        // Offset 2 and length 3 of "xxabcyy" send "abc". The trailing 9 reaches the device as
        // given.
        assertEquals(3, engine.sendData(1, 2, "xxabcyy".getBytes(), 2, 3, 9));
        ByteBuffer heap = ByteBuffer.wrap("--skip-abcd".getBytes());
        heap.position(2);
        // For a heap buffer the offset counts from its position: 2 + 5 = 7 is where "abcd" starts.
        // The position then moves by the length, 2 + 4 = 6.
        assertEquals(4, engine.sendData(3, 4, heap, 5, 4));
        assertEquals(6, heap.position());
        ByteBuffer direct = ByteBuffer.allocateDirect(6).put("..wxyz".getBytes());
        direct.position(2);
        // The direct buffer is read from its position 2, so offset 0 gives "wxyz".
        assertEquals(4, engine.sendData(3, 5, direct, 0, 4));
        assertEquals(Arrays.asList("message cmd hello", "data 1 2 9 abc", "data 3 4 0 abcd", "data 3 5 0 wxyz"),
                CloudDevice.latest().input());
        recorder.waitFor("onRemoteMessage hello");
    }

    @Test
    public void propertiesInRangeReachTheDeviceAndAreFedBack() {
        start(PAD_LIST);
        // Each property gets one callback, for the only value the test expects to pass: quality 3,
        // resolution 2, fps 20 and bitrate 800. Quality 5 and 0, resolution 5, fps 0 and bitrate
        // -1 are dropped.
        engine.setQuality(5);
        engine.setQuality(0);
        engine.setQuality(3);
        engine.setResolution(5);
        engine.setResolution(2);
        engine.setFps(0);
        engine.setFps(20);
        engine.setBitrate(-1);
        engine.setBitrate(800);
        // Bitrate is set last, so waiting for its callback assumes the earlier callbacks have
        // arrived too.
        recorder.waitFor("onBitrateChanged");
        assertEquals(1, recorder.count("onQualityLevelChanged"));
        assertTrue(recorder.has("onQualityLevelChanged 3"));
        assertEquals(1, recorder.count("onResolutionLevelChanged"));
        // Resolution level 2 gives 480 by 800, in both the callback and the statistic.
        assertTrue(recorder.has("onResolutionLevelChanged 480 800"));
        assertEquals("480x800", engine.getStatisticV2().getVideoResolution());
        assertEquals(1, recorder.count("onFpsChanged"));
        assertTrue(recorder.has("onFpsChanged 20"));
        assertEquals(1, recorder.count("onBitrateChanged"));
        assertTrue(recorder.has("onBitrateChanged 800"));
    }

    @Test
    public void networkAndFrameDelaysAreReported() throws Exception {
        try (DelayEchoServer server = new DelayEchoServer(0)) {
            // The rtmpServers entry sends delay probes to the local echo server and makes the
            // media type rtmp.
            start("{\"sessionId\":\"s1\",\"padList\":[{\"padCode\":\"P1\"}],\"rtmpServers\":[{\"rtmpUrl\":\"rtmp://127.0.0.1/live\","
                    + "\"delayIp\":\"127.0.0.1\",\"delayPort\":" + server.getPort() + "}]}");
            SurfaceDecoder.createGlSurface(view);
            PlayRecorder.waitUntil(() -> recorder.has("onUpdateNetworkDelay") && recorder.has("onUpdateFrameDelay"), 8000);
            PlayStatisticV2 statistic = engine.getStatisticV2();
            assertTrue(statistic.getDelayCount() > 0);
            // Each frame delay includes a fixed 60 ms, so even a loopback cannot report less.
            assertTrue(statistic.getFrameDelayMin() >= 60);
            assertEquals("rtmp", statistic.getPadMediaType());
        }
    }

    @Test
    public void aRetryableErrorReconnectsAtMostFiveTimesThenReachesTheApp() {
        start(PAD_LIST);
        int starts = CloudDevice.startCount();
        for (int i = 0; i < 6; i++) {
            // Error type 2 is retried. Three seconds of main looper time after each error let any
            // reconnect posted with a delay run.
            engine.onPlayError(2, 0, 7, "net");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Five errors each restart the device. The sixth reaches the app, and play stops.
        assertEquals(starts + 5, CloudDevice.startCount());
        assertEquals(5, recorder.count("onPlayReconnectStart"));
        assertEquals(5, engine.getStatisticV2().getPlayReconnectCount());
        assertTrue(recorder.has("onPlayError 2 0 7 net"));
        assertFalse(CloudDevice.latest().isRunning());
    }

    @Test
    public void aFatalErrorStopsPlayAndReachesTheApp() {
        start("{\"sessionId\":\"s2\",\"padList\":[]}");
        // An empty pad list for session s2 ends in a type 3 error that stops the device and
        // refuses later messages.
        recorder.waitFor("onPlayError 3 1 404");
        assertFalse(CloudDevice.latest().isRunning());
        assertEquals(-1, engine.sendMessage("cmd", "late"));
    }

    @Test
    public void stopEndsTheSession() {
        start(PAD_LIST);
        CloudDevice device = CloudDevice.latest();
        engine.stopPlay();
        assertFalse(device.isRunning());
        assertFalse(engine.sendPadKey(IPlayEngine.PadKey.BACK));
        assertNotNull(engine.getStatisticV2().getEndTime());
        assertTrue(start(PAD_LIST));
    }

    @Test
    public void aNewStartAfterAStopDecodesOnlyTheNewSession() {
        SurfaceDecoder.createGlSurface(view);
        start(PAD_LIST);
        recorder.waitFor("onFirstFrameDrew");
        engine.stopPlay();
        decodedTypes.clear();
        // Sets the view again and lets the main looper settle before the second start.
        engine.setPlayRender(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start(PAD_LIST));
        // A fresh stream starts with 7, 8, 5, unlike the 8, 7, 5 order that the cached frames give
        // a new surface.
        PlayRecorder.waitUntil(() -> decodedTypes.size() >= 3, 5000);
        // SPS, PPS and the I frame of the new session, not the frames the stopped renderer kept.
        assertEquals(Arrays.asList(7, 8, 5), decodedTypes.subList(0, 3));
    }

    @Test
    public void theSessionStatisticsAreKept() {
        SurfaceDecoder.createGlSurface(view);
        start(PAD_LIST);
        recorder.waitFor("onFirstFrameDrew");
        PlayStatisticV2 statistic = engine.getStatisticV2();
        // Polled because the P-frame and audio counts only grow as the stream goes on.
        PlayRecorder.waitUntil(() -> statistic.getVideoCountP() > 0 && statistic.getAudioCount() > 0, 5000);
        assertEquals("s1", statistic.getPlaySession());
        assertEquals("P1", statistic.getPadCode());
        assertEquals("C1", statistic.getPadControlCode());
        // Without rtmpServers, the media type is cs.
        assertEquals("cs", statistic.getPadMediaType());
        assertEquals("app", statistic.getPlayPackageName());
        assertTrue(statistic.getVideoCountSPS() > 0 && statistic.getVideoCountPPS() > 0 && statistic.getVideoCountI() > 0);
        assertNotNull(statistic.getFirstFrameReceivedTime());
        assertNotNull(statistic.getFirstFrameDrewTime());
    }

    @Test
    public void grayModeTurnsOnAndOff() {
        // Gray mode is switched without any session.
        engine.setGrayMode(true);
        assertTrue(engine.isGrayMode());
        engine.setGrayMode(false);
        assertFalse(engine.isGrayMode());
    }
}
