/*
 * Copies the document behind the picked result's Uri into dfa_patch.zip in the activity's cache
 * directory. Each run overwrites that same file. The delegate then gets the file's absolute path,
 * or copy_failed with the exception's message.
 */
package com.chenenyu.dfa;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将选中的文档复制为本地 zip，并把其路径返回给 Flutter
 */
class PickedFileRunnable implements Runnable {
    private final DfaDelegate delegate;
    private final Intent data;

    PickedFileRunnable(DfaDelegate delegate, Intent data) {
        this.delegate = delegate;
        this.data = data;
    }

    @Override
    public void run() {
        Uri uri = data.getData();
        File zip = new File(delegate.activity.getCacheDir(), "dfa_patch.zip");
        try (InputStream in = delegate.activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            Log.e("DfaDelegate", "Copy of " + uri + " failed", e);
            // String.valueOf turns a null exception message into the text "null".
            delegate.finishWithError("copy_failed", String.valueOf(e.getMessage()));
            return;
        }
        delegate.finishWithResult(zip.getAbsolutePath());
    }
}
