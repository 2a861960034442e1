package com.ixnorix.flutter_dalvevex_push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads the application's manifest meta-data.
 */
public final class MetaDataReader {
    private static final String TAG = "MetaDataReader";

    private MetaDataReader() {
    }

    /**
     * Returns the meta-data value under key as a string (a number as its digits), or null when
     * there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info: " + e);
            return null;
        }
    }
}
