/* Stand-in for the AliRTC SDK's native renderer behind org.webrtc.sdk.SophonTextureView's three
 * native methods (a native library that can't be had). It keeps the surface and size it is told
 * and logs each event through android.util.Log under the tag "SophonRender". The build compiles it
 * with gcc into target/native/libsophonrender.so; com.alivc.rtc.NativeLibraryLoader loads it. */
#include <jni.h>
#include <stdio.h>

static jobject surface;
static int width, height;

static void say(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "SophonRender"), (*env)->NewStringUTF(env, text));
}

static void keep(JNIEnv *env, jobject s) {
    if (surface != NULL) (*env)->DeleteGlobalRef(env, surface);
    surface = s == NULL ? NULL : (*env)->NewGlobalRef(env, s);
}

JNIEXPORT void JNICALL Java_org_webrtc_sdk_SophonTextureView_nativeNotifySurfaceCreated(JNIEnv *env, jobject view, jlong handle, jobject s) {
    char text[64];
    keep(env, s);
    snprintf(text, sizeof text, "created %lld", (long long) handle);
    say(env, text);
}

JNIEXPORT void JNICALL Java_org_webrtc_sdk_SophonTextureView_nativeNotifySurfaceChanged(JNIEnv *env, jobject view, jlong handle, jobject s,
        jint w, jint h) {
    char text[64];
    keep(env, s);
    width = w;
    height = h;
    snprintf(text, sizeof text, "changed %lld %dx%d", (long long) handle, width, height);
    say(env, text);
}

JNIEXPORT void JNICALL Java_org_webrtc_sdk_SophonTextureView_nativeNotifySurfaceDestroyed(JNIEnv *env, jobject view, jlong handle, jobject s) {
    char text[64];
    keep(env, NULL);
    snprintf(text, sizeof text, "destroyed %lld", (long long) handle);
    say(env, text);
}
