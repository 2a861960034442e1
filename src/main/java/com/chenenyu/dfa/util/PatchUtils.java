package com.chenenyu.dfa.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PatchUtils {

    /** Flutter runs AOT code in release and profile builds, which are not debuggable. */
    public static boolean isAotMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /** The app's versionCode, -1 if it can't be read. */
    @SuppressWarnings("deprecation")
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Reads the stream as UTF-8 and closes it; null if it is empty. */
    @Nullable
    public static String readString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.size() == 0 ? null : out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Deletes file, or a directory with everything in it; true if it is gone. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** The device's preferred ABI, the folder name of a patch's lib/&lt;abi&gt;. */
    public static String getAbi(Context context) {
        return Build.SUPPORTED_ABIS[0];
    }
}
