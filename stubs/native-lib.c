/*
 * Plain JNI stand-in for the native detection library "native-lib" (the OpenCV detector and the
 * camera behind it, which no package can provide). It holds every native method that
 * com.renmerix.ar.VaccaeOpenCVJNI declares; each call records one line, its name and its arguments
 * as they arrived, appended to the file named by the environment variable NATIVE_LIB_LOG, or
 * written to standard error when that is unset. It detects nothing and calls no Java method back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    char text[16384];
    size_t len;
} Line;

static void add(Line *line, const char *format, ...) {
    va_list args;
    va_start(args, format);
    if (line->len < sizeof line->text) {
        int n = vsnprintf(line->text + line->len, sizeof line->text - line->len, format, args);
        if (n > 0) line->len += (size_t) n;
    }
    va_end(args);
}

static void emit(Line *line) {
    const char *path = getenv("NATIVE_LIB_LOG");
    FILE *out = path ? fopen(path, "a") : stderr;
    if (!out) return;
    fprintf(out, "%s\n", line->text);
    if (path) fclose(out); else fflush(out);
}

static void addString(Line *line, JNIEnv *env, jstring s) {
    if (!s) { add(line, " null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    add(line, " %s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void addObject(Line *line, jobject o, const char *name) {
    add(line, " %s", o ? name : "null");
}

/* Adds the prefix, then an array element by element as "[a,b]", or "null". */
#define ARRAY_ADDER(function, ArrayType, ElementType, Kind, format, cast)                      \
    static void function(Line *line, JNIEnv *env, ArrayType a, const char *prefix) {           \
        if (!a) { add(line, "%snull", prefix); return; }                                        \
        jsize n = (*env)->GetArrayLength(env, a);                                               \
        ElementType *e = (*env)->Get##Kind##ArrayElements(env, a, NULL);                        \
        add(line, "%s[", prefix);                                                               \
        for (jsize i = 0; i < n; i++) add(line, i ? "," format : format, (cast) e[i]);          \
        add(line, "]");                                                                         \
        (*env)->Release##Kind##ArrayElements(env, a, e, JNI_ABORT);                             \
    }

ARRAY_ADDER(addInts, jintArray, jint, Int, "%d", int)
ARRAY_ADDER(addFloats, jfloatArray, jfloat, Float, "%g", double)
ARRAY_ADDER(addDoubles, jdoubleArray, jdouble, Double, "%g", double)
ARRAY_ADDER(addBytes, jbyteArray, jbyte, Byte, "%d", int)

#define JNI(name) Java_com_renmerix_ar_VaccaeOpenCVJNI_##name
#define START(name) Line line = {{0}, 0}; add(&line, "%s", name)

JNIEXPORT void JNICALL JNI(init)(JNIEnv *env, jclass c, jfloat scale, jstring dir, jint cardType) {
    START("init");
    add(&line, " %g", (double) scale);
    addString(&line, env, dir);
    add(&line, " %d", (int) cardType);
    emit(&line);
}

JNIEXPORT void JNICALL JNI(preview)(JNIEnv *env, jclass c, jobject surface) {
    START("preview");
    addObject(&line, surface, "Surface");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(capture)(JNIEnv *env, jclass c, jint width, jint height) {
    START("capture");
    add(&line, " %d %d", (int) width, (int) height);
    emit(&line);
}

JNIEXPORT void JNICALL JNI(getCameraframebitbmp)(JNIEnv *env, jclass c, jobject bitmap) {
    START("getCameraframebitbmp");
    addObject(&line, bitmap, "Bitmap");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(getCameraframebytes)(JNIEnv *env, jclass c, jint extCamId, jint pixelType,
                                                jbyteArray data) {
    START("getCameraframebytes");
    add(&line, " %d %d", (int) extCamId, (int) pixelType);
    addBytes(&line, env, data, " ");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setMapPoints)(JNIEnv *env, jclass c, jfloatArray mapPoints) {
    START("setMapPoints");
    addFloats(&line, env, mapPoints, " ");
    emit(&line);
}

JNIEXPORT jint JNICALL JNI(AIcloseCamz)(JNIEnv *env, jobject self) {
    START("AIcloseCamz");
    emit(&line);
    return 0;
}

JNIEXPORT jint JNICALL JNI(AITakePicProc)(JNIEnv *env, jobject self, jintArray points) {
    START("AITakePicProc");
    addInts(&line, env, points, " ");
    emit(&line);
    return 0;
}

JNIEXPORT jint JNICALL JNI(AIopenInit)(JNIEnv *env, jobject self, jint bInit) {
    START("AIopenInit");
    add(&line, " %d", (int) bInit);
    emit(&line);
    return 0;
}

JNIEXPORT void JNICALL JNI(stopPreview)(JNIEnv *env, jclass c) {
    START("stopPreview");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(stopCature)(JNIEnv *env, jclass c) {
    START("stopCature");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setSurface)(JNIEnv *env, jclass c, jobject surface) {
    START("setSurface");
    addObject(&line, surface, "Surface");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setTestLabel)(JNIEnv *env, jclass c, jint mode, jstring label) {
    START("setTestLabel");
    add(&line, " %d", (int) mode);
    addString(&line, env, label);
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setRotateParams)(JNIEnv *env, jclass c, jdouble f, jfloat ratio,
                                            jint angle, jboolean needFlip, jint flipCode, jint orientation,
                                            jboolean needRemove, jboolean needExpand) {
    START("setRotateParams");
    add(&line, " %g %g %d %s %d %d %s %s", f, (double) ratio, (int) angle,
        needFlip ? "true" : "false", (int) flipCode, (int) orientation, needRemove ? "true" : "false",
        needExpand ? "true" : "false");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setDetectRect)(JNIEnv *env, jclass c, jintArray xy) {
    START("setDetectRect");
    addInts(&line, env, xy, " ");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setLevel)(JNIEnv *env, jclass c, jint type, jint mode, jint level) {
    START("setLevel");
    add(&line, " %d %d %d", (int) type, (int) mode, (int) level);
    emit(&line);
}

JNIEXPORT void JNICALL JNI(addShapeLevel)(JNIEnv *env, jclass c, jint maskArea, jint level,
                                          jobjectArray pt, jintArray labels) {
    START("addShapeLevel");
    add(&line, " %d %d", (int) maskArea, (int) level);
    if (!pt) {
        add(&line, " null");
    } else {
        jsize n = (*env)->GetArrayLength(env, pt);
        add(&line, " [");
        for (jsize i = 0; i < n; i++) {
            jdoubleArray row = (jdoubleArray) (*env)->GetObjectArrayElement(env, pt, i);
            if (i) add(&line, ",");
            addDoubles(&line, env, row, "");
            (*env)->DeleteLocalRef(env, row);
        }
        add(&line, "]");
    }
    addInts(&line, env, labels, " ");
    emit(&line);
}

JNIEXPORT void JNICALL JNI(clearShapeLevels)(JNIEnv *env, jclass c, jint mode) {
    START("clearShapeLevels");
    add(&line, " %d", (int) mode);
    emit(&line);
}

JNIEXPORT void JNICALL JNI(setTestMode)(JNIEnv *env, jclass c) {
    START("setTestMode");
    emit(&line);
}
