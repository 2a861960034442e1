/*
 * Runs the reflection-mode face check end to end. A local FaceServer is reached through the
 * "facelight.server" system property, and a DartDriver calls startCertify on the plugin channel,
 * which the login refuses. The screen is then opened as after a passed login and fed synthetic
 * camera preview frames. The first channel event after that carries a "code": "0" on a pass,
 * otherwise a description that the tests compare, sometimes alongside error log lines. setUp and
 * tearDown give each test a fresh server, property and log buffer, so logged() sees only that
 * test's lines.
 */
package com.webank.facelight.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import com.alibaba.security.flutter_aliyun_account_certify.AliyunAccountCertifyPluginTest;
import com.security.example.DartDriver;
import com.webank.facelight.R;
import com.webank.facelight.Request.Param;
import com.webank.facelight.server.FaceServer;
import com.webank.facelight.ui.component.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Map;

/** The qcloud flow from startCertify through the reflection-mode screen to onCertifyResult. */
@RunWith(RobolectricTestRunner.class)
public class FaceCameraFragmentTest {
    private static final String CHANNEL = "flutter_aliyun_account_certify";
    private FaceServer server;
    private DartDriver dart;

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        // Port 0 lets the system pick a free port; address() then gives the URL the property
        // carries.
        server = FaceServer.start(0);
        System.setProperty("facelight.server", server.address());
        dart = new DartDriver(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("facelight.server");
    }

    /**
     * Grants the camera (if asked), adds a front camera (if asked), starts certify, which the login
     * refuses, then opens the screen as the plugin does after a passed login, with a server session.
     */
    private FaceCameraFragment launch(boolean permission, boolean frontCamera) {
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Without this front camera the screen has no camera to open, which
        // cameraErrorsReportTheirDescription relies on.
        if (frontCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 270;
            ShadowCamera.addCameraInfo(0, info);
        }
        Map<String, Object> args = new java.util.HashMap<>();
        // Each value is its key plus "-1", e.g. orderNo becomes "orderNo-1", matching the session
        // opened below.
        for (String key : Arrays.asList("userId", "nonce", "appId", "orderNo", "token", "licence", "faceId")) {
            args.put(key, key + "-1");
        }
        args.put("platform", "qcloud");
        dart.call(CHANNEL, "startCertify", args);
        assertTrue(dart.waitUntil(() -> !dart.receivedOn(CHANNEL).isEmpty(), 10000));
        // The refused login's event is dropped, so certifyResult reads only the screen's own
        // result.
        dart.received.clear();
        // Opens a server session for the same order, face id and nonce as the args and hands its
        // token to Param before the screen is opened.
        Param.setCsrfToken(server.openSession("orderNo-1", "faceId-1", "nonce-1"));
        AliyunAccountCertifyPluginTest.continueAfterLogin();
        Activity screen = dart.launchStarted();
        return (FaceCameraFragment) screen.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);
    }

    /** Sends count preview frames: a face box of brightness(i) on a dark background, or none. */
    private void sendFrames(FaceCameraFragment fragment, int count, java.util.function.IntUnaryOperator brightness) {
        Camera camera = fragment.weCamera.getOpened().a();
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            // A YUV 4:2:0 frame has a w*h luma plane plus half that again of chroma, e.g. 640x480
            // gives 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 40);
            int face = brightness.applyAsInt(i);
            // Fills the central half of the luma plane in both directions (for 640x480, rows 120
            // to 359 and columns 160 to 479); brightness 0 skips the loop and leaves a frame with
            // no face.
            for (int y = size.height / 4; face > 0 && y < size.height * 3 / 4; y++) {
                Arrays.fill(frame, y * size.width + size.width / 4, y * size.width + size.width * 3 / 4, (byte) face);
            }
            shadowOf(camera).invokePreviewCallback(frame);
            dart.waitFor(30);
        }
    }

    private Object certifyResult() {
        assertTrue(dart.waitUntil(() -> !dart.receivedOn(CHANNEL).isEmpty(), 10000));
        // Only the first event counts, and its value must be a map with a "code" entry.
        return ((Map<?, ?>) dart.receivedOn(CHANNEL).get(0).value).get("code");
    }

    private boolean logged(String start) {
        // Matches by prefix on tag "e", so trailing details such as the live rate may vary.
        return ShadowLog.getLogsForTag("e").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void changingReflectionPassesTheCompare() {
        FaceCameraFragment fragment = launch(true, true);
        // The face brightness cycles 120, 135, 150, 165, which gives the changing reflection the
        // compare accepts.
        sendFrames(fragment, 10, i -> 120 + i % 4 * 15);
        assertEquals("0", certifyResult());
        assertTrue(logged("刷脸成功! liveRate="));
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void steadyFaceFailsTheCompare() {
        FaceCameraFragment fragment = launch(true, true);
        // A constant 150 gives no reflection change, so the compare fails with the logged domain
        // and code.
        sendFrames(fragment, 10, i -> 150);
        assertEquals("刷脸失败！活体检测未通过", certifyResult());
        assertTrue(logged("刷脸失败！domain=WBFaceErrorDomainCompareServer ;code= 66660015"));
    }

    @Test
    public void noFaceReportsTheNativeProcessDescription() {
        FaceCameraFragment fragment = launch(true, true);
        sendFrames(fragment, 16, i -> 0);
        assertEquals("未找到人脸", certifyResult());
    }

    @Test
    public void cameraErrorsReportTheirDescription() {
        launch(true, false);
        assertEquals("打开相机失败", certifyResult());
        dart.received.clear();
        // Clears the last launched screen so the second launch waits for a new one.
        dart.launched = null;
        // The second launch adds a front camera but lacks the permission, so the permission
        // description is expected rather than the camera-open one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        launch(false, true);
        assertEquals("无相机权限", certifyResult());
    }

    @Test
    public void baseLayoutHoldsTitleBarAndContent() {
        FaceCameraFragment fragment = launch(true, true);
        View contain = fragment.getView().findViewById(R.id.wbcf_contain);
        assertTrue(contain.findViewById(R.id.wbcf_title_bar) instanceof TitleBar);
        assertSame(fragment.previewContainer, contain.findViewById(R.id.wbcf_preview_container));
    }
}
