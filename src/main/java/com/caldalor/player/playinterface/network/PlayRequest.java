/*
 * Requests a play session and keeps what the server returns. The constructor picks the path,
 * connect for an app id or connectDevice when a pad code is given, and addParams sends the
 * matching fields. On status 200, parseResponse requires the play id and fills the rest in three
 * separately guarded blocks, so one bad block leaves only its own fields unset. On other statuses
 * parseErrorResponse keeps the queue id and URL when both are present. The getters hold defaults
 * until the task has finished.
 */
package com.caldalor.player.playinterface.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalor.player.core.SWPlayEngine;
import com.caldalor.player.playinterface.PlayLogger;
import com.caldalor.player.playinterface.model.PlayConfig;
import com.caldalor.player.playinterface.model.PlayQueueInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayRequest extends BaseRequest {
    private static final PlayLogger logger = PlayLogger.get("ConnectTask");

    private final String appId;
    private final String appPkg;
    private final String requestedPadCode;
    private final long onlineTime;
    private final String channelId;
    private String playId;
    private String padCode;
    private String packageName;
    private String connectInfo;
    private List<PlayConfig> playConfigs;
    private PlayQueueInfo queueInfo;
    private int[] playReportTime;
    /**
     * These defaults stay whenever the server omits a value or its block fails: trial time 600,
     * renew times 0.
     */
    private int renewKeepTime = 0, renewTipsTime = 0, tryPlayTime = 600;
    private boolean isVipPlay, isSupportQueue;
    private String queuePlayId, sessionId;

    public PlayRequest(String appId, String appPkg, boolean isSupportQueue, @Nullable String queuePlayId,
                       @Nullable String padCode, long onlineTime, @Nullable String channelId) {
        // A null or empty pad code selects connect; anything else selects connectDevice.
        super(TextUtils.isEmpty(padCode) ? "connect" : "connectDevice");
        logger.logDebug("connect mode " + this.getPath());
        this.appId = appId;
        this.appPkg = appPkg;
        this.isSupportQueue = isSupportQueue;
        this.queuePlayId = queuePlayId;
        this.requestedPadCode = padCode;
        this.onlineTime = onlineTime;
        this.channelId = channelId;
    }

    @Override
    protected void addParams(@NonNull Map<String, Object> params) {
        if (!TextUtils.isEmpty(queuePlayId)) {
            params.put("queuePlayId", queuePlayId);
        }

        // Device mode sends appId as the string 0 and leaves out isSupportQueue; app mode leaves
        // out onlineTime and channelId.
        if (!TextUtils.isEmpty(requestedPadCode)) {
            params.put("padCode", requestedPadCode);
            params.put("onlineTime", onlineTime);
            params.put("appId", "0");  // 有 padCode没有 appId
            params.put("appPkg", appPkg);
            params.put("channelId", channelId);
        } else {
            params.put("appId", appId);
            params.put("appPkg", appPkg);
            params.put("isSupportQueue", isSupportQueue); // 有appId
        }

        // Catching Throwable also stops Errors from the engine check, such as a missing class,
        // from failing the request; the flag is then left out.
        try {
            if (SWPlayEngine.hasRTMPSupport()) {
                params.put("rtmpSupport", "1");
            }
        } catch (Throwable e) {
            logger.logDebug("no rtmp support " + e.getMessage());
        }
    }

    @Override
    protected void parseResponse(@NonNull JSONObject object) throws Exception {
        JSONObject data = object.getJSONObject("data");
        // The only required field: if absent, the exception fails the whole request.
        playId = data.getString("playId");
        try {
            // Required within this block, so a body with renewTipsTime 30 but no tryPlayTime
            // leaves renewTipsTime at 0.
            tryPlayTime = data.getInt("tryPlayTime");
            isVipPlay = data.optBoolean("isVipPlay", false);
            renewTipsTime = data.optInt("renewTipsTime", 0);
            renewKeepTime = data.optInt("renewKeepTime", 0);
            JSONArray playReportTimeArray = data.optJSONArray("playReportTime");
            if (playReportTimeArray != null) {
                // A non-integer entry ends the loop, leaving the remaining slots as 0.
                playReportTime = new int[playReportTimeArray.length()];
                for (int i = 0; i < playReportTimeArray.length(); i++) {
                    playReportTime[i] = playReportTimeArray.getInt(i);
                }
            }
        } catch (Exception e) {
            // ignore
            logger.logWarn("parse tryPlayTime failed " + e.getMessage());
        }

        try {
            JSONArray confArray = data.getJSONArray("conf");
            // A config missing any required key stops the loop, so only earlier entries are kept;
            // with no conf array, playConfigs stays null.
            playConfigs = new ArrayList<>(confArray.length());
            for (int i = 0; i < confArray.length(); i++) {
                JSONObject confObj = confArray.getJSONObject(i);
                if (confObj != null) {
                    PlayConfig playConfig = new PlayConfig();
                    playConfig.setEnableAudio(confObj.getBoolean("c_audio"));
                    playConfig.setBitrate(confObj.getInt("c_bitrate"));
                    playConfig.setMaxIdr(confObj.getInt("c_gop"));
                    playConfig.setFps(confObj.getInt("c_maxfps"));
                    playConfig.setResolutionLevel(confObj.getInt("c_devlevel"));
                    playConfig.setPlayLevel(confObj.getInt("c_level"));
                    playConfig.setEncodeType(confObj.getInt("c_encodetype"));
                    if (confObj.has("isdef")) {
                        playConfig.setDefault(confObj.getBoolean("isdef"));
                    }
                    playConfigs.add(playConfig);
                }
            }
        } catch (Exception e) {
            // ignore
            logger.logWarn("parse playConfigInfo failed " + e.getMessage());
        }

        try {
            packageName = data.optString("packageName", "");
            // An empty server package name falls back to the requested package.
            if (TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appPkg)) {
                packageName = appPkg;
            }
            JSONObject connectInfo = data.getJSONObject("connectInfo");
            // resultInfo is kept as JSON text; if padCode or sessionId is missing, the fields
            // after it stay unset.
            this.connectInfo = connectInfo.getJSONObject("resultInfo").toString();
            padCode = connectInfo.getString("padCode");
            sessionId = connectInfo.getJSONObject("resultInfo").getString("sessionId");

            // A mismatched pad code is only logged; the server's value is kept.
            if (requestedPadCode != null && !requestedPadCode.equals(padCode)) {
                logger.logWarn("invalid PadCode. expect:" + requestedPadCode + " but got:" + padCode);
            }
        } catch (Exception e) {
            // ignore
            logger.logWarn("parse connect failed " + e.getMessage());
        }
    }

    @Override
    protected void parseErrorResponse(@NonNull JSONObject object) throws Exception {
        // Without a data object the thrown exception becomes the request's error instead of the
        // IOException carrying the body.
        JSONObject data = object.getJSONObject("data");
        if (data.has("queueInfo")) {
            JSONObject queueInfo = data.getJSONObject("queueInfo");
            String queueId = queueInfo.getString("queueId");
            String queueUrl = queueInfo.getString("queueUrl");
            // Kept only when id and URL are both non-empty; otherwise getQueueInfo returns null.
            if (!TextUtils.isEmpty(queueId) && !TextUtils.isEmpty(queueUrl)) {
                this.queueInfo = new PlayQueueInfo(queueId, queueUrl);
            }
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPadCode() {
        return padCode;
    }

    public String getConnectInfo() {
        return connectInfo;
    }

    public List<PlayConfig> getPlayConfigs() {
        return playConfigs;
    }

    public String getPlayId() {
        return playId;
    }

    public PlayQueueInfo getQueueInfo() {
        return queueInfo;
    }

    public int[] getPlayReportTime() {
        return playReportTime;
    }

    public int getRenewKeepTime() {
        return renewKeepTime;
    }

    public int getRenewTipsTime() {
        return renewTipsTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTryPlayTime() {
        return tryPlayTime;
    }

    public boolean isVipPlay() {
        return isVipPlay;
    }
}
