package com.caldalor.player.core.render;

import android.view.Surface;

import com.caldalor.player.core.IPlayEngine;
import com.caldalor.player.core.SWLog;
import com.caldalor.player.core.SWPlayProperty;
import com.caldalor.player.core.VideoSizeListener;

/**
 * Makes the video renderer of a play engine.
 */
public final class VideoRendererFactory {
    private static final SWLog logger = SWLog.getLogger("VideoRendererFactory");

    private VideoRendererFactory() {
    }

    /**
     * @param engine the engine the renderer plays for, may be null
     * @param property the play property; encode type 10 selects HEVC, may be null
     * @param surface where frames are drawn, may be null
     * @param sizeListener told the video size, may be null
     */
    public static VideoRenderer create(IPlayEngine engine, SWPlayProperty property, Surface surface,
                                       VideoSizeListener sizeListener) {
        logger.d("create renderer for " + engine + " on " + surface);
        HeaderCacheRenderer renderer = new HeaderCacheRenderer(surface, sizeListener);
        if (property != null && property.getEncodeType() == 10) {
            renderer.setMimeType("video/hevc");
        }
        return renderer;
    }
}
