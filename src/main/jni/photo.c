/*
 * libphoto: PhotoProxy's native loader. Keeps one decoded picture at a time: nativeLoadResizedBitmap decodes
 * and scales it through the platform's BitmapFactory and Bitmap, the getters read it, nativeDeleteBitmap frees it.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static jint *pixels;
static jint width;
static jint height;

JNIEXPORT void JNICALL Java_com_android_lib_photo_PhotoProxy_nativeDeleteBitmap(JNIEnv *env, jclass cls) {
    free(pixels);
    pixels = NULL;
    width = height = 0;
}

JNIEXPORT jint JNICALL Java_com_android_lib_photo_PhotoProxy_nativeGetBitmapWidth(JNIEnv *env, jclass cls) {
    return width;
}

JNIEXPORT jint JNICALL Java_com_android_lib_photo_PhotoProxy_nativeGetBitmapHeight(JNIEnv *env, jclass cls) {
    return height;
}

JNIEXPORT void JNICALL Java_com_android_lib_photo_PhotoProxy_nativeGetBitmapRow(JNIEnv *env, jclass cls,
        jint row, jintArray out) {
    (*env)->SetIntArrayRegion(env, out, 0, width, pixels + (size_t) row * width);
}

/* Decodes the file and scales it to about pixelCount pixels, keeping its aspect; 0 on success. */
JNIEXPORT jint JNICALL Java_com_android_lib_photo_PhotoProxy_nativeLoadResizedBitmap(JNIEnv *env, jclass cls,
        jstring path, jint pixelCount) {
    Java_com_android_lib_photo_PhotoProxy_nativeDeleteBitmap(env, cls);
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jobject src = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory,
            "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), path);
    if (src == NULL) {
        return -1;
    }
    jint w = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getHeight", "()I"));
    double scale = sqrt((double) pixelCount / ((double) w * h));
    jint sw = (jint) lround(w * scale), sh = (jint) lround(h * scale);
    jobject scaled = (*env)->CallStaticObjectMethod(env, bitmap, (*env)->GetStaticMethodID(env, bitmap,
            "createScaledBitmap", "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;"), src, sw, sh, JNI_TRUE);
    if (scaled == NULL) {
        return -1;
    }
    jintArray all = (*env)->NewIntArray(env, sw * sh);
    (*env)->CallVoidMethod(env, scaled, (*env)->GetMethodID(env, bitmap, "getPixels", "([IIIIIII)V"),
            all, 0, sw, 0, 0, sw, sh);
    pixels = malloc((size_t) sw * sh * sizeof(jint));
    (*env)->GetIntArrayRegion(env, all, 0, sw * sh, pixels);
    width = sw;
    height = sh;
    return 0;
}
