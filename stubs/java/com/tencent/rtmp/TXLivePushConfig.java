// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): the pusher's settings.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    int videoResolution;
    Bitmap watermark;
    Bitmap pauseImage;

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    /** The image laid over the pushed video at x, y. */
    public void setWatermark(Bitmap image, int x, int y) {
        watermark = image;
    }

    /** The image pushed in place of the camera while the push is paused. */
    public void setPauseImg(Bitmap image) {
        pauseImage = image;
    }
}
