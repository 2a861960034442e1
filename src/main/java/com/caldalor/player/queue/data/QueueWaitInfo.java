package com.caldalor.player.queue.data;

/**
 * While waiting: how many users are queued ahead.
 */
public class QueueWaitInfo {
    private long queueLength;

    public QueueWaitInfo(long queueLength) {
        this.queueLength = queueLength;
    }

    public long getQueueLength() {
        return queueLength;
    }

    public void setQueueLength(long queueLength) {
        this.queueLength = queueLength;
    }
}
