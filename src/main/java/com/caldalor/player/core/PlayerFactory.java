/*
 * Builds an RtmpPlayer from a JSON description of servers, using the first entry of rtmpServers.
 * When that entry has a non-empty delayIp and a positive delayPort, it also attaches a
 * NetDelayClient. It returns null when rtmpServers is missing, when rtmpUrl is empty, or on any
 * exception.
 */
package com.caldalor.player.core;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlayerFactory {
    private static final SWLog log = SWLog.getLogger(PlayerFactory.class.getSimpleName());

    static BasePlayer create(String playUrl) {
        try {
            final JSONObject jsonObject = new JSONObject(playUrl);
            final JSONArray array = jsonObject.optJSONArray("rtmpServers");
            if (array == null) {
                log.d("rtmpServers is null");
                return null;
            }
            JSONObject server = array.getJSONObject(0);
            final String rtmpUrl = server.getString("rtmpUrl");
            if (TextUtils.isEmpty(rtmpUrl)) {
                log.d("rtmpUrl is empty");
                return null;
            }
            final String delayIp = server.optString("delayIp");
            final int delayPort = server.optInt("delayPort");
            // The port is always 1935, whatever the JSON contains.
            final RtmpPlayer rtmpPlayer = new RtmpPlayer(rtmpUrl, 1935);
            rtmpPlayer.setNetDelayClient(!TextUtils.isEmpty(delayIp) && delayPort > 0 ? new NetDelayClient(delayIp, delayPort) : null);
            return rtmpPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
