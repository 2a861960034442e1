// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.f;

/** One preview frame (NV21) and its size. */
public class a_2 {
    private final byte[] data;
    private final c_2 size;

    public a_2(byte[] data, c_2 size) {
        this.data = data;
        this.size = size;
    }

    /** The frame's bytes. */
    public byte[] a() {
        return data;
    }

    /** The frame's size. */
    public c_2 b() {
        return size;
    }
}
