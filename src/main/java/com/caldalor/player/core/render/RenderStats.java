/*
 * Records, once each, the wall-clock time a renderer first got a packet and first drew a frame,
 * plus the time it was released. Every method is synchronized, which also serializes use of the
 * shared SimpleDateFormat, a class that is not thread-safe.
 */
package com.caldalor.player.core.render;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The times of one renderer's first received frame, first drawn frame and end, formatted as
 * "yyyy-MM-dd HH:mm:ss.SSS"; null while not reached.
 */
public final class RenderStats {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private String firstFrameReceivedTime;
    private String firstFrameDrewTime;
    private String endTime;

    /**
     * Only the first call records; later calls keep the first time.
     */
    synchronized void frameReceived() {
        if (firstFrameReceivedTime == null) {
            firstFrameReceivedTime = dateFormat.format(new Date());
        }
    }

    synchronized void frameDrew() {
        if (firstFrameDrewTime == null) {
            firstFrameDrewTime = dateFormat.format(new Date());
        }
    }

    /**
     * Unlike the first-frame times, each call overwrites the end time with the latest.
     */
    synchronized void ended() {
        endTime = dateFormat.format(new Date());
    }

    public synchronized String getFirstFrameReceivedTime() {
        return firstFrameReceivedTime;
    }

    public synchronized String getFirstFrameDrewTime() {
        return firstFrameDrewTime;
    }

    public synchronized String getEndTime() {
        return endTime;
    }
}
