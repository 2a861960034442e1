/*
 * Tests SWPlayLoader against a local PlaySdkServer, whose URL each test publishes in the
 * "play.sdk.api" system property before any loader call. Loader results reach the shared
 * PlayEvents recorder through loaderCallback, and waitUntil from SWPlayQueueTest polls it while
 * running the main looper. The tests cover init's credential rules and debug logging, a successful
 * and a failing engine load, pad sessions started and stopped by each player version, and a
 * preloaded game play. Engine starts are counted by CloudDevice.startCount, so tests compare it
 * with a value taken before starting.
 */
package com.caldalor.player.playinterface;

import static com.caldalor.player.playinterface.SWPlayQueueTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.caldalor.server.PlaySdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import playengine.CloudDevice;

/** Configuration, engine loading and preload play through SWPlayLoader. */
@RunWith(RobolectricTestRunner.class)
public class SWPlayLoaderTest {
    /**
     * JUnit creates a new instance for each test, so each test gets an empty recorder.
     */
    private final PlayEvents events = new PlayEvents();
    private PlaySdkServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The key and secret match the credentials that the tests pass to SWPlayLoader.
        server = new PlaySdkServer("key", "secret");
        System.setProperty("play.sdk.api", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the server after each test, whatever the test left running.
        server.stop();
    }

    /**
     * Error replies become "onLoadError code message" lines; success becomes a bare "loaded" line
     * that loadEngine and the tests poll for.
     */
    private SWPlayLoader.LoaderCallback loaderCallback() {
        return new SWPlayLoader.LoaderCallback() {
            @Override
            public void onLoadError(int errorCode, String errorMessage) {
                events.onLoadError(errorCode, errorMessage);
            }

            @Override
            public void onLoadSuccess() {
                events.lines.add("loaded");
            }
        };
    }

    /** Takes the stand-in's credentials and loads the engine. */
    private void loadEngine() {
        // init refuses any call after the first (see initTakesTheFirstCredentials...), so the
        // setters below apply the key and secret whether or not this init took effect.
        SWPlayLoader.init("key", "secret", "store", "user-1");
        SWPlayLoader.setAppKey("key");
        SWPlayLoader.setAppSecret("secret");
        SWPlayLoader.get().setListener(loaderCallback());
        SWPlayLoader.get().load(context);
        // Waits up to five seconds for the loader's success callback.
        assertTrue(waitUntil(() -> events.has("loaded"), 5000));
    }

    @Test
    public void initTakesTheFirstCredentialsAndDebugModeShowsWarnings() {
        SWPlayLoader.init("key", "secret", "store", "user-1");
        // A second init is refused and keeps the first credentials.
        assertFalse(SWPlayLoader.init("other", "other", "other", "other"));
        // The setter still replaces the key after init.
        SWPlayLoader.setAppKey("key-2");
        assertEquals("key-2", SWPlayLoader.getAppKey());
        assertTrue(SWPlayLoader.get() instanceof NativeLoader);

        // Clears earlier logs so only the three calls below are counted.
        ShadowLog.clear();
        SWPlayLoader.setDebugMode(true);
        PlayLogger.get("Test").logWarn("shown");
        PlayLogger.get("Test").logError("shown too");
        SWPlayLoader.setDebugMode(false);
        PlayLogger.get("Test").logWarn("hidden");
        // With debug mode on, the warning and the error are both logged under "[PI]Test"; after it
        // is turned off the warning is not, so two entries remain and the second is the error.
        assertEquals(2, ShadowLog.getLogsForTag("[PI]Test").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("[PI]Test").get(1).type);
    }

    @Test
    public void loadLoadsTheEngineOrReportsTheFailingStep() {
        SWPlayLoader.init("key", "secret", "store", "user-1");
        SWPlayLoader loader = SWPlayLoader.get();
        loader.setListener(loaderCallback());
        loader.load(context);
        assertTrue(waitUntil(() -> events.has("loaded"), 5000));
        // The loader reports the engine's own version name.
        assertEquals(CloudDevice.versionName(), SWPlayLoader.getPlaySdkVersion());

        // A loader that never finds the engine loaded and fails in loadNative, so load reaches the
        // failing step; prepare and release are emptied to do nothing.
        SWPlayLoader noEngine = new SWPlayLoader() {
            @Override
            protected boolean isLoaded(Context context) {
                return false;
            }

            @Override
            protected void loadNative(Context context) throws SWPlayException {
                throw new SWPlayException("no engine library", null);
            }

            @Override
            protected void prepare(Context context) {
            }

            @Override
            protected void release(Context context) {
            }
        };
        // Puts noEngine into SWPlayLoader's static instance field so get() returns it; the finally
        // block restores the real loader for later tests.
        ReflectionHelpers.setStaticField(SWPlayLoader.class, "instance", noEngine);
        try {
            noEngine.setListener(loaderCallback());
            noEngine.load(context);
            // The loadNative failure comes back as error code 4 with the exception's message.
            assertTrue(waitUntil(() -> events.has("onLoadError 4 no engine library"), 5000));
        } finally {
            ReflectionHelpers.setStaticField(SWPlayLoader.class, "instance", loader);
        }
    }

    @Test
    public void theOtherPlayerVersionsStartPadSessions() throws Exception {
        loadEngine();
        SWPlayer1 player1 = new SWPlayer1();
        SWPlayer2 player2 = new SWPlayer2(context);
        // Baseline for the engine start count, since starts from other tests may already be
        // counted.
        int started = CloudDevice.startCount();
        assertTrue(player1.startPlayPad(context, "pad-1", 120));
        assertTrue(waitUntil(() -> CloudDevice.startCount() == started + 1, 5000));
        assertTrue(player2.startPlayPad(context, "pad-2", 120));
        // The recorded lines are the failure message, to show what the players reported.
        assertTrue(events.lines.toString(), waitUntil(() -> CloudDevice.startCount() == started + 2, 5000));
        player1.stopPlay();
        player2.stopPlay();
        // Both stops must end their sessions on the server.
        assertTrue(waitUntil(() -> server.sessions().isEmpty(), 5000));
    }

    @Test
    public void aStopWhileTheStartRequestRunsHandsTheDeviceBack() throws Exception {
        loadEngine();
        SWPlayer player = new SWPlayer();
        SWPlayer1 player1 = new SWPlayer1();
        SWPlayer1Native player1Native = new SWPlayer1Native();
        SWPlayer2 player2 = new SWPlayer2(context);
        int started = CloudDevice.startCount();
        assertTrue(player.startPlayPad(context, "pad-3", 120));
        assertTrue(player1.startPlayPad(context, "pad-6", 120));
        assertTrue(player1Native.startPlayPad(context, "pad-4", 120));
        assertTrue(player2.startPlayPad(context, "pad-5", 120));
        // The start replies reach the main looper only after these stops.
        player.stopPlay();
        player1.stopPlay();
        player1Native.stopPlay();
        player2.stopPlay();
        // Each of the four players sends its disconnect; afterwards no session is left and the
        // engine start count is unchanged, so none of the four started the engine.
        assertTrue(waitUntil(() -> server.requests("disconnect").size() == 4, 5000));
        assertTrue(server.sessions().isEmpty());
        assertEquals(started, CloudDevice.startCount());
    }

    @Test
    public void preloadPlayHandsOutAPlayerAndStartsItsSession() {
        SWPlayLoader.init("key", "secret", "store", "user-1");
        SWPlayLoader.setAppKey("key");
        SWPlayLoader.setAppSecret("secret");
        int started = CloudDevice.startCount();
        // events acts as the preload callback, receiving onLoadSuccess and any play error.
        SWPlayLoader.get().loadPlay(context, "game-1", null, events);
        assertTrue(waitUntil(() -> CloudDevice.startCount() > started, 5000));
        // The handed-out player is a plain SWPlayer.
        assertTrue(events.lines.toString(), events.has("onLoadSuccess SWPlayer"));
        assertFalse(events.lines.toString(), events.has("onPlayError"));
        // The first connect request carries the game id as appId.
        assertEquals("game-1", server.requests("connect").get(0).optJSONObject("body").optString("appId"));
        // The player handed out by loadPlay is reachable through the loader's player field;
        // stopping it must end the session.
        SWPlayLoader.get().player.stopPlay();
        assertTrue(waitUntil(() -> server.sessions().isEmpty(), 5000));
    }
}
