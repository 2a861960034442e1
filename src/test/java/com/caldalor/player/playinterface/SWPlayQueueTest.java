/*
 * Tests SWPlayQueue against a local QueueSocketServer web socket server. Listener callbacks are
 * written into heard as short strings such as "connected game-1 1" (app id and queue length), and
 * waitUntil polls them while running the main looper. The tests connect to a queue, wait in it,
 * reach success, leave it with stopQueue, query the queue length on a separate socket, and fail to
 * connect with an unusable address or with no queue info. tearDown stops the queue taken from
 * SWPlayQueue.get before stopping the server.
 */
package com.caldalor.player.playinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.caldalor.player.playinterface.model.PlayQueueInfo;
import com.caldalor.player.playinterface.model.QueueAppInfo;
import com.caldalor.server.QueueSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The play queue over the queue web socket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SWPlayQueueTest {
    /**
     * Callback lines; only the thread that polls through waitUntil reads them.
     */
    private final List<String> heard = new ArrayList<>();
    private QueueSocketServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new QueueSocketServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the queue before the server so the client's socket ends first.
        SWPlayQueue.get(context).stopQueue();
        server.stop();
    }

    /**
     * Polls the condition until it holds or timeoutMs passes. Each round runs main-looper tasks
     * due within 10 ms of simulated time, then sleeps 10 ms of real time so socket and server
     * threads can progress. Returns false at once if interrupted. Other test classes import this
     * method.
     */
    static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when the test idles it, so without this
            // step the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Checks once more after the loop, so a condition that turns true at the deadline still
        // counts.
        return condition.getAsBoolean();
    }

    /**
     * Turns connect results into "connected <appId> <length>" or "connect error <message>".
     */
    private IPlayCallback.IPlayQueueConnectListener connectListener() {
        return new IPlayCallback.IPlayQueueConnectListener() {
            @Override
            public void onQueueConnectSuccess(QueueAppInfo appInfo, long queueLength) {
                heard.add("connected " + appInfo.getAppId() + " " + queueLength);
            }

            @Override
            public void onQueueConnectError(QueueAppInfo appInfo, String errorMessage) {
                heard.add("connect error " + errorMessage);
            }
        };
    }

    @Test
    public void queueConnectsWaitsSucceedsAndStops() {
        SWPlayQueue queue = SWPlayQueue.get(context);
        queue.connectQueue(new QueueAppInfo("game-1"), new PlayQueueInfo("game-1", server.url()), connectListener());
        // The first client in an empty queue sees length 1.
        assertTrue(waitUntil(() -> heard.contains("connected game-1 1"), 5000));
        assertTrue(queue.isQueueing("game-1"));

        queue.startQueue(new IPlayCallback.IPlayQueueListener() {
            @Override
            public void onQueueWait(QueueAppInfo appInfo, long queuePos) {
                heard.add("wait " + queuePos);
            }

            @Override
            public void onQueueSuccess(QueueAppInfo appInfo, String queuePlayId, long playUICreateWaitTime) {
                heard.add("success " + appInfo.getAppId() + " " + queuePlayId);
            }

            @Override
            public void onQueueError(QueueAppInfo appInfo, String errorMessage) {
                heard.add("error " + errorMessage);
            }
        });
        // The client is told position 1, and the server counts one waiting client for game-1.
        assertTrue(waitUntil(() -> heard.contains("wait 1") && server.waiting("game-1") == 1, 5000));
        // The server lets the waiting client through, which brings success with play id
        // "queue-play-1".
        assertTrue(server.advance());
        assertTrue(waitUntil(() -> heard.contains("success game-1 queue-play-1"), 5000));
        // The server must have issued the play id the client reported.
        assertTrue(server.takePlayId("queue-play-1"));
        // the success ends the queue: the socket is closed and nothing more is heard
        assertFalse(queue.isQueueing());
        assertTrue(waitUntil(() -> server.getConnections().isEmpty(), 5000));
        assertFalse(heard.toString(), heard.stream().anyMatch(line -> line.contains("error")));
    }

    @Test
    public void stopQueueLeavesTheQueue() {
        SWPlayQueue queue = SWPlayQueue.get(context);
        queue.connectQueue(new QueueAppInfo("game-2"), new PlayQueueInfo("game-2", server.url()), connectListener());
        assertTrue(waitUntil(() -> heard.contains("connected game-2 1"), 5000));
        // A null listener still puts the client in the server's queue.
        queue.startQueue(null);
        assertTrue(waitUntil(() -> server.waiting("game-2") == 1, 5000));
        queue.stopQueue();
        assertTrue(waitUntil(() -> server.waiting("game-2") == 0, 5000));
        // The last message the server received must be the exit request.
        assertTrue(server.received.get(server.received.size() - 1).contains("exitQueue"));
        assertFalse(queue.isQueueing("game-2"));
    }

    @Test
    public void queueLengthQueryCountsTheWaitingAndEndsItsSocket() {
        SWPlayQueue queue = SWPlayQueue.get(context);
        queue.connectQueue(new QueueAppInfo("game-3"), new PlayQueueInfo("game-3", server.url()), connectListener());
        assertTrue(waitUntil(() -> heard.contains("connected game-3 1"), 5000));
        queue.startQueue(null);
        assertTrue(waitUntil(() -> server.waiting("game-3") == 1, 5000));

        // Cleared so only the query's callback is counted below.
        heard.clear();
        queue.queryQueueLength(new QueueAppInfo("game-3"), new PlayQueueInfo("game-3", server.url()), connectListener());
        // one waits ahead, so the query reports a queue of two; its socket then closes
        assertTrue(waitUntil(() -> heard.contains("connected game-3 2"), 5000));
        // The query's socket closes; only the queued client's connection remains.
        assertTrue(waitUntil(() -> server.getConnections().size() == 1, 5000));
        // The query reports exactly once.
        assertEquals(1, heard.size());
    }

    @Test
    public void aQueueAddressThatCannotBeUsedLeavesTheQueueFreeToConnect() {
        SWPlayQueue queue = SWPlayQueue.get(context);
        // An ftp address cannot be used, so connect fails with "connect queue error" and leaves
        // the queue not queueing; the second connect with the server's URL then succeeds.
        queue.connectQueue(new QueueAppInfo("game-5"), new PlayQueueInfo("game-5", "ftp://127.0.0.1/queue"), connectListener());
        assertTrue(waitUntil(() -> heard.contains("connect error connect queue error"), 5000));
        assertFalse(queue.isQueueing());
        queue.connectQueue(new QueueAppInfo("game-5"), new PlayQueueInfo("game-5", server.url()), connectListener());
        assertTrue(heard.toString(), waitUntil(() -> heard.contains("connected game-5 1"), 5000));
    }

    @Test
    public void connectWithoutQueueInfoFails() {
        SWPlayQueue.get(context).connectQueue(new QueueAppInfo("game-4"), null, connectListener());
        // Null queue info fails with its own reason appended to the connect error.
        assertTrue(waitUntil(() -> heard.contains("connect error connect queue error: queue info is null"), 5000));
    }
}
