package com.caldalor.player.queue.data;

/**
 * A queue update: state 0 still waiting (with wait info), 1 the turn has come (with success info).
 */
public class UpdateQueueInfo {
    private final int queueState;
    private final QueueWaitInfo queueWaitInfo;
    private final QueueSuccessInfo queueSuccessInfo;

    public UpdateQueueInfo(int queueState, QueueWaitInfo queueWaitInfo, QueueSuccessInfo queueSuccessInfo) {
        this.queueState = queueState;
        this.queueWaitInfo = queueWaitInfo;
        this.queueSuccessInfo = queueSuccessInfo;
    }

    public int getQueueState() {
        return queueState;
    }

    public QueueWaitInfo getQueueWaitInfo() {
        return queueWaitInfo;
    }

    public QueueSuccessInfo getQueueSuccessInfo() {
        return queueSuccessInfo;
    }
}
