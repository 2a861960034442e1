package com.caldalor.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.caldalor.player.core.view.SWPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import playengine.CloudDevice;

/** SWPlayEngine1 as SWPlayer1Native drives it, on a SWPlayerView, against the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SWPlayEngine1Test {
    static final String PAD_LIST = "{\"sessionId\":\"s1\",\"padList\":[{\"padCode\":\"P1\",\"controlCode\":\"C1\"}]}";
    private final PlayRecorder recorder = new PlayRecorder();
    /** Frames the decoder drew on the view's surface (the test's stand-in for the hardware decoder). */
    private final AtomicInteger drawn = new AtomicInteger();
    private SWPlayerView view;
    private SWPlayEngine1 engine;

    @Before
    public void setUp() {
        NativeLibLoader.load();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    private Surface surface;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        this.surface = surface;
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        int nalType = in.get(4) & 0x1f;
                        out.put(in);
                        if (surface != null && nalType != 7 && nalType != 8) {
                            Canvas canvas = surface.lockCanvas(null);
                            surface.unlockCanvasAndPost(canvas);
                            drawn.incrementAndGet();
                        }
                    }
                }));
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

    /** Plays the GL thread, which Robolectric has not: the view's renderer makes its surface. */
    private void createGlSurface() {
        GLSurfaceView glView = (GLSurfaceView) view.getChildAt(0);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
    }

    private boolean start(String padList) {
        return engine.startPlay("app", padList, new SWPlayProperty());
    }

    @Test
    public void startsASessionFromThePadList() {
        assertFalse(start("not json"));
        assertTrue(start(PAD_LIST));
        assertFalse(start(PAD_LIST));
        CloudDevice device = CloudDevice.latest();
        assertTrue(device.isRunning());
        createGlSurface();
        recorder.waitFor("onPlayReady true");
        assertTrue(recorder.has("onPlayUICreated"));
    }

    @Test
    public void videoReachesTheRendererAndTheFirstDrawnFrameIsReported() {
        start(PAD_LIST);
        createGlSurface();
        recorder.waitFor("onFirstFrameDrew");
        assertTrue(drawn.get() > 0);
        assertEquals(1, recorder.count("onFirstFrameDrew"));
    }
}
