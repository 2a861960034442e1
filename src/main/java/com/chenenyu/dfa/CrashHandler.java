/*
 * Counts crashes that happen while a patch is loaded, deletes that patch on the third crash, and
 * then passes the exception on to the handler it replaced. install must run first: it stores the
 * application context, remembers the calling thread's handler (or the global default), and
 * installs itself on that thread only. getInstance hands out the single instance.
 */
package com.chenenyu.dfa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chenenyu.dfa.model.PatchInfo;

/**
 * 捕获有补丁的崩溃次数
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private Context context;
    @Nullable
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        PatchInfo loadedPatch = DfaLoader.getLoadedPatch(context);
        if (loadedPatch != null) {
            SharedPreferences prefs = DfaLoader.getPreferences(context);
            // The key joins the app version and the patch version, so each patch under each app
            // version keeps its own counter.
            String key = loadedPatch.getAppVersion() + "_" + loadedPatch.getPatchVersion() + "_crash_counter";
            int crashCounter = prefs.getInt(key, 0);
            Log.w("Dfa.CrashHandler", "uncaughtException: crashCounter=" + crashCounter);
            // use commit() instead of apply() here to commit it immediately
            prefs.edit().putInt(key, ++crashCounter).commit();
            // The check uses the incremented count. A stored 2 becomes 3 on the third crash, which
            // triggers deletion. The counter is never reset here, and deletePatch removes files
            // only.
            if (crashCounter >= 3) {
                Log.w("Dfa.CrashHandler", "uncaughtException: deletePatch");
                DfaLoader.deletePatch(loadedPatch);
            }
        }
        // The previous handler still runs, so the crash goes on as it would without this class.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public void install(Context ctx) {
        if (ctx.getApplicationContext() != null) {
            this.context = ctx.getApplicationContext();
        } else {
            this.context = ctx;
        }
        // The previous handler is captured before replacement, and only the current thread
        // receives this handler.
        defaultHandler = Thread.currentThread().getUncaughtExceptionHandler();
        if (defaultHandler == null) defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(this);
    }
}
