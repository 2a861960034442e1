/*
 * Collects the statistics of one playback session: identity fields read from a session JSON,
 * start, end and first-frame times kept as strings, reconnect counts and error messages, and
 * numeric counters fed one sample at a time. Package-private record, add and set methods write the
 * fields, and public getters read them back unchanged, except getVideoDecAvg, which derives an
 * average. Network delay and frame delay each keep a count, last value, sum, min, max and a
 * five-bucket histogram with the same bounds. Video frames are counted by type and byte size,
 * decode times keep min, max, sum and count, and audio keeps count and bytes.
 */
package com.caldalor.player.core;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStatisticV2 {
    private String playSession;
    private String padCode;
    private String padVersionCode;
    private String padControlCode;
    private String padMediaType;

    /**
     * The start of playing time
     */
    private String startTime;
    private String endTime;
    private String firstFrameReceivedTime;
    private String firstFrameDrewTime;
    /**
     * The reconnect times from start to end.
     */
    private int playReconnectCount;
    private int playReconnectSuccessCount;
    private String playEndErrorMsg;
    private String playEndReconnectErrorMsg;
    private String playPackageName;

    /**
     * The min video delay time.
     */
    private int delayMin = 0;

    /**
     * The max video delay time.
     */
    private int delayMax = 0;

    /**
     * The sum of video delay times.
     */
    private long delaySum;

    /**
     * The video frame delay count.
     */
    private int frameDelayCount;

    /**
     * The video frame delay count up to 60.
     */
    private int frameDelayCountIn60;
    /**
     * The video frame delay count in 60-120.
     */
    private int frameDelayCountIn120;

    /**
     * The video frame delay count in 120-180.
     */
    private int frameDelayCountIn180;

    /**
     * The video frame delay count in 180-360.
     */
    private int frameDelayCountIn360;

    /**
     * The video frame delay count above 360.
     */
    private int frameDelayCountOut360;
    /**
     * Frame-delay min and max use 0 as no sample yet, like delayMin and delayMax, so the first
     * sample replaces them.
     */
    private int frameDelayMin = 0;
    private int frameDelayMax = 0;
    private long frameDelaySum;
    /**
     * Most recent samples passed to recordFrameDelay and recordDelay.
     */
    private int lastFrameDelay;
    private int lastDelay;
    /**
     * Network delay counters; the buckets split at 60, 120, 180 and 360, with each upper bound
     * inclusive.
     */
    private int delayCount;
    private int delayCountRangeIn60;
    private int delayCountRangeIn120;
    private int delayCountRangeIn180;
    private int delayCountRangeIn360;
    private int delayCountRangeOut360;
    /**
     * Counts and bytes of video frames by type, filled by recordVideoFrame.
     */
    private int videoCount;
    private int videoCountSPS;
    private int videoCountPPS;
    private int videoCountI;
    private int videoCountP;
    private int videoCountOther;
    private long videoSize;
    private String videoResolution;
    /**
     * Pipeline counts set wholesale by their setters rather than incremented here.
     */
    private int videoToDecode;
    private int videoDecoded;
    private int videoRender;
    /**
     * Starts at Integer.MAX_VALUE so the first decode time becomes the minimum; getVideoDecMin
     * returns MAX_VALUE until then.
     */
    private int videoDecMin = Integer.MAX_VALUE;
    private int videoDecMax;
    /**
     * Sum of decode times as an int, divided by videoDecCount in getVideoDecAvg.
     */
    private int videoDecSum;
    private int videoDecCount;
    private int audioCount;
    private long audioSize;

    void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    void addPlayReconnectCount() {
        // Incremented once per reconnect; successes are counted separately by
        // addPlayReconnectSuccessCount.
        this.playReconnectCount++;
    }

    boolean isEndTimeEmpty() {
        // True for both null and the empty string, so an end time that was never set counts as
        // empty.
        return TextUtils.isEmpty(endTime);
    }

    /**
     * Reads the session id and, from the first array entries only, the pad fields and the media
     * type. The type is cs unless the first rtmpServers entry has a non-empty rtmpUrl, which makes
     * it rtmp. Example: {"sessionId":"s1","rtmpServers":[{"rtmpUrl":"x"}]} gives session s1 and
     * type rtmp, while the pad fields keep their old values.
     */
    void parseSessionInfo(String info) {
        try {
            // Invalid JSON throws here, before any field is written, so all fields keep their
            // previous values.
            JSONObject object = new JSONObject(info);
            // optString yields an empty string, not null, when the key is missing.
            this.playSession = object.optString("sessionId");
            JSONArray padInfoList = object.optJSONArray("padList");
            if (padInfoList != null && padInfoList.length() > 0) {
                JSONObject padInfo = padInfoList.optJSONObject(0);
                this.padCode = padInfo.optString("padCode");
                this.padVersionCode = padInfo.optString("padVersionCode");
                this.padControlCode = padInfo.optString("controlCode");
            }

            // Set before the rtmpServers check, so a JSONException thrown there still leaves the
            // type at cs.
            this.padMediaType = "cs";
            JSONArray rtmpInfoList = object.optJSONArray("rtmpServers");
            if (rtmpInfoList != null && rtmpInfoList.length() > 0) {
                JSONObject rtmpObj = rtmpInfoList.optJSONObject(0);
                // getString, unlike optString, throws when rtmpUrl is absent; the catch below then
                // ends parsing with the type still cs.
                if (!TextUtils.isEmpty(rtmpObj.getString("rtmpUrl"))) {
                    this.padMediaType = "rtmp";
                }
            }
        } catch (JSONException e) {
            // Errors are printed and swallowed; the caller gets no return value or exception
            // telling it parsing stopped.
            e.printStackTrace();
        }
    }

    /**
     * Updates count, last, sum, min, max and one bucket for each sample. Example: samples 50, 30
     * and 400 give count 3, sum 480, min 30, max 400, last 400, two in the 60 bucket and one above
     * 360. A zero minimum reads as unset, so after a sample of 0 the next sample replaces it.
     */
    void recordDelay(int delay) {
        this.delayCount++;
        this.lastDelay = delay;
        this.delaySum += delay;
        if (this.delayMin == 0) {
            delayMin = delay;
        } else if (delayMin > delay) {
            this.delayMin = delay;
        }

        if (this.delayMax == 0) {
            this.delayMax = delay;
        } else if (this.delayMax < delay) {
            this.delayMax = delay;
        }

        // Bounds are inclusive: 60 falls in the first bucket, 61 in the second, 360 in the fourth
        // and 361 above it.
        if (delay <= 60) {
            this.delayCountRangeIn60++;
        } else if (delay <= 120) {
            this.delayCountRangeIn120++;
        } else if (delay <= 180) {
            this.delayCountRangeIn180++;
        } else if (delay <= 360) {
            this.delayCountRangeIn360++;
        } else {
            this.delayCountRangeOut360++;
        }
    }

    /**
     * Same scheme as recordDelay with its own fields; a frame delay of 200 lands in the 180-360
     * bucket and raises frameDelayMax if it is above the current value.
     */
    void recordFrameDelay(int frameDelay) {
        this.frameDelayCount++;
        this.lastFrameDelay = frameDelay;
        this.frameDelaySum += frameDelay;
        if (this.frameDelayMin == 0) {
            this.frameDelayMin = frameDelay;
        } else if (this.frameDelayMin > frameDelay) {
            this.frameDelayMin = frameDelay;
        }
        if (this.frameDelayMax == 0) {
            this.frameDelayMax = frameDelay;
        } else if (this.frameDelayMax < frameDelay) {
            this.frameDelayMax = frameDelay;
        }

        if (frameDelay <= 60) {
            this.frameDelayCountIn60++;
        } else if (frameDelay <= 120) {
            this.frameDelayCountIn120++;
        } else if (frameDelay <= 180) {
            this.frameDelayCountIn180++;
        } else if (frameDelay <= 360) {
            this.frameDelayCountIn360++;
        } else {
            this.frameDelayCountOut360++;
        }
    }

    void setPlayPackageName(String playPackageName) {
        this.playPackageName = playPackageName;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public long getAudioSize() {
        return audioSize;
    }

    public int getDelayCount() {
        return delayCount;
    }

    public int getDelayCountRangeIn120() {
        return delayCountRangeIn120;
    }

    public int getDelayCountRangeIn180() {
        return delayCountRangeIn180;
    }

    public int getDelayCountRangeIn360() {
        return delayCountRangeIn360;
    }

    public int getDelayCountRangeIn60() {
        return delayCountRangeIn60;
    }

    public int getDelayCountRangeOut360() {
        return delayCountRangeOut360;
    }

    public int getDelayMax() {
        return delayMax;
    }

    public int getDelayMin() {
        return delayMin;
    }

    public long getDelaySum() {
        return delaySum;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFirstFrameDrewTime() {
        return firstFrameDrewTime;
    }

    public String getFirstFrameReceivedTime() {
        return firstFrameReceivedTime;
    }

    public int getFrameDelayCount() {
        return frameDelayCount;
    }

    public int getFrameDelayCountIn120() {
        return frameDelayCountIn120;
    }

    public int getFrameDelayCountIn180() {
        return frameDelayCountIn180;
    }

    public int getFrameDelayCountIn360() {
        return frameDelayCountIn360;
    }

    public int getFrameDelayCountIn60() {
        return frameDelayCountIn60;
    }

    public int getFrameDelayCountOut360() {
        return frameDelayCountOut360;
    }

    public int getFrameDelayMax() {
        return frameDelayMax;
    }

    public int getFrameDelayMin() {
        return frameDelayMin;
    }

    public long getFrameDelaySum() {
        return frameDelaySum;
    }

    public int getLastDelay() {
        return lastDelay;
    }

    public int getLastFrameDelay() {
        return lastFrameDelay;
    }

    public String getPadCode() {
        return padCode;
    }

    public String getPadControlCode() {
        return padControlCode;
    }

    public String getPadMediaType() {
        return padMediaType;
    }

    public String getPadVersionCode() {
        return padVersionCode;
    }

    public String getPlayEndErrorMsg() {
        return playEndErrorMsg;
    }

    public String getPlayEndReconnectErrorMsg() {
        return playEndReconnectErrorMsg;
    }

    public String getPlayPackageName() {
        return playPackageName;
    }

    public int getPlayReconnectCount() {
        return playReconnectCount;
    }

    public int getPlayReconnectSuccessCount() {
        return playReconnectSuccessCount;
    }

    public String getPlaySession() {
        return playSession;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getVideoCountI() {
        return videoCountI;
    }

    public int getVideoCountOther() {
        return videoCountOther;
    }

    public int getVideoCountP() {
        return videoCountP;
    }

    public int getVideoCountPPS() {
        return videoCountPPS;
    }

    public int getVideoCountSPS() {
        return videoCountSPS;
    }

    /**
     * Truncates toward zero after float division: a sum of 25 over 4 decodes gives 6.25 and
     * returns 6. With no decodes it returns 0 early.
     */
    public int getVideoDecAvg() {
        if (videoDecCount == 0) {
            return 0;
        }
        return (int)((videoDecSum * 1.0f) / videoDecCount);
    }

    public int getVideoDecCount() {
        return videoDecCount;
    }

    public int getVideoDecMax() {
        return videoDecMax;
    }

    /**
     * Integer.MAX_VALUE when recordVideoDecode has never run.
     */
    public int getVideoDecMin() {
        return videoDecMin;
    }

    public int getVideoDecoded() {
        return videoDecoded;
    }

    public int getVideoRender() {
        return videoRender;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public int getVideoToDecode() {
        return videoToDecode;
    }

    void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * Every frame adds to videoCount and videoSize whatever its type; only the per-type counters
     * differ. Example: type 5 with size 900 raises videoCount, adds 900 bytes and counts as other.
     */
    void recordVideoFrame(int type, int size) {
        this.videoCount++;
        this.videoSize += size;
        // type: 0 = I, 1 = P, 2 = SPS, 3 = PPS
        switch (type) {
            case 0:
                this.videoCountI++;
                break;
            case 1:
                this.videoCountP++;
                break;
            case 3:
                this.videoCountPPS++;
                break;
            case 2:
                this.videoCountSPS++;
                break;
            default:
                this.videoCountOther++;
                break;
        }
    }

    void setFirstFrameDrewTime(String firstFrameDrewTime) {
        this.firstFrameDrewTime = firstFrameDrewTime;
    }

    void setFirstFrameReceivedTime(String firstFrameReceivedTime) {
        this.firstFrameReceivedTime = firstFrameReceivedTime;
    }

    /**
     * Min and max are checked independently, so the first sample sets both: 12 after no samples
     * gives min 12 and max 12.
     */
    void recordVideoDecode(int time) {
        if (videoDecMax < time) {
            videoDecMax = time;
        }
        if (videoDecMin > time) {
            videoDecMin = time;
        }
        videoDecSum += time;
        videoDecCount++;
    }

    /**
     * Replaces the render count with the caller's total instead of adding to it.
     */
    void setVideoRender(int count) {
        videoRender = count;
    }

    void setVideoToDecode(int count) {
        videoToDecode = count;
    }

    void addPlayReconnectSuccessCount() {
        playReconnectSuccessCount++;
    }

    void setVideoDecoded(int count) {
        videoDecoded = count;
    }

    void setPlayEndErrorMsg(String msg) {
        playEndErrorMsg = msg;
    }

    void setPlayEndReconnectErrorMsg(String msg) {
        playEndReconnectErrorMsg = msg;
    }

    /**
     * Each call adds one to the count and its size to the byte total.
     */
    void recordAudio(int size) {
        audioCount++;
        audioSize += size;
    }
}
