// Stand-in for the Youtu face liveness library (not served by any registry): a small working
// replacement that runs the liveness session on its own thread from the preview frames.
package com.tencent.youtufacelive;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.youtuface.DataPack;
import com.tencent.youtuface.YoutuFaceReflect;

import java.util.UUID;

/**
 * Takes preview frames; for each face found it reports the face area (camera-area coordinates,
 * -1000..1000) for metering, and after LIVE_FRAMES face frames it uploads the data pack, or the
 * error -1450 when the light is too strong; NO_FACE_FRAMES frames in a row without a face end the
 * session with -1491.
 */
public class YTPreviewHandlerThread extends HandlerThread {
    static final int LIVE_FRAMES = 8;
    static final int NO_FACE_FRAMES = 15;
    static final int HIGH_LIGHT = 235;
    private final ISetCameraParameterListener cameraListener;
    private final IUploadListener uploadListener;
    private Handler handler;
    private DataPack pack;
    private String uploadId;
    private int noFaceFrames;
    private boolean finished;

    /** Hears the face area to meter on, or that no face was found. */
    public interface ISetCameraParameterListener {
        void onSetMeteringAreas(Rect rect, float expectCenterX, float expectCenterY, float centerYOffset);

        void onNoFace();
    }

    /** Hears the end of a session: the data to upload, or an error code. */
    public interface IUploadListener {
        void onError(int errorCode, String uploadId);

        void onUpload(String uploadId, DataPack dataPack);
    }

    public YTPreviewHandlerThread(ISetCameraParameterListener cameraListener, IUploadListener uploadListener) {
        super("YTPreviewHandlerThread");
        this.cameraListener = cameraListener;
        this.uploadListener = uploadListener;
        reset();
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper());
    }

    /** Queues a copy of the NV21 frame for the session. */
    public void onPreviewFrame(byte[] data, int width, int height) {
        Handler h = handler;
        if (h != null) {
            byte[] copy = data.clone();
            h.post(() -> process(copy, width, height));
        }
    }

    /** Starts a new session. */
    public synchronized void reset() {
        pack = new DataPack();
        uploadId = UUID.randomUUID().toString();
        noFaceFrames = 0;
        finished = false;
        YoutuFaceReflect.getInstance().FRRelease();
    }

    /** The data of the session so far. */
    public synchronized DataPack getDataPack() {
        return pack;
    }

    private synchronized void process(byte[] data, int width, int height) {
        if (finished) {
            return;
        }
        YoutuFaceReflect reflect = YoutuFaceReflect.getInstance();
        Rect face = reflect.FRDetectFace(data, width, height);
        if (face == null) {
            cameraListener.onNoFace();
            if (++noFaceFrames >= NO_FACE_FRAMES) {
                finished = true;
                uploadListener.onError(-1491, uploadId);
            }
            return;
        }
        noFaceFrames = 0;
        Rect area = new Rect(face.left * 2000 / width - 1000, face.top * 2000 / height - 1000,
                face.right * 2000 / width - 1000, face.bottom * 2000 / height - 1000);
        cameraListener.onSetMeteringAreas(area, 0f, 0f, area.exactCenterY());
        pack.frameWidth = width;
        pack.frameHeight = height;
        pack.faceBrightness.add(reflect.FRGetFaceBrightness());
        pack.faceBoxes.add(new int[] {face.left, face.top, face.right, face.bottom});
        if (pack.faceBrightness.size() >= LIVE_FRAMES) {
            finished = true;
            if (pack.meanBrightness() > HIGH_LIGHT) {
                uploadListener.onError(-1450, uploadId);
            } else {
                uploadListener.onUpload(uploadId, pack);
            }
        }
    }
}
