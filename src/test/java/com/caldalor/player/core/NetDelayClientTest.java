/*
 * Runs NetDelayClient against local sockets. A delay echo server checks the reported delay, a port
 * with no listener checks the shutdown of a client that never connects, and a bare server socket
 * answers the handshake with the wrong type.
 */
package com.caldalor.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import playengine.DelayEchoServer;

/** NetDelayClient against the loopback delay echo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetDelayClientTest {

    @Test
    public void reportsTheEchoedDelayPlusItsOwn() throws Exception {
        // Copy-on-write, since the listener may add from another thread while the test thread
        // reads.
        List<Integer> delays = new CopyOnWriteArrayList<>();
        try (DelayEchoServer server = new DelayEchoServer(0)) {
            NetDelayClient client = new NetDelayClient("127.0.0.1", server.getPort());
            client.setSessionId("s1");
            client.setListener(new BasePlayer.PlayerListener() {
                @Override public void onData(int trackType, byte[] data, int offset) { }
                @Override public void onResult(boolean success, Exception e) { }
                @Override public void onVideoSize(int w, int h) { }
                @Override public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) { }
                @Override public void onUpdateFrameDelay(int delay) { delays.add(delay); }
                @Override public void onPrepared() { }
            });
            client.start();
            long end = System.currentTimeMillis() + 5000;
            // Keeps enqueuing 40 every 50 ms until the first report arrives or 5 s pass.
            while (delays.isEmpty() && System.currentTimeMillis() < end) {
                client.enqueue(40);
                Thread.sleep(50);
            }
            client.stop();
        }
        // The echoed 40 ms up delay, a loopback down delay of 0 or more, and the fixed 60 ms.
        assertTrue(delays.toString(), !delays.isEmpty() && delays.get(0) >= 100);
    }

    @Test
    public void stopEndsTheThreadsOfAClientThatNeverConnected() throws Exception {
        int port;
        // Binds and then closes a loopback server socket, which yields a port on which nothing
        // listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        NetDelayClient client = new NetDelayClient("127.0.0.1", port);
        client.setSessionId("s1");
        // The monitor, and the workers it starts, belong to the group of the thread that starts it.
        ThreadGroup group = new ThreadGroup("NetDelayClientTest");
        Thread starter = new Thread(group, client::start);
        starter.start();
        // Joining the starter lets start return before stop is called.
        starter.join();
        client.stop();
        long end = System.currentTimeMillis() + 5000;
        // The threads may end some time after stop, so the group is polled for up to 5 s before
        // the count is checked.
        while (group.activeCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, group.activeCount());
    }

    @Test
    public void aRefusedHandshakeClosesItsConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            NetDelayClient client = new NetDelayClient("127.0.0.1", server.getLocalPort());
            client.setSessionId("s1");
            client.start();
            // Bounds accept at 5 s, so a client that never connects fails the test instead of
            // hanging it.
            server.setSoTimeout(5000);
            try (Socket accepted = server.accept()) {
                // Type 2 is not the type 3 answer the handshake waits for.
                accepted.getOutputStream().write(2);
                // A read that waits over 5 s throws, so a client that never closes its side also
                // fails the test.
                accepted.setSoTimeout(5000);
                InputStream in = accepted.getInputStream();
                // The handshake, then the end of the stream once the client closes its side.
                while (in.read(new byte[1024]) >= 0) {
                }
            } finally {
                // Stops the client whether or not the exchange went as expected.
                client.stop();
            }
        }
    }
}
