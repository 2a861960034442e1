// Stand-in for Tencent's LiteAV SDK (native, no registry serves it): the view a player renders into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the SDK's log overlay; the stand-in has none. */
    public void setLogMargin(float left, float right, float top, float bottom) {
    }

    public void showLog(boolean show) {
    }

    public void onDestroy() {
        removeAllViews();
    }
}
