// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.d;

/** An opened camera. */
public interface f_2 {
}
