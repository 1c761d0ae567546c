/*
 * Stand-in for the native library PointDetectorUtils (the VIPL five-point detector) behind
 * ict.vipl.pointdetector.VIPLPointDetectorUtils. No model: the points are the dark features
 * (grey < 64) found inside the face box, in windows placed in proportion to the box.
 *
 * Pixels: as in FaceDetectorUtils.c, len / (width * height) bytes a pixel read as R, G, B, A (what
 * SGFaceActivity sends, whatever inFormat says); grey = (299 R + 587 G + 114 B) / 1000.
 * PointDetect(..., faceBox {x, y, w, h}) returns ten ints x0, y0, ... x4, y4 (image's left first):
 *   0 left eye   centroid of the dark pixels in [x+0.10w, x+0.48w) x [y+0.15h, y+0.50h);
 *                none (a closed eye) -> (x+0.30w, y+0.50h), the lid line.
 *   1 right eye  the same in [x+0.52w, x+0.90w) x [y+0.15h, y+0.50h); none -> (x+0.70w, y+0.50h).
 *   2 nose       centroid of the dark pixels in [x+0.20w, x+0.80w) x [y+0.50h, y+0.70h);
 *                none -> (x+0.50w, y+0.60h).
 *   3, 4 mouth   leftmost and rightmost dark pixel in [x+0.15w, x+0.85w) x [y+0.70h, y+0.95h),
 *                both at the centroid row; none -> (x+0.35w, y+0.80h) and (x+0.65w, y+0.80h).
 * So an open eye is a dark pupil drawn at (x+0.30w, y+0.35h) / (x+0.70w, y+0.35h); a closed eye
 * is skin there; a head turned to its left (as seen in the frame) has its dark nose drawn left of
 * the eyes' midpoint, to its right right of it.
 * A null array is returned when the box lies outside the frame.
 */
#include <jni.h>
#include <stdlib.h>

#define DARK 64

static int gray_at(const unsigned char *p)
{
    return (299 * p[0] + 587 * p[1] + 114 * p[2]) / 1000;
}

/* Dark pixels of window [fx0, fx1) x [fy0, fy1) of the box: centroid into c[0..1], leftmost and
 * rightmost column into c[2..3]; returns how many there are. */
static int dark_in(const unsigned char *pix, int ch, int width, const int *b,
                   double fx0, double fx1, double fy0, double fy1, double *c)
{
    int x0 = b[0] + (int) (fx0 * b[2]), x1 = b[0] + (int) (fx1 * b[2]);
    int y0 = b[1] + (int) (fy0 * b[3]), y1 = b[1] + (int) (fy1 * b[3]);
    int x, y, n = 0;
    double sx = 0, sy = 0;
    c[2] = x1;
    c[3] = x0;
    for (y = y0; y < y1; y++)
        for (x = x0; x < x1; x++)
            if (gray_at(pix + ((size_t) y * width + x) * ch) < DARK) {
                n++;
                sx += x;
                sy += y;
                if (x < c[2]) c[2] = x;
                if (x > c[3]) c[3] = x;
            }
    if (n > 0) {
        c[0] = sx / n;
        c[1] = sy / n;
    }
    return n;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_pointdetector_VIPLPointDetectorUtils_InitPointDetector(
        JNIEnv *env, jobject self, jstring modelLocation)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ict_vipl_pointdetector_VIPLPointDetectorUtils_ReleasePointDetector(
        JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jintArray JNICALL Java_ict_vipl_pointdetector_VIPLPointDetectorUtils_PointDetect(
        JNIEnv *env, jobject self, jbyteArray imageData, jint width, jint height, jint inFormat,
        jintArray faceBox)
{
    int n = width * height, len = (*env)->GetArrayLength(env, imageData);
    int ch = n > 0 ? len / n : 0, b[4], i;
    double c[4], pt[10];
    jint box[4], out[10];
    (*env)->GetIntArrayRegion(env, faceBox, 0, 4, box);
    for (i = 0; i < 4; i++)
        b[i] = box[i];
    if (ch < 1 || b[0] < 0 || b[1] < 0 || b[2] < 1 || b[3] < 1 || b[0] + b[2] > width || b[1] + b[3] > height)
        return NULL;
    jbyte *pix = (*env)->GetByteArrayElements(env, imageData, NULL);
    const unsigned char *p = (const unsigned char *) pix;
    const double eyes[2][2] = {{0.10, 0.48}, {0.52, 0.90}};
    for (i = 0; i < 2; i++) {
        if (dark_in(p, ch, width, b, eyes[i][0], eyes[i][1], 0.15, 0.50, c) > 0) {
            pt[2 * i] = c[0];
            pt[2 * i + 1] = c[1];
        } else {
            pt[2 * i] = b[0] + (i == 0 ? 0.30 : 0.70) * b[2];
            pt[2 * i + 1] = b[1] + 0.50 * b[3];
        }
    }
    if (dark_in(p, ch, width, b, 0.20, 0.80, 0.50, 0.70, c) > 0) {
        pt[4] = c[0];
        pt[5] = c[1];
    } else {
        pt[4] = b[0] + 0.50 * b[2];
        pt[5] = b[1] + 0.60 * b[3];
    }
    if (dark_in(p, ch, width, b, 0.15, 0.85, 0.70, 0.95, c) > 0) {
        pt[6] = c[2];
        pt[7] = c[1];
        pt[8] = c[3];
        pt[9] = c[1];
    } else {
        pt[6] = b[0] + 0.35 * b[2];
        pt[7] = pt[9] = b[1] + 0.80 * b[3];
        pt[8] = b[0] + 0.65 * b[2];
    }
    (*env)->ReleaseByteArrayElements(env, imageData, pix, JNI_ABORT);
    for (i = 0; i < 10; i++)
        out[i] = (jint) (pt[i] + 0.5);
    jintArray result = (*env)->NewIntArray(env, 10);
    (*env)->SetIntArrayRegion(env, result, 0, 10, out);
    return result;
}
