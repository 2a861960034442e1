/*
 * Java side of the JNI bridge to the native play-engine library. Each instance obtains a native
 * handle from nativeInit and keeps it in mNativePtr, and every instance method passes that handle
 * as the last argument of its native counterpart; finalize hands it to nativeFinalize and then
 * zeroes it. Native int results are turned into booleans where 0 means success, except sendMessage
 * and sendData, which return the raw value. The static initPlayer, versionCode and versionName
 * methods fall back to false, -1 and "" when the native call throws an Exception. TypeSpec packs a
 * type and a subtype into one int.
 */
package com.caldalor.player.core;

import androidx.annotation.Keep;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * NativePlayer.java：Native 播放器，JNI 调用 so 的中间层
 */
public class NativePlayer {
    // so 库名称
    public static final String NATIVE_LIB_NAME = "play-engine";
    public static final String FULL_LIB_NAME = "libplay-engine.so";

    @Keep
    public static class TypeSpec {
        private static final int TYPE_SHIFT = 16;

        /**
         * The type goes into the upper 16 bits and the subtype into the lower 16, with extra bits
         * masked off: type 2 and subType 5 give (2 << 16) | 5 = 131077.
         */
        public static int makeTypeSpec(int type, int subType) {
            return ((type & 0xFFFF) << TYPE_SHIFT) | (subType & 0xFFFF);
        }

        /**
         * The arithmetic shift makes types 0 to 0x7FFF round-trip; for 131077 it returns 2. A type
         * with bit 15 set comes back sign-extended, so 0x8000 returns -32768.
         */
        public static int getType(int typeSpec) {
            return (typeSpec >> TYPE_SHIFT);
        }

        public static int getSubType(int typeSpec) {
            return (typeSpec & 0xFFFF);
        }
    }

    /**
     * NativePlayerWrapper.PlayEventDispatcher implements most of these methods and leaves
     * onPlayStateChanged, onPlayError and onUpdateVideoSize to its subclasses.
     */
    public interface NativePlayerListener {

        /*用户自定义消息*/
        void onRemoteMessage(int msgType, String msgKey, int msgLength, String msgValue);

        void onPlayStateChanged(int state);

        void onPlayError(int status, int errorFrom, int errorCode, String errorMessage);

        void onVideoDataReceived(byte[] data, int flag);

        void onAudioDataReceived(byte[] data);


        void onScreenOrientationChanged(boolean isPortrait);

        void onCapTypeChanged(int capType);

        void onUpdateNetworkDelay(int deltaTime);

        void onUpdateVideoSize(int width, int height);

        void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps);

        void onPlayPropertyChanged(String propertyName, int before, int after);
    }

    /**
     * 0 means no native object; finalize sets the field back to 0 after releasing the handle.
     */
    private long mNativePtr = 0;

    public NativePlayer() {
        mNativePtr = nativeInit();
    }

    /**
     * Returns native success as true, and false if globalNativeInit throws an Exception.
     */
    public static boolean initPlayer(){
        boolean ret = false;
        try {
            ret = globalNativeInit();
        }catch (Exception e){

        }

        return ret;
    }

    public static int versionCode(){
        int ret = -1;
        try {
            ret = nativeGetVersionCode();
        }catch (Exception e){

        }

        return ret;
    }

    public static String versionName(){
        String ret = "";
        try {
            ret = nativeGetVersionName();
        }catch (Exception e){

        }

        return ret;
    }

    /**
     * Runs when the garbage collector finalizes the object; super.finalize sits in finally, so it
     * still runs if nativeFinalize throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFinalize(mNativePtr);
            mNativePtr = 0;
        } finally {
            super.finalize();
        }
    }

    /*java堆内存*/
    public int sendData(int dataType, int subtype, byte[] data, int offset, int length, int flags) {
        return nativeSendData(dataType, subtype, data, offset, length, flags, mNativePtr);
    }

    /*ByteBuffer 数据，direct 时走 native 内存*/
    public int sendData(int dataType, int subtype, ByteBuffer data, int offset, int length) {
        // Only null and the offset are checked here: with remaining 20, an offset of 20 passes and
        // 21 returns -1. The length goes to native as given.
        if (data == null || offset < 0 || offset > data.remaining()) {
            return -1;
        }
        int lenRet;
        // A direct buffer is passed as the object plus its position. A heap buffer is passed as
        // its backing array, starting at arrayOffset + position. Example: arrayOffset 4 and
        // position 10 give a base of 14, before offset is added. A heap buffer has no flags to
        // pass, so 0 goes as flags.
        if (data.isDirect()) {
            lenRet = nativeSendNativeData(dataType, subtype, data, data.position(), offset, length, mNativePtr);
        } else {
            lenRet = nativeSendData(dataType, subtype, unsafeArray(data), unsafeArrayOffset(data) + data.position() + offset, length, 0, mNativePtr);
        }

        /*消费已发送的长度*/
        if (lenRet > 0) {
            ((Buffer) data).position(data.position() + lenRet);
        }
        // A result of 0 or less leaves the position unchanged. Otherwise the position moves by
        // lenRet alone, not by offset: position 10, offset 4 and lenRet 6 leave it at 16.
        return lenRet;
    }


    /**
     * Only the native side is given the listener here; NativePlayerWrapper also keeps a Java
     * reference to it.
     */
    public void setListener(NativePlayerListener listener) {
        nativeSetListener(listener, mNativePtr);
    }

    /**
     * count, xs, ys and pressures describe the touch points; the result is true only when native
     * returns 0.
     */
    public boolean sendTouchEvent(int action, int count, int[] xs, int[] ys, float[] pressures) {
        return nativeSendTouchEvent(action, count, xs, ys, pressures, mNativePtr) == 0;
    }

    public int sendMessage(String name, String values) {
        return nativeSendMessage(name, values, mNativePtr);
    }

    public boolean sendKeyCode(int keyCodeType, int keyCode, int keyAction) {
        return nativeSendKeyCode(keyCodeType, keyCode, keyAction, mNativePtr) == 0;
    }

    public boolean sendKeyEvent(int eventCode, int extra) {
        return nativeSendKeyEvent(eventCode, extra, mNativePtr) == 0;
    }

    public void setProperty(String name, int value) {
        nativeSetProperty(name, value, mNativePtr);
    }

    /**
     * The three-argument start maps to nativeStart and the four-argument one to nativeStartEx;
     * both treat 0 as success.
     */
    public boolean start(String appId,String token, SWPlayProperty property) {
        return nativeStart(appId,token, property, mNativePtr) == 0;
    }

    public boolean start(String appId,String appSecret,String token, SWPlayProperty property) {
        return nativeStartEx(appId,appSecret,token, property, mNativePtr) == 0;
    }

    public void stop() {
        nativeStop(mNativePtr);
    }

    /**
     * ByteBuffer.array throws for a read-only buffer or one without an accessible array, so only
     * writable heap buffers reach the heap path.
     */
    private static byte[] unsafeArray(ByteBuffer buffer) {
        return buffer.array();
    }

    private static int unsafeArrayOffset(ByteBuffer buffer) {
        return buffer.arrayOffset();
    }

    private native static boolean globalNativeInit();

    private native static int nativeGetVersionCode();

    private native static String nativeGetVersionName();

    /**
     * The returned value is the handle that every instance native method receives as nativePtr.
     */
    private native long nativeInit();

    private native void nativeFinalize(long nativePtr);

    private native int nativeSendData(int dataType, int subtype, byte[] data, int offset, int length, int flags, long nativePtr);

    /**
     * A direct buffer goes over as an Object, together with its position as base and the caller's
     * offset kept separate.
     */
    private native int nativeSendNativeData(int dataType, int subtype, Object data, int base, int offset, int length, long nativePtr);

    private native void nativeSetListener(NativePlayerListener listener, long nativePtr);

    private native int nativeSendTouchEvent(int action, int count, int[] xs, int[] ys, float[] pressures, long nativePtr);

    private native int nativeSendMessage(String name, String args, long nativePtr);

    private native int nativeSendKeyCode(int keyCodeType, int keyCode, int keyAction, long nativePtr);

    private native int nativeSendKeyEvent(int eventCode, int extra, long nativePtr);

    private native int nativeSetProperty(String name, int value, long nativePtr);

    private native int nativeStart(String appId,String token, SWPlayProperty property, long nativePtr);

    private native int nativeStartEx(String appId,String appSecret,String token, SWPlayProperty property, long nativePtr);

    private native int nativeStop(long nativePtr);


}
