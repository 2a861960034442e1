/*
 * Process-wide front for the optional queue module. The constructor probes for the socket client
 * class and, only if it is found, builds a queue client and a separate queue-length query client.
 * Without the module, each method logs a warning or returns null or false. Joining a queue goes
 * through connectQueue, which stores app and queue info before connecting, then startQueue;
 * stopQueue resets that same client, which isQueueing also reads.
 */
package com.caldalor.player.playinterface;

import android.content.Context;

import com.caldalor.player.playinterface.model.PlayQueueInfo;
import com.caldalor.player.playinterface.model.QueueAppInfo;

/**
 * 排队
 *
 */
public class SWPlayQueue {
    private static final PlayLogger log = PlayLogger.get("SWPlayQueueImpl");

    private static volatile SWPlayQueue instance = null;

    private SocketPlayQueue queueImpl = null;

    private PlayQueueQueryClient queryImpl = null;

    /**
     * If the lookup fails, both clients stay null. Exceptions other than ClassNotFoundException
     * from the client constructors propagate out of get.
     */
    private SWPlayQueue(Context context) {
        try {
            Class.forName("com.caldalor.player.queue.SocketClient");
            queueImpl = new SocketPlayQueue(context);
            queryImpl = new PlayQueueQueryClient(context);
        } catch (ClassNotFoundException e) {
            log.logWarn("not find sw_play_queue modules!");
            queueImpl = null;
        }
    }

    /**
     * Double-checked lazy singleton on the volatile field. Only the first call's Context builds
     * the clients; contexts passed in later calls are ignored.
     */
    public static SWPlayQueue get(Context context) {
        if (instance == null) {
            synchronized (SWPlayQueue.class) {
                if (instance == null) {
                    instance = new SWPlayQueue(context);
                }
            }
        }
        return instance;
    }

    public void connectQueue(QueueAppInfo appInfo, PlayQueueInfo playQueueInfo, IPlayCallback.IPlayQueueConnectListener connectListener) {
        if (queueImpl != null) {
            // App and queue info are set on the queue client ahead of connect, which itself takes
            // only the listener.
            queueImpl.setQueueAppInfo(appInfo);
            queueImpl.setPlayQueueInfo(playQueueInfo);
            queueImpl.connect(connectListener);
        } else {
            log.logWarn("connectQueue() error, not find sw_play_queue modules!");
        }
    }

    public QueueAppInfo getQueueAppInfo() {
        if (queueImpl != null) {
            return queueImpl.getQueueAppInfo();
        } else {
            log.logWarn("getAppId() error, not find sw_play_queue modules!");
            return null;
        }
    }

    /**
     * Without the module this returns false, so callers see "not queueing" rather than an error.
     */
    public boolean isQueueing() {
        if (queueImpl != null) {
            return queueImpl.isQueueActive();
        } else {
            return false;
        }
    }

    /**
     * Uses the separate query client and passes the info with each call, so a length query leaves
     * the main queue client's stored info and connection untouched.
     */
    public void queryQueueLength(QueueAppInfo appInfo, PlayQueueInfo playQueueInfo, IPlayCallback.IPlayQueueConnectListener connectListener) {
        if (queryImpl != null) {
            queryImpl.connect(appInfo, playQueueInfo, connectListener);
        } else {
            log.logWarn("queryQueueLength() error, not find sw_play_queue modules!");
        }
    }

    public void setPlayQueueConnectListener(IPlayCallback.IPlayQueueConnectListener connectListener) {
        if (queueImpl != null) {
            queueImpl.setConnectListener(connectListener);
        } else {
            log.logWarn("setPlayQueueConnectListener() error, not find sw_play_queue modules!");
        }
    }

    public void setPlayQueueListener(IPlayCallback.IPlayQueueListener listener) {
        if (queueImpl != null) {
            queueImpl.setQueueListener(listener);
        } else {
            log.logWarn("setPlayQueueConnectListener() error, not find sw_play_queue modules!");
        }
    }

    public void startQueue(IPlayCallback.IPlayQueueListener listener) {
        if (queueImpl != null) {
            queueImpl.startQueue(listener);
        } else {
            log.logWarn("startQueue() error, not find sw_play_queue modules!");
        }
    }

    public void stopQueue() {
        if (queueImpl != null) {
            queueImpl.reset();
        } else {
            log.logWarn("stopQueue() error, not find sw_play_queue modules!");
        }
    }

    /**
     * Overload that delegates to isCurrentApp with the given app id; it returns false when the
     * module is absent.
     */
    public boolean isQueueing(String appId) {
        if (queueImpl != null) {
            return queueImpl.isCurrentApp(appId);
        } else {
            return false;
        }
    }
}
