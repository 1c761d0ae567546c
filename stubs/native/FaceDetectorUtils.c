/*
 * Stand-in for the native library FaceDetectorUtils (the VIPL face detector) behind
 * ict.vipl.facedetector.VIPLFaceDetectorUtils. No model: the same plain pixel rule as the
 * com.seeta.sdk.FaceDetector stand-in.
 *
 * Pixels: the frame is width x height pixels of len / (width * height) bytes, read as R, G, B, A
 * (what SGFaceActivity sends from Bitmap.copyPixelsToBuffer). Grey = (299 R + 587 G + 114 B) / 1000.
 * Rule: a pixel is bright when its grey is at least 100. A face is a 4-connected region of bright
 * pixels whose bounding box is at least the minimum face size (SetMinFace; 20 after
 * InitFaceDetector; SGFaceActivity sets 100) wide and high; dark features inside it (eyes, nose,
 * mouth) are holes of the region. FaceDetect writes the number of faces into faceBuffer[0] and
 * returns the box {x, y, width, height} of the largest face (by area), or null when there is none.
 * So a frame is drawn as bright faces on a dark background. SetScoreThresh and
 * SetImagePyramidScaleFactor only return true (the pixel rule has no scores or pyramid).
 */
#include <jni.h>
#include <stdlib.h>

#define BRIGHT 100

static int min_face = 20;

static int gray_at(const unsigned char *p)
{
    return (299 * p[0] + 587 * p[1] + 114 * p[2]) / 1000;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_facedetector_VIPLFaceDetectorUtils_InitFaceDetector(
        JNIEnv *env, jobject self, jstring modelLocation)
{
    min_face = 20;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_facedetector_VIPLFaceDetectorUtils_SetMinFace(
        JNIEnv *env, jobject self, jint faceSize)
{
    if (faceSize < 1)
        return JNI_FALSE;
    min_face = faceSize;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_facedetector_VIPLFaceDetectorUtils_SetScoreThresh(
        JNIEnv *env, jobject self, jfloat t1, jfloat t2, jfloat t3)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_facedetector_VIPLFaceDetectorUtils_SetImagePyramidScaleFactor(
        JNIEnv *env, jobject self, jfloat scale)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_facedetector_VIPLFaceDetectorUtils_ReleaseFaceDetector(
        JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jintArray JNICALL Java_ict_vipl_facedetector_VIPLFaceDetectorUtils_FaceDetect(
        JNIEnv *env, jobject self, jbyteArray imageData, jint width, jint height, jintArray faceBuffer)
{
    int n = width * height, len = (*env)->GetArrayLength(env, imageData);
    int ch = n > 0 ? len / n : 0, count = 0, best = -1, i;
    int box[4] = {0, 0, 0, 0};
    jint found;
    if (ch < 1) {
        found = 0;
        (*env)->SetIntArrayRegion(env, faceBuffer, 0, 1, &found);
        return NULL;
    }
    jbyte *pix = (*env)->GetByteArrayElements(env, imageData, NULL);
    unsigned char *open = malloc(n);
    int *stack = malloc(sizeof(int) * n);
    for (i = 0; i < n; i++)
        open[i] = gray_at((unsigned char *) pix + (size_t) i * ch) >= BRIGHT;
    (*env)->ReleaseByteArrayElements(env, imageData, pix, JNI_ABORT);
    for (i = 0; i < n; i++) {
        int top = 0, x0 = width, y0 = height, x1 = -1, y1 = -1;
        if (!open[i])
            continue;
        open[i] = 0;
        stack[top++] = i;
        while (top > 0) {
            int p = stack[--top], x = p % width, y = p / width;
            if (x < x0) x0 = x;
            if (x > x1) x1 = x;
            if (y < y0) y0 = y;
            if (y > y1) y1 = y;
            if (x > 0 && open[p - 1]) { open[p - 1] = 0; stack[top++] = p - 1; }
            if (x < width - 1 && open[p + 1]) { open[p + 1] = 0; stack[top++] = p + 1; }
            if (y > 0 && open[p - width]) { open[p - width] = 0; stack[top++] = p - width; }
            if (y < height - 1 && open[p + width]) { open[p + width] = 0; stack[top++] = p + width; }
        }
        if (x1 - x0 + 1 >= min_face && y1 - y0 + 1 >= min_face) {
            int area = (x1 - x0 + 1) * (y1 - y0 + 1);
            count++;
            if (area > best) {
                best = area;
                box[0] = x0;
                box[1] = y0;
                box[2] = x1 - x0 + 1;
                box[3] = y1 - y0 + 1;
            }
        }
    }
    free(open);
    free(stack);
    found = count;
    (*env)->SetIntArrayRegion(env, faceBuffer, 0, 1, &found);
    if (count == 0)
        return NULL;
    jintArray out = (*env)->NewIntArray(env, 4);
    jint jbox[4] = {box[0], box[1], box[2], box[3]};
    (*env)->SetIntArrayRegion(env, out, 0, 4, jbox);
    return out;
}
