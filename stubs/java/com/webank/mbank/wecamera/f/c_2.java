// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.f;

/** A size: a width, b height. */
public class c_2 {
    public final int a;
    public final int b;

    public c_2(int width, int height) {
        this.a = width;
        this.b = height;
    }

    /** The height. */
    public int b() {
        return b;
    }

    /** The width. */
    public int c() {
        return a;
    }

    @Override
    public String toString() {
        return a + "x" + b;
    }
}
