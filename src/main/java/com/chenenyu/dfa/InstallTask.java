/*
 * Installs a patch archive on its own thread, using the patch version as the name of the target
 * directory. It clears that directory, unzips the archive into it and checks that every file
 * listed in the patch info exists. It then stores the patch info, now carrying the directory path,
 * in preferences under installed_patch. The callback gets null only after that record is
 * committed. On any failure the directory is removed first and the callback then gets the
 * exception.
 */
package com.chenenyu.dfa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.chenenyu.dfa.model.PatchInfo;
import com.chenenyu.dfa.util.PatchUtils;

/**
 * 在后台线程解压补丁到 DfaLoader.getPatchDir/&lt;patchVersion&gt;，校验文件并记为 installed_patch
 */
class InstallTask implements Runnable {
    private final Context context;
    private final File patchFile;
    private final PatchInfo patchInfo;
    private final InstallCallback callback;

    InstallTask(Context context, File patchFile, PatchInfo patchInfo, InstallCallback callback) {
        this.context = context;
        this.patchFile = patchFile;
        this.patchInfo = patchInfo;
        this.callback = callback;
    }

    /** Installs on a new thread; the callback gets null on success, else the error. */
    void execute() {
        new Thread(this, "Dfa.InstallTask").start();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        File dir = new File(DfaLoader.getPatchDir(context), patchInfo.getPatchVersion());
        try {
            // Clearing first means files left by an earlier install of the same patch version
            // cannot satisfy the check below.
            PatchUtils.deleteRecursively(dir);
            unzip(patchFile, dir);
            // Only the listed files are checked, and extra entries from the archive are kept. An
            // empty list always passes.
            for (String file : patchInfo.getFiles()) {
                if (!new File(dir, file).exists()) {
                    throw new FileNotFoundException("Patch file missing: " + file);
                }
            }
            patchInfo.setPath(dir.getAbsolutePath());
            // commit, not apply, so the record is written before the callback reports success.
            DfaLoader.getPreferences(context).edit().putString("installed_patch", patchInfo.toJson()).commit();
            Log.i("Dfa.InstallTask", "installed " + dir.getAbsolutePath());
            callback.onComplete(null);
        } catch (Exception e) {
            Log.e("Dfa.InstallTask", "install failed", e);
            // Removes whatever unzip wrote, so a failed install leaves no directory behind for
            // this version.
            PatchUtils.deleteRecursively(dir);
            callback.onComplete(e);
        }
    }

    private static void unzip(File archive, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may hold a file without a separate entry for its folder, so each
                // file's parent directories are created here.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
