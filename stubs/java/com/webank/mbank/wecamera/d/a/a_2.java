// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.d.a;

import android.hardware.Camera;

/** An opened android.hardware.Camera and its id. */
public class a_2 implements com.webank.mbank.wecamera.d.f_2 {
    private final Camera camera;
    private final int id;

    public a_2(Camera camera, int id) {
        this.camera = camera;
        this.id = id;
    }

    /** The camera. */
    public Camera a() {
        return camera;
    }

    /** The camera id. */
    public int d() {
        return id;
    }
}
