// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.webank.mbank.wecamera.b.d_2;
import com.webank.mbank.wecamera.e.b_2;
import com.webank.mbank.wecamera.f.c_2;

import java.util.List;

/**
 * Opens the camera of one facing, applies the configurators, starts the preview and hands each
 * frame on; the listener hears opened, preview started and closed, the error listener each error.
 */
public class WeCamera {
    private static final String TAG = "WeCamera";
    /** The preview size asked for, used when the camera supports it. */
    private static final c_2 PREVIEW_SIZE = new c_2(640, 480);
    private final Context context;
    private final int facing;
    private final a_2 listener;
    private final com.webank.mbank.wecamera.b.a_2 errorListener;
    private final com.webank.mbank.wecamera.f.b_2 frameCallback;
    private final List<com.webank.mbank.wecamera.d.a.n> configurators;
    private com.webank.mbank.wecamera.d.a.a_2 opened;

    public WeCamera(Context context, int facing, a_2 listener, com.webank.mbank.wecamera.b.a_2 errorListener,
            com.webank.mbank.wecamera.f.b_2 frameCallback, List<com.webank.mbank.wecamera.d.a.n> configurators) {
        this.context = context;
        this.facing = facing;
        this.listener = listener;
        this.errorListener = errorListener;
        this.frameCallback = frameCallback;
        this.configurators = configurators;
    }

    /** Opens the camera and starts its preview; a failure goes to the error listener. */
    public void start() {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            errorListener.a(new d_2(d_2.NO_PERMISSION, "no camera permission", null));
            return;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            errorListener.a(new d_2(d_2.NO_CAMERA, "no camera facing " + facing, null));
            return;
        }
        Camera camera;
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            b_2.error(TAG, e, "open camera %d failed", id);
            errorListener.a(new d_2(d_2.OPEN_FAILED, "open camera failed: " + e.getMessage(), e));
            return;
        }
        opened = new com.webank.mbank.wecamera.d.a.a_2(camera, id);
        com.webank.mbank.wecamera.d.b_2 device = new com.webank.mbank.wecamera.d.b_2(id, facing);
        try {
            a((parameters, c) -> {
                for (Camera.Size supported : parameters.getSupportedPreviewSizes()) {
                    if (supported.width == PREVIEW_SIZE.a && supported.height == PREVIEW_SIZE.b) {
                        parameters.setPreviewSize(PREVIEW_SIZE.a, PREVIEW_SIZE.b);
                    }
                }
            });
            for (com.webank.mbank.wecamera.d.a.n configurator : configurators) {
                a(configurator);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            c_2 previewSize = new c_2(size.width, size.height);
            b_2.info(TAG, "camera %d opened, preview %s", id, previewSize);
            listener.a(device, opened, new com.webank.mbank.wecamera.a.a_2(previewSize));
            camera.setPreviewCallback((data, cam) -> frameCallback.a(new com.webank.mbank.wecamera.f.a_2(data, previewSize)));
            camera.startPreview();
        } catch (RuntimeException e) {
            b_2.error(TAG, e, "start preview failed");
            stop();
            errorListener.a(new d_2(d_2.PREVIEW_FAILED, "start preview failed: " + e.getMessage(), e));
            return;
        }
        listener.a(device);
    }

    /** The settings the camera opens with. */
    public com.webank.mbank.wecamera.a.a.a_2 b() {
        return new com.webank.mbank.wecamera.a.a.a_2(PREVIEW_SIZE);
    }

    /** Once view is laid out, (re)opens the camera and starts its preview, then tells listener. */
    public void a(android.view.View view, com.webank.mbank.wecamera.o.a_2 listener) {
        view.post(() -> {
            stop();
            start();
            listener.onFinish();
        });
    }

    /** Applies configurator to the opened camera's parameters. */
    public void a(com.webank.mbank.wecamera.d.a.n configurator) {
        if (opened == null) {
            return;
        }
        Camera.Parameters parameters = opened.a().getParameters();
        configurator.a(parameters, opened);
        opened.a().setParameters(parameters);
    }

    /** The opened camera, or null. */
    public com.webank.mbank.wecamera.d.a.a_2 getOpened() {
        return opened;
    }

    /** Stops the preview and closes the camera. */
    public void stop() {
        if (opened == null) {
            return;
        }
        Camera camera = opened.a();
        opened = null;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        listener.a();
    }
}
