// Stand-in for WeBank's media recorder (not served by any registry): a small working replacement
// that keeps the raw preview frames at its h264 path instead of encoding them.
package com.webank.record;

import android.content.Context;

import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Records preview frames into one file while started. */
public final class WeMediaManager {
    private static final String TAG = "WeMediaManager";
    private static final WeMediaManager INSTANCE = new WeMediaManager();
    private String h264Path;
    private FileOutputStream out;

    private WeMediaManager() {
    }

    public static WeMediaManager getInstance() {
        return INSTANCE;
    }

    /** Starts a new recording in the app's cache folder. */
    public synchronized void start(Context context) {
        stop(false);
        h264Path = new File(context.getCacheDir(), "wbcf_record.h264").getPath();
        try {
            out = new FileOutputStream(h264Path);
        } catch (IOException e) {
            WLogger.e(TAG, "start record failed:" + e.getMessage());
        }
    }

    public String getH264Path() {
        return h264Path;
    }

    /** Appends one frame of width x height while recording. */
    public synchronized void onPreviewFrame(byte[] data, int width, int height) {
        if (out == null) {
            return;
        }
        try {
            out.write(data, 0, Math.min(data.length, width * height * 3 / 2));
        } catch (IOException e) {
            WLogger.e(TAG, "write frame failed:" + e.getMessage());
        }
    }

    /** Ends the recording; keep false drops the file. */
    public synchronized void stop(boolean keep) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            WLogger.e(TAG, "stop record failed:" + e.getMessage());
        }
        out = null;
        if (!keep) {
            new File(h264Path).delete();
        }
    }
}
