/*
 * Drives the live-streaming plugin from the Dart side through a DartDriver under Robolectric.
 * Calls go either to the plugin channel or to the channel of player view 1, and the tests check
 * replies, channel events and log lines. setUp gives each test a fresh driver and a cleared log.
 * Player tests must create the view and listen on its event channel before calling startPlay,
 * which startView does; the event assertions then read what arrived on that channel.
 */
package com.dalvevex.lvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.security.example.DartDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Live push and play as GeneratedPluginRegistrant attaches LvbPlugin to MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class LvbPluginTest {
    private static final String CHANNEL = "dalvevex_lvb";
    private static final String VIEW = "dalvevex/lvb_player_view_1";
    private static final String VIEW_EVENTS = "dalvevex/lvb_player_view_event_1";
    private DartDriver dart;

    @Before
    public void setUp() {
        // Cleared first, so that logged() only matches lines written during this test.
        ShadowLog.clear();
        dart = new DartDriver(System.out);
    }

    /**
     * Matches the whole message exactly, not a substring, so the expected text such as "setMute
     * true" must be complete.
     */
    private boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    private void startView() {
        // Creates platform view id 1 of this type, which is why VIEW and VIEW_EVENTS end in _1.
        // The listener is attached right after, so the player's events are recorded.
        dart.createView("dalvevex/lvb_player_view", 1, null);
        dart.listen(VIEW_EVENTS, null);
    }

    /**
     * Keeps only the payloads of what arrived on the view event channel, in arrival order.
     */
    private List<Object> viewEvents() {
        List<Object> events = new ArrayList<>();
        dart.receivedOn(VIEW_EVENTS).forEach(event -> events.add(event.value));
        return events;
    }

    @Test
    public void getPlatformVersionAnswersTheAndroidRelease() {
        assertEquals("Android 15", dart.callAndWait(CHANNEL, "getPlatformVersion", null, 5000).value);
    }

    @Test
    public void initConfigAsksForTheLicenceWhichIsRefused() {
        // Without licenseUrl the call answers with the licenceError code. With a URL the call only
        // has to complete, and the refusal appears as a log line that names that URL.
        assertEquals("licenceError", dart.callAndWait(CHANNEL, "initConfig", Map.of("key", "k"), 5000).errorCode);
        assertTrue(dart.call(CHANNEL, "initConfig", Map.of("licenseUrl", "https://licence.test/l", "key", "k", "consoleEnable", true)).done);
        assertTrue(logged("TXLiveBase", "licence refused by https://licence.test/l"));
    }

    @Test
    public void startRecordIsRefusedBehindTheLicenceAndControlsReachThePusher() {
        // An empty pushUrl is rejected with a toast rather than a reply, so only the toast text is
        // checked.
        dart.call(CHANNEL, "startRecord", Map.of("pushUrl", ""));
        assertEquals("pushUrl不能为空", ShadowToast.getTextOfLatestToast());
        // With a URL, startRecord answers -5 and also sends the same code as an eventId on the
        // plugin channel, and that must be the only event received.
        assertEquals(-5, dart.callAndWait(CHANNEL, "startRecord", Map.of("pushUrl", "rtmp://push.test/live", "resolution", 1), 5000).value);
        assertEquals(List.of(Map.of("eventId", -5)), dart.receivedOn(CHANNEL).stream().map(event -> event.value).toList());
        // Every control gets the same mute argument, and the setMute true log line expected below
        // reflects it.
        for (String method : new String[] {"pauseRecord", "resumeRecord", "pushMuted", "endRecord"}) {
            assertTrue(method, dart.call(CHANNEL, method, Map.of("mute", true)).done);
        }
        for (String message : new String[] {"pausePusher", "resumePusher", "setMute true", "stopPusher"}) {
            assertTrue(message, logged("TXLivePusher", message));
        }
    }

    @Test
    public void startPlaySendsPlayAndResolutionEvents() {
        startView();
        // Three startPlay cases: without type the call fails with onPlayError, a URL without a
        // scheme answers -1, and an rtmp URL with type 0 answers 0.
        assertEquals("onPlayError", dart.callAndWait(VIEW, "startPlay", Map.of("url", "rtmp://play.test/live"), 5000).errorCode);
        assertEquals(-1, dart.callAndWait(VIEW, "startPlay", Map.of("url", "play.test/live", "type", 0), 5000).value);
        assertEquals(0, dart.callAndWait(VIEW, "startPlay", Map.of("url", "rtmp://play.test/live", "type", 0), 5000).value);
        // Events arrive asynchronously, so the test waits for exactly three: 2001, then 2009
        // carrying 1280 and 720 as EVT_PARAM1 and EVT_PARAM2, then 2004.
        assertTrue(dart.waitUntil(() -> viewEvents().size() == 3, 5000));
        assertEquals(List.of(Map.of("eventId", 2001),
                Map.of("eventId", 2009, "param", Map.of("EVT_PARAM1", 1280, "EVT_PARAM2", 720)),
                Map.of("eventId", 2004)), viewEvents());
    }

    @Test
    public void playerControlsReachThePlayer() {
        startView();
        dart.callAndWait(VIEW, "startPlay", Map.of("url", "rtmp://play.test/live", "type", 0), 5000);
        // isPlaying answers with an int, 1 or 0, while pause and resume answer true.
        assertEquals(1, dart.callAndWait(VIEW, "isPlaying", null, 5000).value);
        assertEquals(true, dart.callAndWait(VIEW, "pause", null, 5000).value);
        assertEquals(0, dart.callAndWait(VIEW, "isPlaying", null, 5000).value);
        assertEquals(true, dart.callAndWait(VIEW, "resume", null, 5000).value);
        assertEquals(true, dart.callAndWait(VIEW, "setMute", Map.of("mute", true), 5000).value);
        assertTrue(dart.callAndWait(VIEW, "setRenderMode", Map.of("mode", 0), 5000).done);
        assertTrue(logged("TXLivePlayer", "setMute true"));
        assertTrue(logged("TXLivePlayer", "setRenderMode 0"));
        // stopPlay is sent without waiting, and the next callAndWait then sees isPlaying back at
        // 0.
        assertTrue(dart.call(VIEW, "stopPlay", null).done);
        assertEquals(0, dart.callAndWait(VIEW, "isPlaying", null, 5000).value);
    }

    @Test
    public void disposeStopsPlayBeforeItsEvents() {
        startView();
        // Sent with call rather than callAndWait, yet its value is already 0 when the call
        // returns.
        assertEquals(0, dart.call(VIEW, "startPlay", Map.of("url", "rtmp://play.test/live", "type", 0)).value);
        assertTrue(dart.call(VIEW, "dispose", null).done);
        // Waiting 200 ms gives any events queued by startPlay time to arrive; none may arrive,
        // because dispose stops play first.
        dart.waitFor(200);
        assertTrue(viewEvents().isEmpty());
        // After dispose the view channel has no handler, so later calls come back as not
        // implemented.
        assertTrue(dart.callAndWait(VIEW, "resume", null, 5000).notImplemented);
    }
}
