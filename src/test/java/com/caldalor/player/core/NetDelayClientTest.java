package com.caldalor.player.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import playengine.DelayEchoServer;

/** NetDelayClient against the loopback delay echo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetDelayClientTest {

    @Test
    public void reportsTheEchoedDelayPlusItsOwn() throws Exception {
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
            while (delays.isEmpty() && System.currentTimeMillis() < end) {
                client.enqueue(40);
                Thread.sleep(50);
            }
            client.stop();
        }
        // The echoed 40 ms up delay, a loopback down delay of 0 or more, and the fixed 60 ms.
        assertTrue(delays.toString(), !delays.isEmpty() && delays.get(0) >= 100);
    }
}
