/*
 * Wraps a MediaCodec video decoder that renders into a given Surface, feeding it packets and
 * draining decoded output in the same call. Each fed packet of tag 3, 2 or 0 is copied into a
 * per-tag cache before queueing, and non-header feed times are queued and matched oldest first
 * against draw callbacks to keep a smoothed feed-to-draw delay. All decoder calls happen under
 * this object's lock; release drains, stops and frees the decoder, then reports to the drawn
 * listener outside the lock. Feed and configure do nothing until start has run, and the flip flag,
 * mime type and size are read only when start builds the format.
 */
package com.caldalor.player.core.render;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import com.caldalor.player.core.SWLog;
import com.caldalor.player.core.VideoSizeListener;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Decodes the stream with MediaCodec straight into the view's Surface. It keeps the last header
 * (tag 3), key (tag 2) and I frame (tag 0) packets, so that a renderer built for a new surface can
 * be fed them first.
 */
public class HeaderCacheRenderer implements VideoRenderer {
    private static final SWLog logger = SWLog.getLogger("HeaderCacheRenderer");
    /**
     * Each feed waits at most 10 ms (10000 us) for a free input buffer before dropping the packet.
     */
    private static final long INPUT_TIMEOUT_US = 10000;

    /**
     * Told once the renderer has drawn its last frame on release.
     */
    public interface DrawnListener {
        void onDrawn();
    }

    private final Surface surface;
    private final VideoSizeListener sizeListener;
    private final RenderStats stats = new RenderStats();
    /**
     * Reused by every drainOutput call, which only runs while this object's lock is held.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Feed times (ms) of the frames not drawn yet, oldest first.
     */
    private final ArrayDeque<Long> feedTimes = new ArrayDeque<>();
    /**
     * Null before start and after release; feed, configure and isReady check it.
     */
    private MediaCodec codec;
    /**
     * Kept so configure can add keys to the same format and reconfigure the decoder with it.
     */
    private MediaFormat format;
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Read only by start, which then sets a 180-degree rotation on the format.
     */
    private boolean flipped;
    /**
     * Defaults used for the format until decoded output reports a size; setVideoSize changes them
     * for the next start.
     */
    private int width = 720;
    private int height = 1280;
    /**
     * Written by setFlushing without the lock and read by feed and isReady under it.
     */
    private volatile boolean flushing;
    /**
     * Written by updateTexture and read by getFrameDelay, neither holding the lock.
     */
    private volatile float frameDelay;
    /**
     * Latest copies of the tag 3, 2 and 0 packets; each is replaced by every new packet of its
     * tag.
     */
    private byte[] headerData;
    private byte[] keyData;
    private byte[] frameData;
    private DrawnListener drawnListener;

    HeaderCacheRenderer(Surface surface, VideoSizeListener sizeListener) {
        this.surface = surface;
        this.sizeListener = sizeListener;
    }

    @Override
    public synchronized void start() {
        // Width and height are the last ones known, so a restart after a size change uses the
        // decoded size.
        format = MediaFormat.createVideoFormat(mimeType, width, height);
        if (flipped) {
            format.setInteger(MediaFormat.KEY_ROTATION, 180);
        }
        try {
            codec = MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            throw new IllegalStateException("no decoder for " + mimeType, e);
        }
        // Flag 0 configures a decoder; the surface receives the rendered output buffers.
        codec.configure(format, surface, null, 0);
        codec.start();
        logger.d("decoder " + mimeType + " started");
    }

    /**
     * Drains what the decoder still holds onto the surface, frees it, then tells the drawn
     * listener.
     */
    @Override
    public void release() {
        DrawnListener listener;
        synchronized (this) {
            // Set first so feed drops packets and isReady turns false even if stopping fails.
            flushing = true;
            if (codec != null) {
                try {
                    drainOutput();
                    codec.stop();
                } finally {
                    codec.release();
                    codec = null;
                }
            }
            stats.ended();
            listener = drawnListener;
        }
        // Called after leaving the synchronized block, so the listener runs without this
        // renderer's lock.
        if (listener != null) {
            listener.onDrawn();
        }
    }

    @Override
    public synchronized boolean isReady() {
        return codec != null && !flushing;
    }

    /**
     * Each entry with an int, long or string value becomes a MediaFormat key, and the decoder is
     * configured again with them.
     */
    @Override
    public synchronized void configure(JSONObject decodeConfig) {
        // Nothing is applied before start or after release.
        if (decodeConfig == null || codec == null) {
            return;
        }
        for (Iterator<String> keys = decodeConfig.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = decodeConfig.opt(key);
            // Only int, long and string values are copied; doubles, booleans and nested objects
            // are skipped.
            if (value instanceof Integer) {
                format.setInteger(key, (Integer) value);
            } else if (value instanceof Long) {
                format.setLong(key, (Long) value);
            } else if (value instanceof String) {
                format.setString(key, (String) value);
            }
        }
        // A MediaCodec can only be configured from the stopped state, so it is stopped and started
        // again around configure.
        codec.stop();
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    @Override
    public synchronized void feed(byte[] data, int offset, int length, int tag) {
        // Dropped packets are neither counted nor cached.
        if (codec == null || flushing) {
            return;
        }
        stats.frameReceived();
        // The copy is taken before an input buffer is sought, so a packet dropped for a full
        // decoder is still cached.
        if (tag == 3) {
            headerData = Arrays.copyOfRange(data, offset, offset + length);
        } else if (tag == 2) {
            keyData = Arrays.copyOfRange(data, offset, offset + length);
        } else if (tag == 0) {
            frameData = Arrays.copyOfRange(data, offset, offset + length);
        }
        int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
        if (index < 0) {
            logger.w("decoder input full, packet dropped");
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        input.put(data, offset, length);
        // Tags 2 and 3 go in as codec config, tag 0 as a key frame, any other tag with no flags.
        boolean header = tag == 2 || tag == 3;
        int flags = header ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : (tag == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        // Timestamp in microseconds from the millisecond clock, e.g. 12345 ms becomes 12345000 us.
        codec.queueInputBuffer(index, 0, length, SystemClock.elapsedRealtime() * 1000, flags);
        // Config packets draw no frame, so they get no feed time; otherwise updateTexture would
        // pair draws with the wrong feeds.
        if (!header) {
            synchronized (feedTimes) {
                feedTimes.add(SystemClock.elapsedRealtime());
            }
        }
        // Draining after each packet renders frames as soon as the decoder has them.
        drainOutput();
    }

    /**
     * Renders every decoded frame to the surface, and reports a new output size.
     */
    private void drainOutput() {
        int index;
        // Timeout 0 means no waiting: the loop ends once the decoder has nothing ready; other
        // negative codes are skipped.
        while ((index = codec.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat output = codec.getOutputFormat();
                if (output.containsKey(MediaFormat.KEY_WIDTH) && output.containsKey(MediaFormat.KEY_HEIGHT)) {
                    setVideoSize(output.getInteger(MediaFormat.KEY_WIDTH), output.getInteger(MediaFormat.KEY_HEIGHT));
                }
            } else if (index >= 0) {
                // Render flag true sends the buffer to the surface; without a surface the buffer
                // is only returned.
                codec.releaseOutputBuffer(index, surface != null);
            }
        }
    }

    @Override
    public synchronized void setRendererFlag(boolean flag) {
        flipped = flag;
    }

    /**
     * A running decoder is replaced by one for the new type.
     */
    @Override
    public synchronized void setMimeType(String mimeType) {
        // Stored even when no decoder runs, so the next start uses it.
        this.mimeType = mimeType;
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
            // start is reentered under the held lock and rebuilds the format with the current flip
            // and size.
            start();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        // The listener is told only on a real change; when called from drainOutput it runs with
        // this renderer's lock held.
        if (width == this.width && height == this.height) {
            return;
        }
        this.width = width;
        this.height = height;
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(width, height);
        }
    }

    /**
     * Each call is one drawn frame: its delay since feeding goes into the running mean.
     */
    @Override
    public void updateTexture(SurfaceTexture surfaceTexture) {
        stats.frameDrew();
        Long fedAt;
        synchronized (feedTimes) {
            // The oldest pending feed time is paired with this draw.
            fedAt = feedTimes.poll();
        }
        if (fedAt != null) {
            float delay = SystemClock.elapsedRealtime() - fedAt;
            // The first sample seeds the mean, later ones weigh 0.2: mean 40 and delay 50 give
            // 40*0.8+50*0.2 = 42 ms.
            frameDelay = frameDelay == 0 ? delay : frameDelay * 0.8f + delay * 0.2f;
        }
    }

    @Override
    public float getFrameDelay() {
        return frameDelay;
    }

    @Override
    public RenderStats getStats() {
        return stats;
    }

    public synchronized byte[] getHeaderData() {
        return headerData;
    }

    public synchronized byte[] getKeyData() {
        return keyData;
    }

    public synchronized byte[] getFrameData() {
        return frameData;
    }

    public synchronized void setDrawnListener(DrawnListener drawnListener) {
        this.drawnListener = drawnListener;
    }

    /**
     * While flushing, packets are dropped.
     */
    public void setFlushing(boolean flushing) {
        this.flushing = flushing;
    }
}
