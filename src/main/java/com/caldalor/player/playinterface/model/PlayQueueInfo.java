package com.caldalor.player.playinterface.model;

/**
 * Where to queue for a device: the queue id and the queue socket's address, from a start reply
 * that found no free device.
 */
public class PlayQueueInfo {
    private final String queueId;
    private final String queueUrl;

    public PlayQueueInfo(String queueId, String queueUrl) {
        this.queueId = queueId;
        this.queueUrl = queueUrl;
    }

    public String getQueueId() {
        return queueId;
    }

    public String getQueueUrl() {
        return queueUrl;
    }
}
