package com.caldalor.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import com.caldalor.player.core.view.SWPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import playengine.CloudDevice;

/** SWPlayEngine (on its PlayFragment) and SWPlayEngine2 (on a SWPlayerView) start and stop a session. */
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
        fragment.surfaceCreated(fragment.getPlayerView().getHolder());
        fragment.surfaceChanged(fragment.getPlayerView().getHolder(), 0, 720, 1280);
        // Detaching and attaching the fragment destroys its view and builds a new one.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        fragment.surfaceCreated(fragment.getPlayerView().getHolder());
        fragment.surfaceChanged(fragment.getPlayerView().getHolder(), 0, 720, 1280);
        assertEquals(2, surfacesReady.get());
    }

    @Test
    public void swPlayEngine2StartsAndStopsASession() {
        IPlayEngine engine = SWPlayEngine2.create(RuntimeEnvironment.getApplication());
        engine.setPlayRender(new SWPlayerView(RuntimeEnvironment.getApplication()));
        engine.setPlayListener(recorder);
        int starts = CloudDevice.startCount();
        assertTrue(engine.startPlay("app", SWPlayEngine1Test.PAD_LIST, new SWPlayProperty()));
        recorder.waitFor("onPlayReady");
        assertTrue(recorder.has("onScreenOrientationChanged true"));
        CloudDevice device = CloudDevice.latest();
        assertTrue(CloudDevice.startCount() > starts);
        engine.sendMessage("cmd", "hi");
        recorder.waitFor("onRemoteMessage hi");
        engine.stopPlay();
        PlayRecorder.waitUntil(() -> !device.isRunning(), 5000);
    }
}
