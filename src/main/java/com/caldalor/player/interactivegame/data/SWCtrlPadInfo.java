/*
 * Reads JSON holding a userId and an optional list of integer positions.
 */
package com.caldalor.player.interactivegame.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWCtrlPadInfo {
    public String userId;
    public List<Integer> positionList;
    /**
     * Fills this object and returns it. A missing userId throws JSONException unchecked through
     * rethrow. A missing positionList leaves the field as it was. Entries with empty text are
     * skipped, so ["1","",3] gives [1, 3].
     */
    public SWCtrlPadInfo fromJson(JSONObject json){
        try {
            userId = json.getString("userId");
            JSONArray jsonPositions = json.optJSONArray("positionList");
            if (jsonPositions != null) {
                positionList= new ArrayList<>(jsonPositions.length());
                for (int i = 0; i < jsonPositions.length(); i++) {
                    String positionText = jsonPositions.optString(i);
                    if (!TextUtils.isEmpty(positionText)) {
                        positionList.add(jsonPositions.optInt(i));
                    }
                }
            }
            return this;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public List<Integer> getPositionList() {
        return positionList;
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the erased cast checks nothing,
        // so the JSONException itself propagates. The return type only allows writing throw
        // rethrow(e).
        throw (T) thrown;
    }
}
