/*
 * Tests SWPlayer1Native against a local PlaySdkServer, with the credentials set in setUp and a
 * PlayEvents recorder registered as the player, property and play-time listener. startPad starts a
 * session by pad code and returns the CloudDevice engine that the start created, after which tests
 * check the server's requests, the engine state and the recorded events. The tests cover the
 * connect body, a keepalive after a minute, the disconnect on stop, play-time timeout, VIP level,
 * queue info after a failed start, a bad signature, controls sent to the engine and statistics
 * reports. Simulated time is advanced by idling the main looper.
 */
package com.caldalor.player.playinterface;

import static com.caldalor.player.playinterface.SWPlayQueueTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.caldalor.player.core.view.SWPlayerView;
import com.caldalor.server.PlaySdkServer;
import com.caldalor.server.QueueSocketServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import playengine.CloudDevice;

/** A cloud play session of SWPlayer1Native, the app's player, against the play SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SWPlayer1NativeTest {
    /**
     * Each test instance gets an empty recorder.
     */
    private final PlayEvents events = new PlayEvents();
    private PlaySdkServer server;
    private Context context;
    private SWPlayer1Native player;

    @Before
    public void setUp() throws Exception {
        server = new PlaySdkServer("key", "secret");
        System.setProperty("play.sdk.api", server.url());
        SWPlayLoader.init("key", "secret", "store", "user-1");
        SWPlayLoader.setAppKey("key");
        SWPlayLoader.setAppSecret("secret");
        context = RuntimeEnvironment.getApplication();
        player = new SWPlayer1Native();
        // All three listeners are registered before any start, so no early callback is missed.
        player.setPlayListener(events);
        player.setPlayPropertyChangedListener(events);
        player.setPlayTimeListener(events);
    }

    @After
    public void tearDown() {
        // Stops the player even when the test already did, so no session outlives the test.
        player.stopPlay();
        server.stop();
    }

    /** Starts by pad as SWGamePlayer does, and waits for the engine's session. */
    private CloudDevice startPad(String padCode, long playTime) {
        // Engine starts from earlier tests may already be counted, so the wait compares with this
        // baseline.
        int started = CloudDevice.startCount();
        // A render view is set before the start.
        player.setPlayRender(new SWPlayerView(context));
        assertTrue(player.startPlayPad(context, padCode, "com.game", playTime, "channel-1"));
        assertTrue(events.lines.toString(), waitUntil(() -> CloudDevice.startCount() > started, 5000));
        // The device started by this call, since the count has just grown past the baseline.
        return CloudDevice.latest();
    }

    /**
     * Waits for at least count requests to the path but returns whatever is there even after a
     * timeout, so a missing request shows up as a failed index or assertion in the caller.
     */
    private List<JSONObject> requests(String path, int count) {
        waitUntil(() -> server.requests(path).size() >= count, 5000);
        return server.requests(path);
    }

    @Test
    public void padSessionStartsTheEngineRenewsEachMinuteAndDisconnectsOnStop() throws Exception {
        CloudDevice device = startPad("pad-7", 120);
        JSONObject body = requests("connectDevice", 1).get(0).getJSONObject("body");
        assertEquals("pad-7", body.getString("padCode"));
        assertEquals("com.game", body.getString("appPkg"));
        assertEquals("channel-1", body.getString("channelId"));
        assertTrue(device.isRunning());
        assertTrue(events.has("onRequestDeviceSuccess pad-7 session-1"));
        assertTrue(events.has("onPlayUICreated"));
        // A normal session starts at the middle level.
        assertEquals(SWPlayer1Native.PLAY_LEVEL_MIDDLE, player.getCurrentPlayLevel());

        // Advancing 61 simulated seconds passes one minute, so one keepalive is due, and it
        // carries the session's play id.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertEquals("play-1", requests("keepalive", 1).get(0).getJSONObject("body").getString("playId"));

        player.stopPlay();
        // The disconnect carries both the play id and the session id.
        JSONObject disconnect = requests("disconnect", 1).get(0).getJSONObject("body");
        assertEquals("play-1", disconnect.getString("playId"));
        assertEquals("session-1", disconnect.getString("sessionId"));
        assertTrue(waitUntil(() -> server.sessions().isEmpty(), 5000));
        // Stopping also stops the engine.
        assertFalse(device.isRunning());
    }

    @Test
    public void playTimeRunsOutAfterTheServersTryPlayTime() {
        // With play time 3, the timeout has not fired 2 simulated seconds in but has fired by 4.
        startPad("pad-8", 3);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(events.has("onPlayTimeOut"));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(events.has("onPlayTimeOut"));
    }

    @Test
    public void vipSessionStartsAtTheHighLevel() {
        // The server marks the session VIP, so the player reports VIP play and starts at the high
        // level.
        server.setVipPlay(true);
        startPad("pad-9", 120);
        assertTrue(player.isVipPlay());
        assertEquals(SWPlayer1Native.PLAY_LEVEL_HIGH, player.getCurrentPlayLevel());
    }

    @Test
    public void failedStartHandsBackTheQueue() throws Exception {
        QueueSocketServer queue = new QueueSocketServer();
        // The server offers a queue and no free device, and the player allows queueing, so
        // startPlay by game id fails with error code 1001 and keeps the queue's id and URL.
        server.setQueue(queue);
        server.setFreeDevices(0);
        player.setEnableQueue(true);
        assertTrue(player.startPlay(context, "game-1"));
        assertTrue(waitUntil(() -> events.has("onPlayError -1 -1 1001"), 5000));
        assertTrue(player.hasQueueInfo());
        assertEquals("game-1", player.getPlayQueueInfo().getQueueId());
        assertEquals(queue.url(), player.getPlayQueueInfo().getQueueUrl());
        // This queue server belongs to this test only, so the test stops it itself.
        queue.stop();
    }

    @Test
    public void badSignatureIsRefused() {
        // A wrong secret makes the signature fail: the server answers 401 and opens no session.
        SWPlayLoader.setAppSecret("not-the-secret");
        player.startPlayPad(context, "pad-10", "com.game", 120, "channel-1");
        assertTrue(waitUntil(() -> events.has("onPlayError -1 -1 401"), 5000));
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void controlsReachTheEngine() {
        CloudDevice device = startPad("pad-11", 120);
        // A known level is accepted and 9 is refused, leaving the level at low.
        assertTrue(player.changePlayLevel(SWPlayer1Native.PLAY_LEVEL_LOW));
        assertFalse(player.changePlayLevel(9));
        assertEquals(SWPlayer1Native.PLAY_LEVEL_LOW, player.getCurrentPlayLevel());
        player.sendBackKeyEvent();
        player.sendHomeKeyEvent();
        player.sendMessage("topic", "hello");
        // Property changes and the remote message come back from the engine as recorded events.
        assertTrue(events.lines.toString(), waitUntil(() -> events.has("onBitrateChanged 2000") && events.has("onFpsChanged 30")
                && events.has("onResolutionLevelChanged") && events.has("onRemoteMessage hello"), 5000));
        // Each key press shows up in the engine's input as a pair of lines, followed by the
        // message with its topic.
        assertTrue(device.input().toString(), device.input().containsAll(List.of("key 1 158", "key 0 158", "key 1 172", "key 0 172", "message topic hello")));
    }

    @Test
    public void statisticsReachTheEventReport() throws Exception {
        // Statistics must be enabled before the start for its reports to be sent.
        player.setEnableStatistic(true);
        startPad("pad-12", 120);
        player.stopPlay();
        // Start and stop together produce at least four report requests.
        assertTrue(waitUntil(() -> server.requests("report").size() >= 4, 5000));
        StringBuilder codes = new StringBuilder();
        JSONObject closeReport = null;
        JSONObject playLog = null;
        for (JSONObject request : server.requests("report")) {
            // Each report's first event is examined; -1 stands in for a missing event code.
            JSONObject event = request.getJSONObject("body").getJSONArray("events").getJSONObject(0);
            JSONObject data = event.getJSONObject("data");
            codes.append(data.optInt("eventCode", -1)).append(' ');
            // The event with the error report code is the close report, which carries the session
            // and control codes.
            if (data.optInt("eventCode") == PlayStatReporter.reportCodeError) {
                closeReport = data;
            }
            // The event of type "play" is the play log with the session's statistics.
            if ("play".equals(event.getString("type"))) {
                playLog = data;
            }
        }
        // Each code is followed by a space in the joined text, so "1003 " cannot match a longer
        // code such as 10030.
        assertTrue(codes.toString(), codes.toString().contains("1003 ") && codes.toString().contains("1013 "));
        assertEquals("session-1", closeReport.getString("sessionId"));
        assertEquals("control-1", closeReport.getString("controlCode"));
        // The play log reports a duration of -1.
        assertEquals(-1, playLog.getInt("playDuration"));
        assertEquals("pad-12", playLog.getJSONObject("statistic").getString("padCode"));
    }
}
