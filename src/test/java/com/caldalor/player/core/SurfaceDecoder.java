package com.caldalor.player.core;

import android.graphics.Canvas;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.caldalor.player.core.view.SWPlayerView;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** What Robolectric has not: a video decoder that draws onto its Surface, and the GL thread. */
public final class SurfaceDecoder {

    private SurfaceDecoder() {
    }

    /**
     * Registers an AVC decoder that adds each NAL unit type it is given to decoded and draws each
     * frame that is not SPS or PPS onto its Surface, counting it in drawn (both may be null).
     */
    public static void register(List<Integer> decoded, AtomicInteger drawn) {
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
                        if (decoded != null) {
                            decoded.add(nalType);
                        }
                        out.put(in);
                        if (surface != null && nalType != 7 && nalType != 8) {
                            Canvas canvas = surface.lockCanvas(null);
                            surface.unlockCanvasAndPost(canvas);
                            if (drawn != null) {
                                drawn.incrementAndGet();
                            }
                        }
                    }
                }));
    }

    /** Plays the GL thread of view: its renderer makes its surface. */
    public static void createGlSurface(SWPlayerView view) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view.getChildAt(0), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
    }
}
