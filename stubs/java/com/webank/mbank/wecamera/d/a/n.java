// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.d.a;

import android.hardware.Camera;

/** Changes camera parameters before they are applied. */
public interface n {
    void a(Camera.Parameters parameters, a_2 camera);
}
