// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.b;

/** Hears camera errors. */
public interface a_2 {
    void a(d_2 exception);
}
