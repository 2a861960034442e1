/*
 * Tests the animation plugin's platform view by writing minimal animation files into a temporary
 * folder and playing them on channel vap_view_1. setUp creates view 1 and keeps its renderer. The
 * tests read the renderer's frame counter while advancing the Robolectric main looper, and
 * completion shows up as an onComplete call back on the view channel.
 */
package com.ixnorix.flutter_vap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.security.example.DartDriver;
import com.tencent.vap.VapRenderer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The VAP plugin and its view as GeneratedPluginRegistrant attaches them to MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class FlutterVapPluginTest {
    private static final String VIEW_CHANNEL = "plugins.flutter.io/vap_view_1";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DartDriver dart;
    private VapRenderer renderer;

    @Before
    public void setUp() {
        dart = new DartDriver(System.out);
        renderer = (VapRenderer) dart.createView("plugins.flutter.io/vap_view", 1, null).getView();
    }

    /** A VAP file of frames at fps: an MP4 box of type vapc holding the animation's config. */
    private String animation(int frames, int fps) throws IOException {
        // The config is JSON giving version 2, the frame count f and the fps.
        byte[] config = ("{\"info\":{\"v\":2,\"f\":" + frames + ",\"fps\":" + fps + "}}").getBytes(StandardCharsets.UTF_8);
        // The size field is a 4-byte big-endian int that counts itself, the 4-byte type and the
        // payload. For 30 frames at 30 fps the config is 32 bytes, so the field reads 40.
        ByteBuffer box = ByteBuffer.allocate(config.length + 8).putInt(config.length + 8).put("vapc".getBytes(StandardCharsets.US_ASCII)).put(config);
        File file = folder.newFile();
        Files.write(file.toPath(), box.array());
        return file.getPath();
    }

    private boolean completed() {
        return dart.receivedOn(VIEW_CHANNEL).stream().anyMatch(event -> "onComplete".equals(event.method));
    }

    @Test
    public void getPlatformVersionAnswersTheAndroidRelease() {
        assertEquals("Android 15", dart.callAndWait("flutter_vap", "getPlatformVersion", null, 5000).value);
    }

    @Test
    public void animationPlaysForItsFramesOverItsRateAndTellsDart() throws IOException {
        // An empty file has no config box, so playPath fails with playError.
        assertEquals("playError", dart.callAndWait(VIEW_CHANNEL, "playPath", Map.of("path", folder.newFile().getPath()), 5000).errorCode);
        assertTrue(dart.call(VIEW_CHANNEL, "playPath", Map.of("path", animation(30, 30))).done);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // 30 frames at 30 fps last 1000 ms. At 999 ms the renderer is on frame 29, the last index,
        // and onComplete has not been sent yet.
        main.idleFor(999, TimeUnit.MILLISECONDS);
        assertEquals(29, renderer.getFrame());
        assertFalse(completed());
        // The final millisecond ends the animation: onComplete is sent and the frame resets to -1.
        main.idleFor(1, TimeUnit.MILLISECONDS);
        assertTrue(completed());
        assertEquals(-1, renderer.getFrame());
    }

    @Test
    public void disposedViewIsReleasedAndNeverCompletes() throws IOException {
        dart.callAndWait(VIEW_CHANNEL, "playPath", Map.of("path", animation(20, 25)), 5000);
        // Disposing only after a frame has been drawn shows that a running animation is stopped,
        // not merely one that never started.
        assertTrue(dart.waitUntil(() -> renderer.getFrame() >= 1, 5000));
        dart.engine.getPlatformViewsController().disposeView(1);
        // 20 frames at 25 fps would end at 800 ms, inside this 1000 ms wait, so the absence of
        // onComplete shows that disposal stopped the animation.
        dart.waitFor(1000);
        assertEquals(-1, renderer.getFrame());
        assertFalse(completed());
        assertTrue(dart.callAndWait(VIEW_CHANNEL, "playPath", Map.of("path", animation(5, 25)), 5000).notImplemented);
    }
}
