// Stand-in for two parts of Android's host that Robolectric lacks: the device's AVC video decoder,
// which draws each decoded frame onto the Surface it was configured with, and the GL thread, which
// calls a GLSurfaceView's renderer once the view is attached. DartDriver plays both for the example.
package com.security.example;

import android.graphics.Canvas;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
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

    /** Plays the GL thread of each GLSurfaceView in view's tree: its renderer makes its surface. */
    public static void createGlSurface(View view) {
        for (GLSurfaceView glView : glSurfaceViews(view)) {
            createGlSurface(glView);
        }
    }

    /**
     * Plays the GL thread of view: its renderer's onSurfaceCreated, then onSurfaceChanged at
     * 720x1280. Answers false when view has no renderer yet.
     */
    static boolean createGlSurface(GLSurfaceView view) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        if (renderer == null) {
            return false;
        }
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        return true;
    }

    /** The GLSurfaceViews in view's tree, view included. */
    static List<GLSurfaceView> glSurfaceViews(View view) {
        List<GLSurfaceView> found = new ArrayList<>();
        if (view instanceof GLSurfaceView) {
            found.add((GLSurfaceView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(glSurfaceViews(group.getChildAt(i)));
            }
        }
        return found;
    }
}
