package com.chenenyu.dfa.model;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 补丁信息：补丁包 manifest.json 的内容，安装后加上解压目录
 */
public class PatchInfo {
    private final int appVersion;
    private final String patchVersion;
    private final List<String> files = new ArrayList<>();
    @Nullable
    private String path;

    /** Reads appVersion, patchVersion, files and, once installed, path. */
    public PatchInfo(JSONObject json) throws JSONException {
        appVersion = json.getInt("appVersion");
        patchVersion = json.getString("patchVersion");
        JSONArray array = json.optJSONArray("files");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                files.add(array.getString(i));
            }
        }
        path = json.optString("path", null);
    }

    /** The app's versionCode that the patch is made for. */
    public int getAppVersion() {
        return appVersion;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    /** The files that the patch holds, relative to its root. */
    public List<String> getFiles() {
        return files;
    }

    /** The directory that the patch is unzipped into; null before install. */
    @Nullable
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The patch as JSON text, as the constructor reads it. */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("appVersion", appVersion);
            json.put("patchVersion", patchVersion);
            json.put("files", new JSONArray(files));
            json.put("path", path);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
