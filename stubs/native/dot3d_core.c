/*
 * Stand-in for the app's native core (C++/Qt, a host program that is not part of this repository).
 * It implements every native method that the Java side declares, records each call with its arguments
 * in the log (android.util.Log, tag "Dot3dCore"), and returns plain values. It never drives the Java side.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

typedef struct { char s[1024]; } Text;

static Text text(JNIEnv *env, jstring js)
{
    Text t = { "null" };
    if (js) {
        const char *chars = (*env)->GetStringUTFChars(env, js, NULL);
        snprintf(t.s, sizeof t.s, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, js, chars);
    }
    return t;
}

static const char *flag(jboolean b) { return b ? "true" : "false"; }

static void record(JNIEnv *env, const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Dot3dCore");
    jstring message = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

#define ACTIVITY(name) JNIEXPORT void JNICALL Java_de_ralrazo_Dot3dActivity_##name
#define NO_ARGS(name) ACTIVITY(name)(JNIEnv *env, jclass cls) { record(env, #name "()"); }
#define STRING_ARG(name) ACTIVITY(name)(JNIEnv *env, jclass cls, jstring s) { record(env, #name "(%s)", text(env, s).s); }

NO_ARGS(onReceivedStartWithSaveState)
NO_ARGS(saveState)
NO_ARGS(onJavaAppResume)
NO_ARGS(onJavaAppPause)
NO_ARGS(onJavaAppStop)
NO_ARGS(onJavaAppRestart)
NO_ARGS(onOsRequestsAppDestroy)
STRING_ARG(onReceivedFileLoadIntent)
STRING_ARG(onReceivedStartWithFileLoadIntent)
STRING_ARG(setupBreakPad)
STRING_ARG(writeToPlog)

ACTIVITY(onJavaSensorConnected)(JNIEnv *env, jclass cls, jint vid, jint pid, jstring deviceFd, jstring serialNumber, jstring extraData)
{
    record(env, "onJavaSensorConnected(%d, %d, %s, %s, %s)", vid, pid, text(env, deviceFd).s, text(env, serialNumber).s, text(env, extraData).s);
}

ACTIVITY(onJavaSensorDisconnected)(JNIEnv *env, jclass cls, jint vid, jint pid, jstring deviceFd)
{
    record(env, "onJavaSensorDisconnected(%d, %d, %s)", vid, pid, text(env, deviceFd).s);
}

ACTIVITY(onJavaAppFocusChanged)(JNIEnv *env, jclass cls, jboolean isFocused)
{
    record(env, "onJavaAppFocusChanged(%s)", flag(isFocused));
}

ACTIVITY(onReturnedFromGoogleSignIn)(JNIEnv *env, jclass cls, jboolean success)
{
    record(env, "onReturnedFromGoogleSignIn(%s)", flag(success));
}

ACTIVITY(onReturnedFromFindFile)(JNIEnv *env, jclass cls, jboolean success, jstring path)
{
    record(env, "onReturnedFromFindFile(%s, %s)", flag(success), text(env, path).s);
}

ACTIVITY(javaGravityUpdate)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    record(env, "javaGravityUpdate(%g, %g, %g)", x, y, z);
}

JNIEXPORT jboolean JNICALL Java_de_ralrazo_Dot3dActivity_getIsTracking(JNIEnv *env, jclass cls)
{
    record(env, "getIsTracking()");
    return JNI_FALSE;
}

/* The core handles the volume keys itself. */
JNIEXPORT jboolean JNICALL Java_de_ralrazo_Dot3dActivity_handleDispatchedKeyEvents(JNIEnv *env, jclass cls, jint keyCode, jint keyAction, jint eventFlags, jint repeatCount)
{
    record(env, "handleDispatchedKeyEvents(%d, %d, %d, %d)", keyCode, keyAction, eventFlags, repeatCount);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_de_ralrazo_Dot3dActivity_getVersionString(JNIEnv *env, jclass cls)
{
    record(env, "getVersionString()");
    return (*env)->NewStringUTF(env, "Dot3D_stand-in_0000000");
}

JNIEXPORT jstring JNICALL Java_de_ralrazo_Dot3dActivity_getCPUABI(JNIEnv *env, jclass cls)
{
    record(env, "getCPUABI()");
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#else
    return (*env)->NewStringUTF(env, "unknown");
#endif
}

JNIEXPORT void JNICALL Java_de_ralrazo_TangoConnectionManager_tangoOnCreate(JNIEnv *env, jclass cls, jobject activity)
{
    record(env, "tangoOnCreate()");
}

JNIEXPORT void JNICALL Java_de_ralrazo_TangoConnectionManager_onTangoServiceConnected(JNIEnv *env, jclass cls, jobject binder)
{
    record(env, "onTangoServiceConnected()");
}

JNIEXPORT void JNICALL Java_de_ralrazo_TangoConnectionManager_tangoOnPause(JNIEnv *env, jclass cls)
{
    record(env, "tangoOnPause()");
}
