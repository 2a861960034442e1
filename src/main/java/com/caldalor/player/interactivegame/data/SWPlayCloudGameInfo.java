/*
 * Parses a game description from JSON. It reads id, name, package name, online time and a
 * padCodeList that maps slot positions to pad codes, which SWGamePlayer.startPlay reads by
 * position.
 */
package com.caldalor.player.interactivegame.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPlayCloudGameInfo {
    public long id;
    public String name;
    public String packageName;
    public ArrayList<Integer> positions;
    public HashMap<Integer,String> padCodePositions;
    public long onlineTime;
    public SWPlayCloudGameInfo fromJson(JSONObject json){
        try {
            // id, name, packageName and onlineTime are required. A missing one throws
            // JSONException unchecked, with the fields read before it already set.
            id = json.getLong("id");
            name = json.getString("name");
            packageName = json.getString("packageName");
            onlineTime = json.getLong("onlineTime");
            // Without padCodeList both collections keep their earlier values, which are null on a
            // fresh object, and startPlay then ignores every position.
            JSONArray jsonPad = json.optJSONArray("padCodeList");
            if(jsonPad != null){
                padCodePositions = new HashMap<>(jsonPad.length());
                positions = new ArrayList<>(jsonPad.length());
                for (int i = 0; i < jsonPad.length(); i++) {
                    JSONObject jsonPosition = jsonPad.optJSONObject(i);
                    if(jsonPosition != null){
                        try {
                            // An entry lacking position or padCode is logged and skipped, and the
                            // parse still succeeds. A repeated position keeps the last code but is
                            // listed twice: entries (1,A) and (1,B) give map {1=B} and positions
                            // [1, 1].
                            int position = jsonPosition.getInt("position");
                            String padCode = jsonPosition.getString("padCode");
                            padCodePositions.put(position,padCode);
                            positions.add(position);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            return this;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public HashMap<Integer, String> getPadCodePositions() {
        return padCodePositions;
    }

    public ArrayList<Integer> getPositions() {
        return positions;
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
