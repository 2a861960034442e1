/*
 * Serves the Flutter requests that need an activity: picking a patch archive with the system file
 * picker, and installing a patch from a path. The single pendingResult holds the one call in
 * progress. choosePatchFile and installPatch claim it, a second call while it is held is rejected
 * with "already_active", and finishWithResult or finishWithError reply once and release it.
 * Picking runs from the permission check through onRequestPermissionsResult to openFilePicker,
 * then to onActivityResult, which hands the chosen file to a PickedFileRunnable on a new thread.
 * Installing validates the archive's manifest.json and the versions before an InstallTask runs
 * with an InstallResultCallback.
 */
package com.chenenyu.dfa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import com.chenenyu.dfa.model.PatchInfo;
import com.chenenyu.dfa.model.PatchResult;
import com.chenenyu.dfa.util.PatchUtils;

public class DfaDelegate implements PluginRegistry.ActivityResultListener,
        PluginRegistry.RequestPermissionsResultListener {

    /**
     * One code serves both the permission request and the picker activity, so both callbacks
     * filter on it.
     */
    private static final int REQUEST_CODE_PICK_FILE = 1008;

    /**
     * Null when no call is active. It is held until one of the finish methods replies.
     */
    private MethodChannel.Result pendingResult;
    final Activity activity;

    DfaDelegate(Activity activity) {
        this.activity = activity;
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // On KitKat and newer the document picker replaces GET_CONTENT. The zip MIME type applies
        // to both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + File.separator);
        intent.setDataAndType(uri, "application/zip");


        // If no activity can handle the intent, the pending call is completed with an error
        // instead of being left open.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
        } else {
            Log.e("DfaDelegate", "Can't find a valid activity to handle the request. Make sure you've a file explorer installed.");
            finishWithError("invalid_format_type", "Can't handle the provided file type.");
        }
    }

    private void rejectConcurrentCall(MethodChannel.Result result) {
        result.error("already_active", "Original result is already active", null);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the picker request are consumed, and true is returned for those.
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // The whole intent goes to a PickedFileRunnable on a new thread, together with
                // this delegate.
                new Thread(new PickedFileRunnable(this, data)).start();
            } else {
                finishWithError("null_data", "Unknown result data.");
            }
            return true;
        }
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == Activity.RESULT_CANCELED) {
            Log.i("DfaDelegate", "User cancelled the request");
            // Cancelling counts as success with a null value, not as an error.
            finishWithResult(null);
            return true;
        }
        // Any other result code for the picker fails the call, yet false is still returned.
        if (requestCode == REQUEST_CODE_PICK_FILE) {
            finishWithError("unknown_activity", "Unknown activity error.");
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PICK_FILE) {
            return false;
        }

        boolean permissionGranted = false;
        // Only the READ_EXTERNAL_STORAGE entry decides the outcome. If it is absent,
        // permissionGranted stays false and the call fails with permission_denied.
        for (int index = 0, length = grantResults.length; index < length; index++) {
            String permission = permissions[index];
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                permissionGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }

        if (permissionGranted) {
            openFilePicker();
        } else {
            finishWithError("permission_denied", "User did not allow reading external storage");
        }
        return true;
    }

    private void clearPendingResult() {
        this.pendingResult = null;
    }

    void choosePatchFile(MethodChannel.Result result) {
        // The pending result is claimed first. A rejected call gets its own error, and the active
        // call is left untouched.
        if (!acquirePendingResult(result)) {
            rejectConcurrentCall(result);
            return;
        }

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

        if (!isPermissionGranted) {
            String[] permissions = new String[]{permission};
            // The flow resumes in onRequestPermissionsResult, and pendingResult stays held in the
            // meantime.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PICK_FILE);
            return;
        }

        openFilePicker();
    }

    /**
     * Does nothing when no call is pending, so late or repeated completions are ignored.
     */
    void finishWithResult(Object result) {
        if (pendingResult != null) {
            pendingResult.success(result);
            clearPendingResult();
        }
    }

    private boolean acquirePendingResult(MethodChannel.Result result) {
        if (pendingResult != null) {
            return false;
        }
        pendingResult = result;
        return true;
    }

    final void finishWithError(String errorCode, String errorMessage) {
        if (pendingResult == null) {
            return;
        }
        pendingResult.error(errorCode, errorMessage, null);
        clearPendingResult();
    }

    /**
     * Each failed check replies through success with a PatchResult.failure value, not with a
     * channel error.
     */
    void installPatch(Context context, String path, MethodChannel.Result result) {
        if (!acquirePendingResult(result)) {
            rejectConcurrentCall(result);
            return;
        }
        // only for aot under android.
        if (!PatchUtils.isAotMode(context)) {
            finishWithResult(PatchResult.failure("Non-AOT mode"));
            return;
        }

        if (path == null || path.isEmpty()) {
            finishWithResult(PatchResult.failure("Invalid patch path(null or empty)"));
            return;
        }

        // Check file
        File patchFile = new File(path);
        if (!patchFile.exists()) {
            finishWithResult(PatchResult.failure("File not exists for given path: " + path));
            return;
        }

        // Check file content
        PatchInfo patchInfo;
        // Any readManifest failure, such as a missing manifest.json, a non-zip file or bad JSON,
        // becomes a failure carrying the exception's message.
        try {
            patchInfo = readManifest(patchFile);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult(PatchResult.failure(e.getMessage()));
            return;
        }

        if (patchInfo == null) {
            finishWithResult(PatchResult.failure("Empty content"));
            return;
        }

        if (patchInfo.getFiles() == null || patchInfo.getFiles().isEmpty()) {
            finishWithResult(PatchResult.failure("Patch contains empty files"));
            return;
        }

        // Check version info in apk and patch.
        PatchInfo activePatch = DfaLoader.getActivePatch(context);
        // Whether this version has installed the same patch or not.
        // Note: Errors may occur if two patches come from different sources but have the same version.
        if (activePatch != null && activePatch.getPatchVersion().equals(patchInfo.getPatchVersion())) {
            finishWithResult(PatchResult.failure(String.format("Install patch(%s) failed, there is a patch installed with the same version.", patchInfo.getPath())));
            return;
        }
        // A patch built for a different app version is refused even when no patch is active.
        if (PatchUtils.getAppVersion(context) != patchInfo.getAppVersion()) {
            finishWithResult(PatchResult.failure("Patch version does not match the app version"));
            return;
        }

        // Install patch
        InstallTask installTask = new InstallTask(context,
                patchFile,
                patchInfo,
                new InstallResultCallback(this));
        // The pending result is still held at this point. The callback receives this delegate.
        installTask.execute();
    }

    // unzip archive and read manifest.json
    @Nullable
    private PatchInfo readManifest(File archive) throws Exception {
        // Returns null only when readString yields null. The zip is closed in finally, and a
        // failure to close is only printed.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(archive);
            ZipEntry manifest = zipFile.getEntry("manifest.json");
            // A directory entry named manifest.json counts as missing.
            if (manifest == null || manifest.isDirectory()) {
                throw new FileNotFoundException("Invalid archive file for missing manifest.json");
            }
            String jsonString = PatchUtils.readString(zipFile.getInputStream(manifest));
            if (jsonString == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            return new PatchInfo(jsonObject);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the whole patch directory and clears every key in the "dfa" preferences. That
     * includes the installed and loaded records and the crash counters, but no pending call is
     * touched.
     */
    void cleanAll() {
        File dir = DfaLoader.getPatchDir(activity);
        if (dir != null && dir.exists()) {
            PatchUtils.deleteRecursively(dir);
        }
        DfaLoader.getPreferences(activity)
                .edit()
                .clear()
                .apply();
    }
}
