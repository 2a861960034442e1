/*
 * Plain holder of one player's stream settings, with a getter for every field and a setter for
 * most. The only link to the engine is the static log switch, which goes straight to
 * SWPlayProperty. qualityLevel and enableAVDetail have getters only, so every instance keeps their
 * starting values.
 */
package com.caldalor.player.playinterface;

import com.caldalor.player.core.SWPlayProperty;

/**
 * Stream property a caller gives a player; the player copies each field into the engine's
 * SWPlayProperty. Defaults are the engine's.
 */
public class SWPlayerProperty {
    private int qualityLevel = SWPlayProperty.QUALITY_LEVEL_DEFAULT;
    private int encodeType = SWPlayProperty.ENCODE_TYPE_DEFAULT;
    private int resolutionLevel = SWPlayProperty.RESOLUTION_LEVEL_DEFAULT;
    private boolean enableAudio = true;
    /**
     * Bitrate and fps start at 0 and maxIdr at -1. These literals are set here, not read from
     * SWPlayProperty, and the setters take any int without a range check.
     */
    private int bitrate = 0;
    private int fps = 0;
    private int maxIdr = -1;
    /**
     * Both flags start true, and only enableShowDelay can be changed afterwards.
     */
    private boolean enableAVDetail = true;
    private boolean enableShowDelay = true;

    /**
     * Switches the engine's log, which is shared by every property.
     */
    public static void setEnableLog(boolean enabled) {
        SWPlayProperty.setEnableLog(enabled);
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getMaxIdr() {
        return maxIdr;
    }

    public void setMaxIdr(int maxIdr) {
        this.maxIdr = maxIdr;
    }

    public boolean isEnableAVDetail() {
        return enableAVDetail;
    }

    public boolean isEnableShowDelay() {
        return enableShowDelay;
    }

    public void setEnableShowDelay(boolean enableShowDelay) {
        this.enableShowDelay = enableShowDelay;
    }
}
