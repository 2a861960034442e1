/*
 * Holds process-wide SDK setup: init stores the application context, gives the device UUID to
 * QueueQueryClient and SWPlayLoader as the user id, and records whether SWPlayLoader.init
 * succeeded. SWGameClient checks that flag and reads the stored context.
 */
package com.caldalor.player.interactivegame;

import game.sdk.core.internal.net.api.QueueQueryClient;
import game.sdk.core.internal.util.AppLog;
import game.sdk.core.internal.util.DeviceUtil;

import android.content.Context;

import com.caldalor.player.playinterface.SWPlayLoader;

public class SWGameLib{

    public static boolean initialized;
    public static Context applicationContext;

    public static boolean init(Context context, String appId) {
        AppLog.info("SWGameLib"," initapp Id::"+appId);
        applicationContext = context.getApplicationContext();
        String userId = DeviceUtil.getUuid(context);
        QueueQueryClient.setIdentity("", userId);
        QueueQueryClient.appId = appId;
        initialized = SWPlayLoader.init("", "", "", userId);
        return initialized;
    }

    public static void setDebug(boolean isDebug) {
        // Debug mode sets the log level to 1, otherwise to 8, and passes the flag on to
        // SWPlayLoader.
        AppLog.level = isDebug ? 1 : 8;
        SWPlayLoader.setDebugMode(isDebug);
    }

    public static Context getAppContext() {
        return applicationContext;
    }

    public static boolean isInit() {
        return initialized;
    }

    public String getVersionName() {
        return "1.0.0";
    }
}
