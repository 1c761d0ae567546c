/*
 * Stand-in for the native library packagefas (the action liveness engine) behind
 * net.dalmero.packagefas.PackageFAS. No model: it walks the action sequence it is given through
 * its statuses from the five landmarks of each frame (as PointDetectorUtils.c gives them: left
 * eye, right eye, nose, mouth left, mouth right, x and y each). The frame and face Mats are not
 * read.
 *
 * nInitialize(model path, leverId = frame height, deviceId = frame width (SGFaceActivity passes
 * 640, 480), thresholds, lic): lic is the action sequence, one digit an action: 0 blink, 1 turn
 * left, 2 turn right, 3 look straight for the capture (every sequence the app draws ends in 3).
 * Returns 0, or -1 for an empty sequence or another digit. Thresholds (an entry <= 0 gets the
 * default; the array is only read):
 *   [0] 0.20  |yaw| from which the head counts as turned; yaw = (nose x - eyes' mid x) / d,
 *             d = right eye x - left eye x; yaw < 0 is a turn to the left (nose left in the frame)
 *   [1] 0.10  |yaw| below which the head counts as frontal
 *   [2] 0.45  an eye is open when (nose y - eye y) / d is at least this (a closed eye's point
 *             sits on the lid line, near the nose's height)
 *   [3] 0.50  steady: the mouth corners' midpoint moves at most this x d between frames
 *   [4] 0.10  near: d is at least this share of the frame width (48 px of 480)
 *   [5] 0.25  centred: the nose is at most this share of the width / height from the frame centre
 *
 * Each frame, the first rule that holds gives the status:
 *   0   not initialised;
 *  -2   landmarks unusable (d < 1 or a point outside the frame);
 *   8   the sequence has failed (see below), until nReset;
 *   4   not steady; the current action starts over and is then asked again as 9/10/11;
 *   1   nose off centre;   2   face too small (d below [4]);
 *   7   the sequence is done (live), until nReset;
 *   then by the current action:
 *   blink (0):  a turned head (|yaw| >= [0]) fails the sequence: 8. Otherwise both eyes open,
 *               then both closed, then both open completes it; until then 3 (9 when asked again).
 *   left (1):   a right turn (yaw >= [0]) fails: 8. A left turn (yaw <= -[0]) then a frontal
 *               head completes it; until then 5 (10 when asked again).
 *   right (2):  mirrored: a left turn fails, 8; until done 6 (11 when asked again).
 *   A completed action returns 12 (capture this frame) and the next action starts.
 *   look (3):   a frontal head with both eyes open returns 13 (capture) the first time, then 7;
 *               otherwise 0 (look at the lens).
 * -1 (more than one person) is not given: the face count is the detector's (FaceDetectorUtils).
 * A held prompt simply stays on its status; SGFaceActivity ends a status held over 50 frames as
 * "动作超时", 200 frames without passing as "超时", and 8 as "转头动作错误".
 * nReset starts the sequence over; nDelete frees the engine.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width, height, len;
    char seq[16];
    double th[6];
    int step, phase, again, prompted, failed, captured, done, have_prev;
    double prev_x, prev_y;
} Fas;

static const double DEFAULTS[6] = {0.20, 0.10, 0.45, 0.50, 0.10, 0.25};

static void restart(Fas *f)
{
    f->step = f->phase = f->again = f->prompted = 0;
    f->failed = f->captured = f->done = f->have_prev = 0;
}

JNIEXPORT jlong JNICALL Java_net_dalmero_packagefas_PackageFAS_nCreate(JNIEnv *env, jclass cls)
{
    return (jlong) (intptr_t) calloc(1, sizeof(Fas));
}

JNIEXPORT jint JNICALL Java_net_dalmero_packagefas_PackageFAS_nInitialize(JNIEnv *env, jclass cls,
        jlong obj, jstring modelPath, jint leverId, jint deviceId, jdoubleArray thresholds, jstring lic)
{
    Fas *f = (Fas *) (intptr_t) obj;
    const char *s = (*env)->GetStringUTFChars(env, lic, NULL);
    int len = (int) strlen(s), i, n = (*env)->GetArrayLength(env, thresholds);
    int ok = len > 0 && len < (int) sizeof(f->seq) && strspn(s, "0123") == (size_t) len;
    jdouble *t = (*env)->GetDoubleArrayElements(env, thresholds, NULL);
    for (i = 0; i < 6; i++)
        f->th[i] = i < n && t[i] > 0 ? t[i] : DEFAULTS[i];
    (*env)->ReleaseDoubleArrayElements(env, thresholds, t, JNI_ABORT);
    f->len = 0;
    if (ok) {
        memcpy(f->seq, s, len);
        f->len = len;
        f->height = leverId;
        f->width = deviceId;
    }
    (*env)->ReleaseStringUTFChars(env, lic, s);
    restart(f);
    return ok ? 0 : -1;
}

/* Marks the current action done: the frame is to be captured, the next action starts. */
static int complete(Fas *f)
{
    f->step++;
    f->phase = f->again = f->prompted = 0;
    return 12;
}

static int prompt(Fas *f, int status, int again_status)
{
    f->prompted = 1;
    return f->again ? again_status : status;
}

JNIEXPORT jint JNICALL Java_net_dalmero_packagefas_PackageFAS_nFaceSpoofingDetect(JNIEnv *env,
        jclass cls, jlong obj, jlong imageAddr, jintArray landmarks, jlong result)
{
    Fas *f = (Fas *) (intptr_t) obj;
    jint p[10];
    int i;
    if (f->len == 0)
        return 0;
    (*env)->GetIntArrayRegion(env, landmarks, 0, 10, p);
    double d = p[2] - p[0];
    for (i = 0; i < 10; i++)
        if (p[i] < 0 || p[i] >= (i % 2 ? f->height : f->width))
            return -2;
    if (d < 1)
        return -2;
    if (f->failed)
        return 8;
    double mx = (p[6] + p[8]) / 2.0, my = (p[7] + p[9]) / 2.0;
    double dx = mx - f->prev_x, dy = my - f->prev_y;
    int unsteady = f->have_prev && dx * dx + dy * dy > f->th[3] * d * f->th[3] * d;
    f->prev_x = mx;
    f->prev_y = my;
    f->have_prev = 1;
    if (unsteady) {
        f->again = f->again || f->prompted;
        f->phase = 0;
        return 4;
    }
    if (fabs(p[4] - f->width / 2.0) > f->th[5] * f->width || fabs(p[5] - f->height / 2.0) > f->th[5] * f->height)
        return 1;
    if (d < f->th[4] * f->width)
        return 2;
    if (f->step >= f->len)
        f->done = 1;
    if (f->done)
        return 7;
    double yaw = (p[4] - (p[0] + p[2]) / 2.0) / d;
    int left_open = (p[5] - p[1]) / d >= f->th[2], right_open = (p[5] - p[3]) / d >= f->th[2];
    int open = left_open && right_open, closed = !left_open && !right_open;
    switch (f->seq[f->step]) {
    case '0':
        if (fabs(yaw) >= f->th[0]) {
            f->failed = 1;
            return 8;
        }
        if ((f->phase == 0 || f->phase == 2) && open) {
            if (f->phase == 2)
                return complete(f);
            f->phase = 1;
        } else if (f->phase == 1 && closed) {
            f->phase = 2;
        }
        return prompt(f, 3, 9);
    case '1':
    case '2': {
        double dir = f->seq[f->step] == '1' ? -1 : 1;
        if (yaw * dir <= -f->th[0]) {
            f->failed = 1;
            return 8;
        }
        if (yaw * dir >= f->th[0])
            f->phase = 1;
        else if (f->phase == 1 && fabs(yaw) < f->th[1])
            return complete(f);
        return dir < 0 ? prompt(f, 5, 10) : prompt(f, 6, 11);
    }
    default:
        if (fabs(yaw) < f->th[1] && open) {
            if (!f->captured) {
                f->captured = 1;
                return 13;
            }
            f->done = 1;
            return 7;
        }
        return 0;
    }
}

JNIEXPORT void JNICALL Java_net_dalmero_packagefas_PackageFAS_nReset(JNIEnv *env, jclass cls, jlong obj)
{
    restart((Fas *) (intptr_t) obj);
}

JNIEXPORT void JNICALL Java_net_dalmero_packagefas_PackageFAS_nDelete(JNIEnv *env, jclass cls, jlong obj)
{
    free((Fas *) (intptr_t) obj);
}
