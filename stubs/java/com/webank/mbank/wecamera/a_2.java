// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera;

/** Hears the camera's life: opened (with its config), preview started, closed. */
public abstract class a_2 {
    /** The camera was closed. */
    public void a() {
    }

    /** The preview of device started. */
    public void a(com.webank.mbank.wecamera.d.b_2 device) {
    }

    /** device was opened as camera with config. */
    public void a(com.webank.mbank.wecamera.d.b_2 device, com.webank.mbank.wecamera.d.f_2 camera,
            com.webank.mbank.wecamera.a.a_2 config) {
    }
}
