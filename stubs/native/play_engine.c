/* Stand-in for libplay-engine, the vendor's native streaming engine: each NativePlayer native hands its call to the Java stand-in of the cloud device, playengine.CloudDevice. */
#include <jni.h>
#include <stdint.h>

#define DEVICE_CLASS "playengine/CloudDevice"

/* The native handle is a global reference to the session's CloudDevice. */
static jobject device_of(jlong ptr) {
    return (jobject) (intptr_t) ptr;
}

static jmethodID method_of(JNIEnv *env, jobject device, const char *name, const char *signature) {
    jclass clazz = (*env)->GetObjectClass(env, device);
    jmethodID method = (*env)->GetMethodID(env, clazz, name, signature);
    (*env)->DeleteLocalRef(env, clazz);
    return method;
}

static jmethodID static_method_of(JNIEnv *env, jclass *clazz, const char *name, const char *signature) {
    *clazz = (*env)->FindClass(env, DEVICE_CLASS);
    return *clazz == NULL ? NULL : (*env)->GetStaticMethodID(env, *clazz, name, signature);
}

JNIEXPORT jboolean JNICALL Java_com_caldalor_player_core_NativePlayer_globalNativeInit(JNIEnv *env, jclass caller) {
    jclass clazz;
    jmethodID method = static_method_of(env, &clazz, "globalInit", "()Z");
    return method == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, clazz, method);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeGetVersionCode(JNIEnv *env, jclass caller) {
    jclass clazz;
    jmethodID method = static_method_of(env, &clazz, "versionCode", "()I");
    return method == NULL ? -1 : (*env)->CallStaticIntMethod(env, clazz, method);
}

JNIEXPORT jstring JNICALL Java_com_caldalor_player_core_NativePlayer_nativeGetVersionName(JNIEnv *env, jclass caller) {
    jclass clazz;
    jmethodID method = static_method_of(env, &clazz, "versionName", "()Ljava/lang/String;");
    return method == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, clazz, method);
}

JNIEXPORT jlong JNICALL Java_com_caldalor_player_core_NativePlayer_nativeInit(JNIEnv *env, jobject thiz) {
    jclass clazz = (*env)->FindClass(env, DEVICE_CLASS);
    if (clazz == NULL) {
        return 0;
    }
    jmethodID constructor = (*env)->GetMethodID(env, clazz, "<init>", "()V");
    jobject device = (*env)->NewObject(env, clazz, constructor);
    if (device == NULL) {
        return 0;
    }
    return (jlong) (intptr_t) (*env)->NewGlobalRef(env, device);
}

JNIEXPORT void JNICALL Java_com_caldalor_player_core_NativePlayer_nativeFinalize(JNIEnv *env, jobject thiz, jlong ptr) {
    if (ptr == 0) {
        return;
    }
    jobject device = device_of(ptr);
    (*env)->CallVoidMethod(env, device, method_of(env, device, "release", "()V"));
    (*env)->DeleteGlobalRef(env, device);
}

/* Sends a copy of length bytes from address to the device. */
static jint send_bytes(JNIEnv *env, jlong ptr, jint type, jint subtype, const jbyte *address, jint length, jint flags) {
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    if (bytes == NULL) {
        return -1;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, length, address);
    jobject device = device_of(ptr);
    jint sent = (*env)->CallIntMethod(env, device, method_of(env, device, "receiveData", "(II[BI)I"), type, subtype, bytes, flags);
    (*env)->DeleteLocalRef(env, bytes);
    return sent;
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSendData(JNIEnv *env, jobject thiz, jint type, jint subtype,
        jbyteArray data, jint offset, jint length, jint flags, jlong ptr) {
    if (ptr == 0 || data == NULL || offset < 0 || length < 0 || offset > (*env)->GetArrayLength(env, data) - length) {
        return -1;
    }
    jbyte *elements = (*env)->GetByteArrayElements(env, data, NULL);
    jint sent = send_bytes(env, ptr, type, subtype, elements + offset, length, flags);
    (*env)->ReleaseByteArrayElements(env, data, elements, JNI_ABORT);
    return sent;
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSendNativeData(JNIEnv *env, jobject thiz, jint type, jint subtype,
        jobject data, jint base, jint offset, jint length, jlong ptr) {
    jbyte *address = data == NULL ? NULL : (jbyte *) (*env)->GetDirectBufferAddress(env, data);
    if (ptr == 0 || address == NULL || base < 0 || offset < 0 || length < 0
            || (jlong) base + offset + length > (*env)->GetDirectBufferCapacity(env, data)) {
        return -1;
    }
    return send_bytes(env, ptr, type, subtype, address + base + offset, length, 0);
}

JNIEXPORT void JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSetListener(JNIEnv *env, jobject thiz, jobject listener, jlong ptr) {
    if (ptr == 0) {
        return;
    }
    jobject device = device_of(ptr);
    (*env)->CallVoidMethod(env, device, method_of(env, device, "setListener", "(Lcom/caldalor/player/core/NativePlayer$NativePlayerListener;)V"), listener);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSendTouchEvent(JNIEnv *env, jobject thiz, jint eventId, jint count,
        jintArray pointerIds, jintArray x, jfloatArray y, jlong ptr) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "touch", "(II[I[I[F)I"), eventId, count, pointerIds, x, y);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSendMessage(JNIEnv *env, jobject thiz, jstring name, jstring args, jlong ptr) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "message", "(Ljava/lang/String;Ljava/lang/String;)I"), name, args);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSendKeyCode(JNIEnv *env, jobject thiz, jint keyCodeType, jint keyCode,
        jint keyAction, jlong ptr) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "keyCode", "(III)I"), keyCodeType, keyCode, keyAction);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSendKeyEvent(JNIEnv *env, jobject thiz, jint keyEvent, jint extra, jlong ptr) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "keyEvent", "(II)I"), keyEvent, extra);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeSetProperty(JNIEnv *env, jobject thiz, jstring name, jint value, jlong ptr) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "setProperty", "(Ljava/lang/String;I)I"), name, value);
}

static jint start(JNIEnv *env, jlong ptr, jstring first, jstring second, jstring third, jobject property) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "start",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/caldalor/player/core/SWPlayProperty;)I"),
            first, second, third, property);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeStart(JNIEnv *env, jobject thiz, jstring appId, jstring token,
        jobject property, jlong ptr) {
    return start(env, ptr, appId, token, NULL, property);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeStartEx(JNIEnv *env, jobject thiz, jstring appId, jstring appSecret,
        jstring token, jobject property, jlong ptr) {
    return start(env, ptr, appId, appSecret, token, property);
}

JNIEXPORT jint JNICALL Java_com_caldalor_player_core_NativePlayer_nativeStop(JNIEnv *env, jobject thiz, jlong ptr) {
    if (ptr == 0) {
        return -1;
    }
    jobject device = device_of(ptr);
    return (*env)->CallIntMethod(env, device, method_of(env, device, "stop", "()I"));
}
