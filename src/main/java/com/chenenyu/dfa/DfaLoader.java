/*
 * Keeps patch state in the private "dfa" SharedPreferences and patch files under the app's "dfa"
 * directory, and points the Flutter engine at a patch's libapp.so. installed_patch holds a patch
 * waiting to load, and loaded_patch holds the one in use. load runs at startup: it takes the
 * active patch and checks its directory layout, then swaps the AOT library path inside
 * FlutterLoader's application info by reflection. After that it moves the record to loaded_patch
 * and installs the CrashHandler. Lookups drop records whose path no longer exists, and
 * getActivePatch deletes a patch built for another app version.
 */
package com.chenenyu.dfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterApplicationInfo;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import com.chenenyu.dfa.model.PatchInfo;
import com.chenenyu.dfa.util.PatchUtils;

public class DfaLoader {

    /* 获取补丁解压目录 */
    public static File getPatchDir(Context context) {
        return context.getDir("dfa", Context.MODE_PRIVATE);
    }

    /**
     * 获取已安装(待load)的补丁，可能为 null
     */
    @Nullable
    static PatchInfo getInstalledPatch(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String jsonString = prefs.getString("installed_patch", null);
        // A missing or blank entry means no patch.
        if (jsonString == null || jsonString.trim().isEmpty()) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            PatchInfo patch = new PatchInfo(json);
            // If the patch directory is gone, for example after deletePatch, the stale record is
            // removed and null is returned.
            if (!new File(patch.getPath()).exists()) {
                // clean
                prefs.edit().remove("installed_patch").apply();
                return null;
            }
            return patch;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取已Load的补丁，可能为 null
     */
    @Nullable
    static PatchInfo getLoadedPatch(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String jsonString = prefs.getString("loaded_patch", null);
        if (jsonString == null || jsonString.trim().isEmpty()) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            PatchInfo patch = new PatchInfo(json);
            if (!new File(patch.getPath()).exists()) {
                // clean
                prefs.edit().remove("loaded_patch").apply();
                return null;
            }
            return patch;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前版本生效的补丁，包括已安装(待load)和已load的版本，可能为 null
     */
    @Nullable
    static PatchInfo getActivePatch(Context context) {
        // An installed patch takes precedence over a loaded one, so a newly installed patch
        // replaces the loaded one at the next load.
        PatchInfo activePatch = getInstalledPatch(context);
        if (activePatch == null) {
            activePatch = getLoadedPatch(context);
        }
        if (activePatch != null) {
            // 判断app版本
            if (activePatch.getAppVersion() != PatchUtils.getAppVersion(context)) {
                // Only the files are deleted here. The preference record stays until the next
                // lookup finds the path gone and removes it.
                deletePatch(activePatch);
                return null;
            }
        }
        return activePatch;
    }

    /* 获取dfa的shared preference */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("dfa", Context.MODE_PRIVATE);
    }

    /** 在Application中加载 */
    @Keep
    public static void load(Context context) {
        try {
            // Outside AOT mode, load leaves the engine untouched.
            if (!PatchUtils.isAotMode(context)) {
                Log.i("DfaLoader", "load: ignore Non-AOT mode");
                return;
            }
            // 获取补丁信息
            PatchInfo patchInfo = getActivePatch(context);
            if (patchInfo == null || patchInfo.getPath() == null) {
                Log.i("DfaLoader", "load: no patch");
                return;
            }
            // 验证补丁目录
            File patchDir = new File(patchInfo.getPath());
            if (!patchDir.exists()) {
                Log.e("DfaLoader", String.format("%s not exists.", patchDir.getAbsolutePath()));
                return;
            }
            File libDir = new File(patchDir, "lib");
            if (!libDir.exists()) {
                Log.i("DfaLoader", libDir.getAbsolutePath() + " not exists.");
                return;
            }

            String abi = PatchUtils.getAbi(context);
            // For an ABI such as arm64-v8a, this resolves to <patch>/lib/arm64-v8a, and the
            // library must then be libapp.so inside it.
            File cpuDir = new File(patchDir, "lib/" + abi);
            if (!cpuDir.exists()) {
                Log.e("DfaLoader", cpuDir.getAbsolutePath() + " not exists.");
                return;
            }

            File libSo = new File(cpuDir, "libapp.so");
            if (!libSo.exists()) {
                Log.e("DfaLoader", libSo.getAbsolutePath() + " not exists.");
                return;
            }

            // The private aotSharedLibraryName of the loader's application info is overwritten
            // with the patch library's absolute path. If a field is missing, an exception lands in
            // the catch below and the preferences stay unchanged.
            Field loaderField = FlutterLoader.class.getDeclaredField("flutterApplicationInfo");
            loaderField.setAccessible(true);
            FlutterLoader loader = FlutterInjector.instance().flutterLoader();
            FlutterApplicationInfo info = (FlutterApplicationInfo) loaderField.get(loader);

            Field soField = FlutterApplicationInfo.class.getDeclaredField("aotSharedLibraryName");
            soField.setAccessible(true);
            soField.set(info, libSo.getAbsolutePath());

            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // 将 installed_patch 重置为 null
            if (prefs.contains("installed_patch")) {
                editor.remove("installed_patch");
            }
            // 将 loaded_patch 设为当前补丁
            editor.putString("loaded_patch", patchInfo.toJson());
            editor.apply();
            // 用于查看崩溃次数
            CrashHandler.getInstance().install(context);
            Log.i("DfaLoader", "load: success.");
        } catch (Exception e) {
            // Every exception is logged and never rethrown, so startup continues.
            Log.e("DfaLoader", "load: failed", e);
        }
    }

    /* Delete patch */
    static boolean deletePatch(PatchInfo patchInfo) {
        // Returns false when the path no longer exists. The preferences are not touched.
        String path = patchInfo.getPath();
        File file = new File(path);
        if (file.exists()) {
            return PatchUtils.deleteRecursively(file);
        }
        return false;
    }
}
