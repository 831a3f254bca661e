/*
 * Stand-in for libmylib (the maker's AVI-to-MP4 export, not available), as far as
 * com.bd.dvrkit.Mylib needs it to load: the static initializer registers the Java callback object
 * the export reports to. The AVI export itself (nativeExport, nativeCancel) is not here.
 */
#include <jni.h>

static jobject g_callback;

JNIEXPORT void JNICALL
Java_com_bd_dvrkit_Mylib_initNativeCallback(JNIEnv *env, jclass clazz, jobject callback)
{
    if (g_callback != NULL) {
        (*env)->DeleteGlobalRef(env, g_callback);
    }
    g_callback = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
}
