// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.o;

/** Hears that the camera finished what it was asked to do. */
public interface a_2 {
    void onFinish();
}
