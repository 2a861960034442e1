// Stand-in for the Youtu face liveness library (not served by any registry): a small working
// replacement that finds the face in a preview frame as the area that stands out from the
// frame's border brightness, and keeps the best face frame.
package com.tencent.youtuface;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** The reflect liveness session: face detection, the best face image and the exposure backup. */
public final class YoutuFaceReflect {
    /** Luma difference from the background that counts as face. */
    static final int FACE_CONTRAST = 40;
    private static final YoutuFaceReflect INSTANCE = new YoutuFaceReflect();
    private float isoBackup;
    private byte[] bestLuma;
    private int bestWidth;
    private int bestHeight;
    private int bestCount;
    private int lastBrightness;

    private YoutuFaceReflect() {
    }

    public static YoutuFaceReflect getInstance() {
        return INSTANCE;
    }

    public void FRSetISObackup(int iso) {
        isoBackup = iso;
    }

    public float FRGetISObackup() {
        return isoBackup;
    }

    /**
     * Finds the face in the NV21 frame: the box of the pixels whose luma differs from the border's
     * mean by FACE_CONTRAST or more, if they are at least 1/50 of the frame; null if none.
     */
    public synchronized Rect FRDetectFace(byte[] nv21, int width, int height) {
        long border = 0;
        for (int x = 0; x < width; x++) {
            border += (nv21[x] & 0xff) + (nv21[(height - 1) * width + x] & 0xff);
        }
        int background = (int) (border / (2L * width));
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        long sum = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                if (Math.abs(luma - background) >= FACE_CONTRAST) {
                    count++;
                    sum += luma;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count < width * height / 50) {
            return null;
        }
        lastBrightness = (int) (sum / count);
        if (count > bestCount) {
            bestCount = count;
            bestWidth = width;
            bestHeight = height;
            bestLuma = java.util.Arrays.copyOf(nv21, width * height);
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }

    /** The mean luma of the face that FRDetectFace found last. */
    public synchronized int FRGetFaceBrightness() {
        return lastBrightness;
    }

    /** The frame with the largest face so far, in grey; null before any face. */
    public synchronized Bitmap FRGetBestImg() {
        if (bestLuma == null) {
            return null;
        }
        int[] colors = new int[bestWidth * bestHeight];
        for (int i = 0; i < colors.length; i++) {
            int luma = bestLuma[i] & 0xff;
            colors[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
        }
        return Bitmap.createBitmap(colors, bestWidth, bestHeight, Bitmap.Config.ARGB_8888);
    }

    /** Forgets the best image, for a new session. */
    public synchronized void FRRelease() {
        bestLuma = null;
        bestCount = 0;
    }
}
