package com.caldalor.player.playinterface.model;

/**
 * One quality entry of the server's "conf" list: the stream settings of a play level.
 */
public class PlayConfig {
    private boolean enableAudio;
    private int bitrate;
    private int maxIdr;
    private int fps;
    private int resolutionLevel;
    private int playLevel;
    private int encodeType;
    private boolean isDefault = false;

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

    /**
     * Key-frame interval (the server's c_gop).
     */
    public int getMaxIdr() {
        return maxIdr;
    }

    public void setMaxIdr(int maxIdr) {
        this.maxIdr = maxIdr;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * Resolution level of the device stream (the server's c_devlevel).
     */
    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    /**
     * One of the players' PLAY_LEVEL_* values.
     */
    public int getPlayLevel() {
        return playLevel;
    }

    public void setPlayLevel(int playLevel) {
        this.playLevel = playLevel;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
