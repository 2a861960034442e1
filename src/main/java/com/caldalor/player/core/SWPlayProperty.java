/*
 * Carries per-session play options: quality, encode-type and resolution level codes, audio and
 * video switches, bitrate, frame rate, a maximum IDR value and an extra info string. Each has a
 * plain getter and setter. Setters store values as given and do not check them against the
 * constants.
 */
package com.caldalor.player.core;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SWPlayProperty {

    /**
     * Source retention keeps this marker out of the class file. It lists no allowed values, so it
     * does not restrict what setEncodeType accepts. QualityLevel and ResolutionLevel work the same
     * way.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EncodeType {
    }


    public static final int ENCODE_TYPE_DEFAULT = 0;
    public static final int ENCODE_TYPE_X264 = 1;
    public static final int ENCODE_TYPE_VPU = 2;
    static int ENCODE_TYPE_MAX;
    @Retention(RetentionPolicy.SOURCE)
    public @interface QualityLevel {}

    public static final int  QUALITY_LEVEL_DEFAULT  =   0;
    public static final int QUALITY_LEVEL_HD   =   1;
    public static final int  QUALITY_LEVEL_ORDINARY   =   2;
    public static final int  QUALITY_LEVEL_HS   =   3;
    public static final int QUALITY_LEVEL_LS  =   4;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResolutionLevel {}

    public static final int  RESOLUTION_LEVEL_DEFAULT   =   0;
    public static final int RESOLUTION_LEVEL_720_1280  =   1;
    public static final int RESOLUTION_LEVEL_480_800   =   2;
    public static final int RESOLUTION_LEVEL_366_610     =   3;
    public static final int RESOLUTION_LEVEL_288_480   =   4;
    public static final int RESOLUTION_LEVEL_1080_1920   =   5;
    static int RESOLUTION_LEVEL_MAX;

    @Keep
  private int qualityLevel        =   QUALITY_LEVEL_DEFAULT;
    @Keep
  private int encodeType          =  ENCODE_TYPE_DEFAULT;
    @Keep
  private int resolutionLevel     =   RESOLUTION_LEVEL_DEFAULT;
    /**
     * Audio and video are both on by default.
     */
    @Keep
  private boolean enableAudio         =   true;
    @Keep
  private boolean enableVideo         =   true;
    @Keep
  private int bitrate             =   0;
    @Keep
  private int fps                 =   0;

    /**
     * Null until setExInfo is called.
     */
    @Keep
  private String exInfo;

    /**
     * Defaults to -1, unlike the numeric options above, which default to 0.
     */
    @Keep
    private int maxIdr = -1;

  @Keep
  private boolean enableAVDetail  =   true;
    @Keep
  private boolean enableShowDelay =   true;

    /**
     * Static, so the switch is process-wide rather than per instance.
     */
    @Keep
    private static boolean sEnableLog;

    public static boolean isEnableLog() {
        return sEnableLog;
    }

    public static void setEnableLog(boolean enabled) {
        sEnableLog = enabled;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public String getExInfo() {
        return exInfo;
    }

    public int getFps() {
        return fps;
    }

    public int getMaxIdr() {
        return maxIdr;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public boolean isEnableAVDetail() {
        return enableAVDetail;
    }

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public boolean isEnableShowDelay() {
        return enableShowDelay;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setEnableAVDetail(boolean enableAVDetail) {
        this.enableAVDetail = enableAVDetail;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public void setEnableShowDelay(boolean enableShowDelay) {
        this.enableShowDelay = enableShowDelay;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }




    public void setEncodeType( @EncodeType int encodeType) {
        this.encodeType = encodeType;
    }

    public void setExInfo( String exInfo) {
        this.exInfo = exInfo;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setMaxIdr(int maxIdr) {
        this.maxIdr = maxIdr;
    }

    public void setQualityLevel(@QualityLevel  int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public void setResolutionLevel( @ResolutionLevel int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }
}
