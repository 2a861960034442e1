// Stand-in for WeBank's camera library (not served by any registry): a small working replacement
// over android.hardware.Camera.
package com.webank.mbank.wecamera.b;

/**
 * A camera error of one kind: 1 no camera of the facing asked for, 3 no camera permission, 11 the
 * camera would not open, 21 the preview would not start.
 */
public class d_2 extends RuntimeException {
    public static final int NO_CAMERA = 1;
    public static final int NO_PERMISSION = 3;
    public static final int OPEN_FAILED = 11;
    public static final int PREVIEW_FAILED = 21;
    private final int kind;

    public d_2(int kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    /** The kind of error. */
    public int a() {
        return kind;
    }

    /** The message. */
    public String c() {
        return getMessage();
    }
}
