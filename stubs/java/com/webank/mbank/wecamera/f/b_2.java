// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.f;

/** Gets each preview frame. */
public interface b_2 {
    void a(a_2 frame);
}
