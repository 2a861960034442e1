// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.a.a;

import com.webank.mbank.wecamera.f.c_2;

/** The settings a camera will be opened with: its preview size. */
public class a_2 {
    private final c_2 previewSize;

    public a_2(c_2 previewSize) {
        this.previewSize = previewSize;
    }

    /** The preview size. */
    public c_2 a() {
        return previewSize;
    }
}
