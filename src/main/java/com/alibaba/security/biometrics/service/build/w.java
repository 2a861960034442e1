/*
 * An abstract base for subclasses to fill in. It declares frame entry points that take raw bytes
 * with width, height and rotation, and a setup call that takes a Context and ALBiometricsParams.
 * It also declares getters for byte arrays, float arrays, a Rect, an ABDetectType and a list of
 * ABFaceFrame. Its only concrete code is the setter for d.
 */
package com.alibaba.security.biometrics.service.build;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.alibaba.security.biometrics.service.model.detector.ABDetectType;
import com.alibaba.security.biometrics.service.model.detector.ABFaceFrame;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;

import java.util.ArrayList;

/**
 * 检测器基类
 */
public abstract class w {

    public static final int a = 1;

    public static final int b = 2;

    public static final int c_4 = 3;

    /**
     * Null until a(L) assigns it; it is public, so subclasses read it directly.
     */
    public L d;


    public abstract void a(ABDetectType detectType);
    public abstract boolean a(Context context, ALBiometricsParams params);
    public abstract void a(int mode);
    public abstract boolean a(byte[] data, final int width, final int height, final int rotation);
    public abstract Bundle b(byte[] data, final int width, final int height, final int rotation);
    public abstract byte[] b();
    public abstract byte[] d();
    public abstract byte[] f();
    public abstract byte[] h();
    public abstract float[] g();
    public abstract float[] i();
    public abstract String e();
    public abstract Rect c();
    public abstract ABDetectType a();
    public abstract String k();
    public abstract ArrayList<ABFaceFrame> j();
    public abstract boolean l();
    public abstract void m();
    public abstract void n();

    public void a(L d){
        this.d = d;
    }

}
