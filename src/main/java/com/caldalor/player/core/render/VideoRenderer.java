package com.caldalor.player.core.render;

import android.graphics.SurfaceTexture;

import org.json.JSONObject;

/**
 * Decodes the video stream into the player's Surface.
 */
public interface VideoRenderer {

    /**
     * Creates and starts the decoder.
     */
    void start();

    /**
     * Stops and frees the decoder. Packets fed afterwards are dropped.
     */
    void release();

    /**
     * @return true once the decoder takes packets
     */
    boolean isReady();

    /**
     * Applies the decode settings from the session (the padList's decode.video), null for none.
     */
    void configure(JSONObject decodeConfig);

    /**
     * Queues one packet: length bytes from offset, tag 0 I frame, 1 P frame, 2 SPS, 3 PPS.
     */
    void feed(byte[] data, int offset, int length, int tag);

    /**
     * Sets the video flipped; takes effect when the decoder is created.
     */
    void setRendererFlag(boolean flag);

    void setMimeType(String mimeType);

    void setVideoSize(int width, int height);

    /**
     * Called for each frame that reached the view's texture.
     */
    void updateTexture(SurfaceTexture surfaceTexture);

    /**
     * @return the mean time in ms from feeding a frame to its drawing, 0 before any frame drew
     */
    float getFrameDelay();

    RenderStats getStats();
}
