/*
 * Stand-in for the app's native library "app" (libapp), which is not part of this source.
 * The real library hides the page scripts and the night CSS; this one hides nothing:
 * build() keeps nothing, getKeyJni() returns an empty string, and jQuery(wb, name) runs the
 * page function of that name in the WebView: wb.loadUrl("javascript:" + name + "()").
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_app_MainActivity_build(JNIEnv *env, jobject self, jstring text) {
}

JNIEXPORT jstring JNICALL Java_com_app_MainActivity_getKeyJni(JNIEnv *env, jobject self, jstring name) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_app_MainActivity_jQuery(JNIEnv *env, jobject self, jobject wb, jstring name) {
    const char *method = (*env)->GetStringUTFChars(env, name, NULL);
    char script[512];
    snprintf(script, sizeof script, "javascript:%s()", method);
    (*env)->ReleaseStringUTFChars(env, name, method);
    jclass webView = (*env)->GetObjectClass(env, wb);
    jmethodID loadUrl = (*env)->GetMethodID(env, webView, "loadUrl", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, wb, loadUrl, (*env)->NewStringUTF(env, script));
}
