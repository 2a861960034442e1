/*
 * Plays sessions through SWPlayEngine, its PlayFragment and SWPlayEngine2 with the library
 * NativeLibLoader loads, and checks how errors and early stops end a session. One PlayRecorder
 * serves as listener. Tests wait on its recorded lines or on CloudDevice state while the main
 * looper is idled. SWPlayEngine1Test.PAD_LIST supplies the default session.
 */
package com.caldalor.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.os.Looper;

import com.caldalor.player.core.view.SWPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import playengine.CloudDevice;
import playengine.DelayEchoServer;

/** SWPlayEngine (on its PlayFragment) and SWPlayEngine2 (on a SWPlayerView) start, play and stop a session, and end one that fails. */
@RunWith(RobolectricTestRunner.class)
public class OtherEnginesTest {
    private final PlayRecorder recorder = new PlayRecorder();

    @Before
    public void setUp() {
        NativeLibLoader.load();
    }

    @Test
    public void swPlayEngineStartsAndStopsASession() {
        SWPlayEngine engine = new SWPlayEngine();
        engine.setPlayListener(recorder);
        assertTrue(engine.startPlay("app", SWPlayEngine1Test.PAD_LIST, new SWPlayProperty()));
        CloudDevice device = CloudDevice.latest();
        // The orientation report shows the session is up before the message is sent. The message
        // then comes back as onRemoteMessage.
        recorder.waitFor("onScreenOrientationChanged true");
        engine.sendMessage("cmd", "hi");
        recorder.waitFor("onRemoteMessage hi");
        engine.stopPlay();
        assertFalse(device.isRunning());
    }

    @Test
    public void eachViewOfAPlayFragmentReportsItsSurface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayFragment fragment = new PlayFragment();
        AtomicInteger surfacesReady = new AtomicInteger();
        fragment.setListener(new PlayFragment.FrameListener() {
            @Override public void onFrameTexture(SurfaceTexture texture) { }
            @Override public void onSurfaceReady() { surfacesReady.incrementAndGet(); }
            @Override public void onFirstFrameDrew() { }
        });
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The surface callbacks are called directly on the fragment with the player view's holder.
        // Each created-then-changed pair counts one ready surface.
        fragment.surfaceCreated(fragment.getPlayerView().getHolder());
        fragment.surfaceChanged(fragment.getPlayerView().getHolder(), 0, 720, 1280);
        // Detaching and attaching the fragment destroys its view and builds a new one.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        fragment.surfaceCreated(fragment.getPlayerView().getHolder());
        fragment.surfaceChanged(fragment.getPlayerView().getHolder(), 0, 720, 1280);
        // One for each view: the first one and the one built on re-attach.
        assertEquals(2, surfacesReady.get());
    }

    @Test
    public void swPlayEngine2StartsAndStopsASession() {
        IPlayEngine engine = SWPlayEngine2.create(RuntimeEnvironment.getApplication());
        engine.setPlayRender(new SWPlayerView(RuntimeEnvironment.getApplication()));
        engine.setPlayListener(recorder);
        // Read before the start, so the check below shows that this start launched a device.
        int starts = CloudDevice.startCount();
        assertTrue(engine.startPlay("app", SWPlayEngine1Test.PAD_LIST, new SWPlayProperty()));
        recorder.waitFor("onPlayReady");
        assertTrue(recorder.has("onScreenOrientationChanged true"));
        CloudDevice device = CloudDevice.latest();
        assertTrue(CloudDevice.startCount() > starts);
        engine.sendMessage("cmd", "hi");
        recorder.waitFor("onRemoteMessage hi");
        engine.stopPlay();
        // The device is polled for up to 5 s while the main looper runs, unlike the immediate
        // check after SWPlayEngine's stop.
        PlayRecorder.waitUntil(() -> !device.isRunning(), 5000);
    }

    @Test
    public void swPlayEngineReportsTheFrameDelayBeforeItsSurfaceExists() throws Exception {
        try (DelayEchoServer server = new DelayEchoServer(0)) {
            SWPlayEngine engine = new SWPlayEngine();
            engine.setPlayRealTimeListener(recorder);
            // No fragment surface is created. The rtmpServers entry points the delay client at the
            // local echo server.
            engine.startPlay("app", "{\"sessionId\":\"s1\",\"padList\":[{\"padCode\":\"P1\"}],\"rtmpServers\":[{\"rtmpUrl\":"
                    + "\"rtmp://127.0.0.1/live\",\"delayIp\":\"127.0.0.1\",\"delayPort\":" + server.getPort() + "}]}", new SWPlayProperty());
            // Both the callback and the statistic's frame delay count must appear within 8 s.
            PlayRecorder.waitUntil(() -> recorder.has("onUpdateFrameDelay") && engine.getStatisticV2().getFrameDelayCount() > 0, 8000);
            engine.stopPlay();
        }
    }

    @Test
    public void swPlayEngineWithoutAListenerPlaysAudioOnceThePlayDelayEnds() {
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        SWPlayEngine engine = new SWPlayEngine();
        // No listener is set, and playDelayTime is 1, so audio waits for the play delay after the
        // first drawn frame.
        engine.startPlay("app", "{\"sessionId\":\"s1\",\"playDelayTime\":1,\"padList\":[{\"padCode\":\"P1\"}]}", new SWPlayProperty());
        // The fragment reports its first drawn frame.
        engine.onFirstFrameDrew();
        // Moves the main looper's clock forward 1 s, past the play delay, so work posted for later
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlayRecorder.waitUntil(() -> !written.isEmpty(), 5000);
        engine.stopPlay();
    }

    /**
     * Wires the recorder as both the play listener and the real-time listener, for the tests that
     * check errors and reconnects.
     */
    private IPlayEngine newSwPlayEngine2() {
        IPlayEngine engine = SWPlayEngine2.create(RuntimeEnvironment.getApplication());
        engine.setPlayRender(new SWPlayerView(RuntimeEnvironment.getApplication()));
        engine.setPlayListener(recorder);
        engine.setPlayRealTimeListener(recorder);
        return engine;
    }

    @Test
    public void swPlayEngine2DropsAnErrorQueuedBeforeItsStopAndQuits() throws Exception {
        IPlayEngine engine = newSwPlayEngine2();
        // Reads the private play thread so that its looper can be paused and stepped from the
        // test.
        HandlerThread playThread = ReflectionHelpers.getField(engine, "playThread");
        ShadowLooper engineLooper = shadowOf(playThread.getLooper());
        // While the looper is paused, start and stop only queue on the play thread.
        engineLooper.pause();
        engine.startPlay("app", "{\"sessionId\":\"s2\",\"padList\":[]}", new SWPlayProperty());
        engine.stopPlay();
        // The start runs; the stop is queued before the device reports its error.
        engineLooper.runOneTask();
        CloudDevice device = CloudDevice.latest();
        PlayRecorder.waitUntil(() -> !device.isRunning(), 5000);
        // Runs the queued stop and whatever the device queued. The thread must then quit, and no
        // reconnect may begin.
        engineLooper.idle();
        playThread.join(5000);
        assertFalse(playThread.isAlive());
        assertFalse(recorder.has("onPlayReconnectStart"));
    }

    @Test
    public void aFailedSwPlayEngine2StartStopsItsNativePlayerAndReachesTheApp() {
        IPlayEngine engine = newSwPlayEngine2();
        assertTrue(engine.startPlay("app", SWPlayEngine1Test.PAD_LIST, new SWPlayProperty()));
        recorder.waitFor("onPlayReady");
        CloudDevice device = CloudDevice.latest();
        // The first session's player is still there, so the second start fails.
        engine.startPlay("app", SWPlayEngine1Test.PAD_LIST, new SWPlayProperty());
        recorder.waitFor("onPlayError 1 0 1 start failed");
        PlayRecorder.waitUntil(() -> !device.isRunning(), 5000);
    }

    @Test
    public void aSessionTheDeviceRefusesReachesTheAppAsAnError() {
        IPlayEngine engine = newSwPlayEngine2();
        // An invalid pad list is reported through the listener with the same error as a failed
        // start.
        engine.startPlay("app", "not json", new SWPlayProperty());
        recorder.waitFor("onPlayError 1 0 1 start failed");
    }
}
