package com.caldalor.player.playinterface.model;

/**
 * The app a queue is for; handed back with every queue callback.
 */
public class QueueAppInfo {
    private final String appId;

    public QueueAppInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
