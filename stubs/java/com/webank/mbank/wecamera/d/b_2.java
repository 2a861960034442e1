// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.d;

/** A camera device: its id and facing. */
public class b_2 {
    public final int id;
    public final int facing;

    public b_2(int id, int facing) {
        this.id = id;
        this.facing = facing;
    }
}
