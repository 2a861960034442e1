// Stand-in for the RTMP client of the player SDK (not served by any registry): keeps the BasePlayer contract, receives no stream, and drives the NetDelayClient it is given.
package com.caldalor.player.core;

/**
 * play() starts the delay client and a feeder thread that enqueues, every 100 ms, how many ms
 * late its own tick ran; pause() stops both.
 */
final class RtmpPlayer extends BasePlayer {
    private static final SWLog log = SWLog.getLogger("RtmpPlayer");
    private static final long FEED_INTERVAL_MS = 100;

    private final String rtmpUrl;
    private final int port;
    private NetDelayClient netDelayClient;
    private Thread feeder;

    RtmpPlayer(String rtmpUrl, int port) {
        this.rtmpUrl = rtmpUrl;
        this.port = port;
    }

    void setNetDelayClient(NetDelayClient netDelayClient) {
        this.netDelayClient = netDelayClient;
    }

    @Override
    public synchronized boolean play() {
        log.d("play " + rtmpUrl + " port " + port);
        final NetDelayClient client = netDelayClient;
        if (client != null && feeder == null) {
            client.setSessionId(getSessionId());
            client.setListener(getListener());
            client.start();
            feeder = new Thread(() -> {
                long next = System.currentTimeMillis() + FEED_INTERVAL_MS;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                        client.enqueue((int) Math.max(0, System.currentTimeMillis() - next));
                        next += FEED_INTERVAL_MS;
                    }
                } catch (InterruptedException ignored) {
                    // paused
                }
            }, "RtmpPlayer-delay");
            feeder.setDaemon(true);
            feeder.start();
        }
        if (getListener() != null) {
            getListener().onPrepared();
        }
        return true;
    }

    @Override
    public synchronized boolean pause() {
        log.d("pause");
        if (feeder != null) {
            feeder.interrupt();
            feeder = null;
        }
        if (netDelayClient != null) {
            netDelayClient.stop();
        }
        return true;
    }
}
