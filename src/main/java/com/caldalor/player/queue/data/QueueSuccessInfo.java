package com.caldalor.player.queue.data;

/**
 * The turn has come: the play id to start with and how long it is held, in milliseconds.
 */
public class QueueSuccessInfo {
    private final String queuePlayId;
    private final long timeout;

    public QueueSuccessInfo(String queuePlayId, long timeout) {
        this.queuePlayId = queuePlayId;
        this.timeout = timeout;
    }

    public String getQueuePlayId() {
        return queuePlayId;
    }

    public long getTimeout() {
        return timeout;
    }
}
