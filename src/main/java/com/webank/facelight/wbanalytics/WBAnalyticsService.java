package com.webank.facelight.wbanalytics;

import android.content.Context;

import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/** Analytics of the verification screens, kept locally: one line per event in the app's files. */
public final class WBAnalyticsService {
    private static final String TAG = "WBAnalyticsService";

    private WBAnalyticsService() {
    }

    /** Keeps the event with its value and properties (may be null). */
    public static synchronized void trackCustomKVEvent(Context context, String event, String value, Properties properties) {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "wbcf_analytics.log"), true)) {
            out.write(System.currentTimeMillis() + "\t" + event + "\t" + value + "\t" + (properties == null ? "" : properties) + "\n");
        } catch (IOException e) {
            WLogger.w(TAG, "track " + event + " failed:" + e.getMessage());
        }
    }
}
