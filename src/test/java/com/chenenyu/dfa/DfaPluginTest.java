/*
 * Tests the patch plugin's "dfa" method channel through DartDriver, which calls methods on the
 * Flutter side and waits for replies, and tests DfaLoader by running app.onCreate. Patches are
 * zips written to the cache directory, holding manifest.json (app version, patch version, file
 * list) and the listed files. installPatch validates a zip and unpacks it under
 * DfaLoader.getPatchDir into a folder named by patch version. App start then points FlutterLoader
 * at the patched library, moves the record from installed to loaded and installs a crash handler.
 * choosePatchFile asks for storage permission, opens a document picker and replies with the path
 * of a local copy.
 */
package com.chenenyu.dfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.chenenyu.dfa.util.PatchUtils;
import com.security.example.DartDriver;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterApplicationInfo;
import io.flutter.embedding.engine.loader.FlutterLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The patch plugin on MainActivity's engine, and DfaLoader at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DfaPluginTest {
    private Application app;
    private DartDriver dart;
    private String lib;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DartDriver writes its output to System.out.
        dart = new DartDriver(System.out);
        // The library's path for this device's ABI, used both as the zip entry and as the file
        // under the patch folder.
        lib = "lib/" + PatchUtils.getAbi(app) + "/libapp.so";
    }

    @After
    public void tearDown() {
        // Removes the handler set on the test thread, including the one installed through
        // app.onCreate, so it cannot affect later tests.
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    private Object call(String method, Object arguments) {
        // Calls a "dfa" method and returns only the reply's value, waiting up to five seconds.
        return dart.callAndWait("dfa", method, arguments, 5000).value;
    }

    /** A patch zip: manifest.json (if not null) and the given files. */
    private String zip(String manifest, String... files) throws IOException {
        File zip = File.createTempFile("patch", ".zip", app.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (manifest != null) {
                out.putNextEntry(new ZipEntry("manifest.json"));
                out.write(manifest.getBytes(StandardCharsets.UTF_8));
            }
            for (String file : files) {
                out.putNextEntry(new ZipEntry(file));
                // Each file's content is its own name, so every listed file exists and has bytes.
                out.write(file.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.getAbsolutePath();
    }

    /**
     * For example, manifest(5, "2", lib) holds appVersion 5, patchVersion "2" and a files array
     * with lib.
     */
    private static String manifest(int appVersion, String patchVersion, String... files) throws Exception {
        return new JSONObject().put("appVersion", appVersion).put("patchVersion", patchVersion)
                .put("files", new JSONArray(files)).toString();
    }

    private String patch(String patchVersion) throws Exception {
        // A valid patch: it targets the current app version, lists lib and contains it.
        return zip(manifest(PatchUtils.getAppVersion(app), patchVersion, lib), lib);
    }

    /** installPatch's answer: its message, or "success". */
    private Object install(String path) {
        Map<?, ?> result = (Map<?, ?>) call("installPatch", Collections.singletonMap("path", path));
        // Reduces the reply to one string: "success" when success is true, otherwise the plugin's
        // message.
        return Boolean.TRUE.equals(result.get("success")) ? "success" : result.get("message");
    }

    @Test
    public void installPatchUnzipsAndStoresTheInstalledPatch() throws Exception {
        assertEquals("success", install(patch("2")));
        JSONObject installed = new JSONObject((String) call("installedPatch", null));
        assertEquals("2", installed.getString("patchVersion"));
        // The patch is unpacked into a folder named by its patch version.
        assertEquals(new File(DfaLoader.getPatchDir(app), "2").getAbsolutePath(), installed.getString("path"));
        assertTrue(new File(installed.getString("path"), lib).exists());
        // Nothing counts as loaded until the app starts.
        assertNull(call("loadedPatch", null));
    }

    @Test
    public void installPatchRefusesBadPathsAndNonAot() throws Exception {
        assertEquals("Invalid patch path(null or empty)", install(null));
        assertEquals("Invalid patch path(null or empty)", install(""));
        assertTrue(((String) install("/no/such.zip")).startsWith("File not exists"));
        // A debuggable app is treated as non-AOT, so even a valid patch is refused.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("Non-AOT mode", install(patch("2")));
    }

    @Test
    public void installPatchRefusesBadArchives() throws Exception {
        int appVersion = PatchUtils.getAppVersion(app);
        // Refused in turn: no manifest, a manifest listing no files, and a listed file missing
        // from the zip.
        assertEquals("Invalid archive file for missing manifest.json", install(zip(null, lib)));
        assertEquals("Patch contains empty files", install(zip(manifest(appVersion, "2"))));
        assertEquals("Patch file missing: " + lib, install(zip(manifest(appVersion, "2", lib))));
        // A refused install records nothing.
        assertNull(call("installedPatch", null));
    }

    @Test
    public void installPatchRefusesTheSamePatchAndOtherAppVersions() throws Exception {
        assertEquals("success", install(patch("2")));
        // Reinstalling the same patch version is refused.
        assertTrue(((String) install(patch("2"))).endsWith("there is a patch installed with the same version."));
        // A manifest for the next app version does not match the installed app.
        String other = zip(manifest(PatchUtils.getAppVersion(app) + 1, "3", lib), lib);
        assertEquals("Patch version does not match the app version", install(other));
    }

    @Test
    public void aCallWhileAnotherIsPendingIsRefused() throws Exception {
        // Called without waiting, so choosePatchFile stays pending and the next call is refused
        // with "already_active".
        dart.call("dfa", "choosePatchFile", null);
        DartDriver.Reply reply = dart.callAndWait("dfa", "installPatch", Collections.singletonMap("path", patch("2")), 5000);
        assertEquals("already_active", reply.errorCode);
    }

    @Test
    public void loadAtAppStartPointsFlutterAtThePatchAndMarksItLoaded() throws Exception {
        install(patch("2"));
        String path = new JSONObject((String) call("installedPatch", null)).getString("path");

        // Runs DfaLoader's app-start path on the installed patch.
        app.onCreate();

        // FlutterLoader keeps the library path in a private field, read here by reflection.
        Field field = FlutterLoader.class.getDeclaredField("flutterApplicationInfo");
        field.setAccessible(true);
        FlutterApplicationInfo info = (FlutterApplicationInfo) field.get(FlutterInjector.instance().flutterLoader());
        assertEquals(new File(path, lib).getAbsolutePath(), info.aotSharedLibraryName);
        // Loading moves the record from installed to loaded.
        assertNull(call("installedPatch", null));
        assertEquals(path, new JSONObject((String) call("loadedPatch", null)).getString("path"));
    }

    @Test
    public void crashHandlerDeletesThePatchAtItsThirdCrash() throws Exception {
        install(patch("2"));
        List<Throwable> passedOn = new ArrayList<>();
        // Set before onCreate so the crash handler installed there passes each exception on to
        // this one, which collects them.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        app.onCreate();
        File dir = new File(DfaLoader.getPatchDir(app), "2");
        // Now the handler that onCreate installed.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();

        // The first two crashes keep the patch; the third deletes its folder, and all three are
        // passed on.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("1"));
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("2"));
        assertTrue(dir.exists());
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("3"));
        assertFalse(dir.exists());
        assertEquals(3, passedOn.size());
    }

    @Test
    public void cleanAllDeletesPatchesAndRecords() throws Exception {
        install(patch("2"));
        // Deletes the patch folder and the installed record.
        call("cleanAll", null);
        assertFalse(new File(DfaLoader.getPatchDir(app), "2").exists());
        assertNull(call("installedPatch", null));
    }

    /**
     * Registers a documents picker for ACTION_OPEN_DOCUMENT with zip type so the plugin's picker
     * intent resolves, and returns the driver's activity shadow.
     */
    private ShadowActivity pickerActivity() throws Exception {
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/zip");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        return shadowOf(dart.activity);
    }

    @Test
    public void choosePatchFileAsksPermissionThenCopiesThePickedDocument() throws Exception {
        ShadowActivity activity = pickerActivity();
        // The reply stays pending until the permission and picker steps below finish.
        DartDriver.Reply reply = dart.call("dfa", "choosePatchFile", null);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granting the permission lets the plugin start the picker.
        dart.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = activity.getNextStartedActivityForResult().intent;
        Uri document = Uri.parse("content://documents/patch.zip");
        // The content resolver serves "zip" as the picked document's bytes.
        shadowOf(app.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("zip".getBytes()));
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));

        assertTrue(dart.waitUntil(() -> reply.done, 5000));
        // The reply's value is the path of a local copy holding the same bytes.
        assertEquals("zip", new String(Files.readAllBytes(new File((String) reply.value).toPath())));
    }

    @Test
    public void choosePatchFileCancelledAnswersNullAndDeniedAnswersError() throws Exception {
        ShadowActivity activity = pickerActivity();
        // With the permission already granted, the picker starts without a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DartDriver.Reply cancelled = dart.call("dfa", "choosePatchFile", null);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(dart.waitUntil(() -> cancelled.done, 5000));
        // A cancelled picker answers null.
        assertNull(cancelled.value);

        // Once the permission is denied, the plugin asks again, and a denial answers the error
        // code "permission_denied".
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DartDriver.Reply denied = dart.call("dfa", "choosePatchFile", null);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        dart.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        dart.waitUntil(() -> denied.done, 5000);
        assertEquals("permission_denied", denied.errorCode);
    }
}
