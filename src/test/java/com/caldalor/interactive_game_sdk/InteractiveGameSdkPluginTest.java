/*
 * Drives the game client plugin through DartDriver, calling methods on the client channel and
 * reading what it pushes on the event channel, with local game API, room socket and play SDK
 * servers behind it. setUp starts the servers and points the game.api and play.sdk.api system
 * properties at them. It also opens room-1, adds game 7 with 600 and 2 pads, and listens on the
 * event channel before any call so that no early event is lost. tearDown destroys the client
 * before it stops the servers. Each player view adds its own method and event channel, numbered by
 * view id.
 */
package com.caldalor.interactive_game_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.caldalor.server.GameApiServer;
import com.caldalor.server.PlaySdkServer;
import com.caldalor.server.RoomSocketServer;
import com.security.example.DartDriver;

import game.sdk.core.internal.util.AppLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import playengine.CloudDevice;

/** The game client plugin as GeneratedPluginRegistrant attaches it, against the game API, room and play SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveGameSdkPluginTest {
    private static final String CLIENT = "com.caldalor.interactive/game_client";
    private static final String EVENTS = "com.caldalor.interactive/game_client_event";
    private static final String VIEW = "com.caldalor.interactive/game_player_view";
    private RoomSocketServer room;
    private GameApiServer api;
    private PlaySdkServer sdk;
    private DartDriver dart;

    @Before
    public void setUp() throws Exception {
        room = new RoomSocketServer();
        api = new GameApiServer("key", "secret", room);
        sdk = new PlaySdkServer("key", "secret");
        System.setProperty("game.api", api.url());
        System.setProperty("play.sdk.api", sdk.url());
        api.openChannel("room-1");
        api.addGame(7, "Tanks", "com.game.tanks", 600, 2);
        dart = new DartDriver(System.out);
        dart.listen(EVENTS, null);
    }

    @After
    public void tearDown() throws Exception {
        dart.callAndWait(CLIENT, "destroy", null, 5000);
        room.stop();
        api.stop();
        sdk.stop();
    }

    /**
     * Waits up to 5 s for the reply and returns only its value. The tests read null as accepted
     * and a map with a code as a refusal given at once.
     */
    private Object call(String method, Object arguments) {
        return dart.callAndWait(CLIENT, method, arguments, 5000).value;
    }

    /** The args of the first event named methodName on channel, waiting for it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> event(String channel, String methodName) {
        Map<String, Object>[] found = new Map[1];
        dart.waitUntil(() -> {
            // Scans every event received on the channel so far, from the oldest. Repeated calls
            // for one method name therefore return the first such event, not the newest. If the
            // wait ends with no match, found[0] stays null.
            for (DartDriver.Event event : dart.receivedOn(channel)) {
                Map<String, Object> value = (Map<String, Object>) event.value;
                if (value != null && methodName.equals(value.get("methodName"))) {
                    found[0] = (Map<String, Object>) value.get("args");
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    private void join(String uid) {
        assertNull(call("init", Map.of("appId", "app-1")));
        assertNull(call("joinChannel", Map.of("channelId", "room-1", "uid", uid)));
        // joinChannel replies null at once. Whether the join worked is known only from the event
        // that follows.
        assertEquals("room-1", event(EVENTS, "onJoinChannelSuccess").get("channel"));
    }

    private static WebSocket otherUser(RoomSocketServer room, String userId) {
        // Joins room-1 as another user by connecting straight to the room server rather than
        // through the plugin. The listener ignores every message.
        return new OkHttpClient().newWebSocket(new Request.Builder().url(room.url("room-1", userId)).build(), new WebSocketListener() { });
    }

    @Test
    public void joinChannelNeedsInitAndAnOpenChannel() {
        // Before init, joinChannel is refused at once with code 102 instead of through an event.
        assertEquals("102", ((Map<?, ?>) call("joinChannel", Map.of("channelId", "room-1", "uid", "u1"))).get("code"));
        assertNull(call("init", Map.of("appId", "app-1")));
        // Channel closed was never opened on the API server. The call still replies null, and the
        // failure arrives as onJoinChannelFailed with 404 and no channel.
        assertNull(call("joinChannel", Map.of("channelId", "closed", "uid", "u1")));
        Map<String, Object> failed = event(EVENTS, "onJoinChannelFailed");
        assertEquals(404, failed.get("errorCode"));
        assertNull(failed.get("channel"));
        join("u1");
        assertEquals(List.of("u1"), event(EVENTS, "onUserListUpdate").get("userList"));
    }

    @Test
    public void roomPushesReachDartAndAVersionGapAsksForASync() {
        join("u1");
        WebSocket second = otherUser(room, "u2");
        assertEquals("u2", event(EVENTS, "onUserJoin").get("userId"));
        second.cancel();
        // u3 joins only after the room has dropped u2, so the list the plugin ends with is u1 and
        // u3.
        dart.waitUntil(() -> !room.users("room-1").contains("u2"), 5000);
        WebSocket third = otherUser(room, "u3");
        // room.received records each message a user sent as room, user id and JSON. Here the test
        // expects u1's client to ask for a user-list sync.
        dart.waitUntil(() -> room.received.contains("room-1 u1 {\"cmd\":\"userListSync\",\"tag\":\"sync\"}"), 5000);
        // Waits until two onUserListUpdate events have arrived. The assertion message then lists
        // every logged line if none carries u1 and u3.
        dart.waitUntil(() -> dart.receivedOn(EVENTS).stream().filter(e -> e.value.toString().contains("onUserListUpdate")).count() == 2, 5000);
        assertTrue(dart.lines.toString(), dart.lines.contains("event " + EVENTS + " {\"args\":{\"userList\":[\"u1\",\"u3\"]},\"methodName\":\"onUserListUpdate\"}"));
        third.close(1000, "bye");
    }

    @Test
    public void setPlayCloudGameSetsTheRoomsGameOrFails() {
        join("u1");
        // Game 7 with 2 pads succeeds, and the update lists positions 0 and 1, one per pad.
        assertNull(call("setPlayCloudGame", Map.of("gameId", 7, "padCount", 2)));
        assertEquals(7, event(EVENTS, "onSetPlayCloudGameSuccess").get("gameId"));
        assertEquals(List.of(0, 1), event(EVENTS, "onPlayUpdate").get("positionList"));
        assertNull(call("setPlayCloudGame", Map.of("gameId", 99, "padCount", 1)));
        assertEquals(404, event(EVENTS, "onSetPlayCloudGameFailed").get("errorCode"));
    }

    @Test
    public void leaveChannelDestroyAndDebugMode() {
        join("u1");
        assertNull(call("debugMode", Map.of("debugMode", true)));
        // debugMode maps true to log level 1 and false to 8.
        assertEquals(1, AppLog.level);
        assertNull(call("debugMode", Map.of("debugMode", false)));
        assertEquals(8, AppLog.level);
        assertNull(call("leaveChannel", null));
        // Leaving is checked on the room server's side: u1 must vanish from room-1.
        assertTrue(dart.waitUntil(() -> room.users("room-1").isEmpty(), 5000));
        assertNull(call("destroy", null));
        // After destroy, leaveChannel is refused at once with code 103.
        assertEquals("103", ((Map<?, ?>) call("leaveChannel", null)).get("code"));
    }

    @Test
    public void playerViewPlaysAPadOfTheRoom() {
        join("u1");
        call("setPlayCloudGame", Map.of("gameId", 7, "padCount", 2));
        event(EVENTS, "onPlayUpdate");
        // View id 1 gives the player channel game_player_1 and the event channel
        // game_player_event_1 used below.
        dart.createView(VIEW, 1, null);
        dart.listen("com.caldalor.interactive/game_player_event_1", null);
        String player = "com.caldalor.interactive/game_player_1";
        String playerEvents = "com.caldalor.interactive/game_player_event_1";
        assertNull(dart.callAndWait(player, "startPlay", Map.of("position", 0), 5000).value);
        assertTrue(event(playerEvents, "onPlayUICreated").isEmpty());
        // 600 is the value addGame gave game 7 in setUp.
        assertEquals(600, event(playerEvents, "onPlayStarted").get("totalTimeSeconds"));
        assertEquals(true, event(playerEvents, "onPlayOrientationChanged").get("portrait"));
        assertTrue(event(playerEvents, "onPlayNetWorkDelay").containsKey("delayInMS"));
        // The room must hold a pad session for position 0, and the play SDK server must have seen
        // a connectDevice request whose pad code is built from the room and the position.
        assertTrue(dart.waitUntil(() -> room.padSession("room-1", 0) != null, 5000));
        CloudDevice device = CloudDevice.latest();
        assertEquals("pad-room-1-0", sdk.requests("connectDevice").get(0).optJSONObject("body").optString("padCode"));

        assertNull(dart.callAndWait(player, "grantCtrlPadUserId", Map.of("userId", "u2"), 5000).value);
        assertTrue(dart.waitUntil(() -> dart.lines.stream().anyMatch(l -> l.contains("{\"positionList\":[0],\"userId\":\"u2\"}")), 5000));
        assertNull(dart.callAndWait(player, "revokeCtrlPadUserId", Map.of("userId", "u2"), 5000).value);
        // Counts every logged line so far, not only those after the revoke, and waits for exactly
        // two with an empty ctrlPadList.
        assertTrue(dart.waitUntil(() -> dart.lines.stream().filter(l -> l.contains("\"ctrlPadList\":[]")).count() == 2, 5000));

        assertNull(dart.callAndWait(player, "sendBackCommand", null, 5000).value);
        assertNull(dart.callAndWait(player, "sendHomeCommand", null, 5000).value);
        // Each command reaches the device as a pair of key lines. containsAll ignores order and
        // any other input.
        assertTrue(device.input().containsAll(List.of("key 1 158", "key 0 158", "key 1 172", "key 0 172")));

        dart.createView(VIEW, 2, null);
        dart.listen("com.caldalor.interactive/game_player_event_2", null);
        dart.callAndWait("com.caldalor.interactive/game_player_2", "startPlay", Map.of("position", 0), 5000);
        // A second view asking for position 0 while view 1 still plays it gets error 1002.
        assertEquals(1002, event("com.caldalor.interactive/game_player_event_2", "onPlayError").get("errorCode"));

        assertNull(dart.callAndWait(player, "stopPlay", null, 5000).value);
        assertFalse(device.isRunning());
        // Stopping must end the device at once, and every session on the play SDK server within 5
        // s.
        assertTrue(dart.waitUntil(() -> sdk.sessions().isEmpty(), 5000));
        assertNull(dart.callAndWait(player, "destroy", null, 5000).value);
    }
}
