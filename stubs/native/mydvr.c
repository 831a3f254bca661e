/*
 * STAND-IN for libmydvr (the maker's USB mass-storage dash cam driver, not available): it plays
 * the camera behind the "file device" com.bd.dvr.core.MyDvr connects to (a non-empty magic file
 * such as yzfile on a mounted volume), inside this process, as far as UsbDvr drives it. Actions
 * are answered a short link delay later on the stand-in's own thread through MyDvr's
 * NativeDvrCallback (onSetState, onCallback with the JSON MyDvr parses). It keeps the record,
 * audio and setting state the actions change. The camera's card is a folder of small files made
 * on the first connect when it is absent (system property "mydvr.card", default
 * java.io.tmpdir/mydvr-card) with the system's ffmpeg: MJPEG clips (.avi) and a JPEG photo.
 * Preview, playback and USB block I/O (the libaums bridge) are not played: nothing is drawn.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define LINK_DELAY_US 20000
#define MAX_FILES 64
#define QUEUE 64

/* DvrEvent.Callback codes */
#define ON_INITIALIZED 0x80000007
#define ON_STATUS 0x8000f000
#define ON_FIRMWARE_VERSION 0x8000f001
#define ON_LOAD_PLAYBACK 0x8000f004
#define ON_DOWNLOAD_THUMBNAIL 0x8000f005
#define ON_DOWNLOAD_FILE 0x8000f006
#define ON_GUID 0x8000f007
#define ON_SETTING 0x8000f008
#define ON_RESOLUTION 0x8000f00a
#define INITIALIZED 2

struct job {
    int action, id;
    char extras[512];
};

struct dvr {
    jobject cb;
    jmethodID onCallback, onSetState;
    pthread_mutex_t mu;
    pthread_cond_t cv;
    struct job q[QUEUE];
    int head, tail, thread, connected;
    char card[512];
    /* the card's files at the last list; their indexes hold until the next list */
    char names[MAX_FILES][64];
    int count;
    int recording, audio, mirror, record_time;
};

static JavaVM *g_vm;

static void defaults(struct dvr *d)
{
    d->audio = 1;
    d->mirror = 0;
    d->record_time = 1;
}

static int by_name(const void *a, const void *b)
{
    return strcmp((const char *) a, (const char *) b);
}

static void list_card(struct dvr *d)
{
    DIR *dir = opendir(d->card);
    struct dirent *e;
    d->count = 0;
    while (dir != NULL && (e = readdir(dir)) != NULL && d->count < MAX_FILES) {
        if (e->d_name[0] != '.' && strlen(e->d_name) < 64) {
            strcpy(d->names[d->count++], e->d_name);
        }
    }
    if (dir != NULL) {
        closedir(dir);
    }
    qsort(d->names, d->count, sizeof(d->names[0]), by_name);
}

static void ffmpeg(struct dvr *d, const char *input, const char *args, const char *name)
{
    char cmd[1400];
    snprintf(cmd, sizeof(cmd), "ffmpeg -v error -nostdin -y -f lavfi -i %s %s '%s/%s'", input, args, d->card, name);
    if (system(cmd) != 0) {
        fprintf(stderr, "mydvr stand-in: failed: %s\n", cmd);
    }
}

static void make_card(struct dvr *d)
{
    struct stat st;
    if (stat(d->card, &st) == 0) {
        return;
    }
    mkdir(d->card, 0755);
    ffmpeg(d, "testsrc=size=320x180:rate=1", "-t 5 -c:v mjpeg", "MOV00001.avi");
    ffmpeg(d, "testsrc2=size=320x180:rate=1", "-t 4 -c:v mjpeg", "MOV00002.avi");
    ffmpeg(d, "testsrc=size=320x180:rate=1", "-t 3 -c:v mjpeg", "LOC00001.avi");
    ffmpeg(d, "color=c=green:size=320x180", "-frames:v 1", "IMG00001.jpg");
}

static unsigned char *read_file(const char *path, long *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    *len = 0;
    if (f != NULL) {
        fseek(f, 0, SEEK_END);
        *len = ftell(f);
        fseek(f, 0, SEEK_SET);
        buf = malloc(*len > 0 ? *len : 1);
        if (fread(buf, 1, *len, f) != (size_t) *len) {
            *len = 0;
        }
        fclose(f);
    }
    return buf;
}

/* the first JPEG frame (FF D8 FF ... FF D9) of a clip or photo */
static int first_frame(const unsigned char *buf, long len, long *off, long *flen)
{
    for (long i = 0; i + 3 < len; i++) {
        if (buf[i] == 0xff && buf[i + 1] == 0xd8 && buf[i + 2] == 0xff) {
            for (long j = i + 2; j + 1 < len; j++) {
                if (buf[j] == 0xff && buf[j + 1] == 0xd9) {
                    *off = i;
                    *flen = j + 2 - i;
                    return 1;
                }
            }
            return 0;
        }
    }
    return 0;
}

static void callback(JNIEnv *env, struct dvr *d, int what, const char *text)
{
    jstring s = text != NULL ? (*env)->NewStringUTF(env, text) : NULL;
    (*env)->CallVoidMethod(env, d->cb, d->onCallback, what, s);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (s != NULL) {
        (*env)->DeleteLocalRef(env, s);
    }
}

static const char *flag(int b)
{
    return b ? "true" : "false";
}

static void send_status(JNIEnv *env, struct dvr *d)
{
    char s[300];
    snprintf(s, sizeof(s), "{\"value\":0,\"isMulti\":false,\"isExtMulti\":false,\"isTFExist\":true,\"isTFFull\":false,"
             "\"isTFError\":false,\"isRecording\":%s,\"isEventRecoding\":false,\"isAudioEnable\":%s,"
             "\"isWifiEnable\":false,\"isGSensorEnable\":true}", flag(d->recording), flag(d->audio));
    callback(env, d, ON_STATUS, s);
}

static void send_setting(JNIEnv *env, struct dvr *d)
{
    char s[120];
    snprintf(s, sizeof(s), "{\"recordTime\":%d,\"isAudioEnable\":%s,\"isMirrorEnable\":%s}",
             d->record_time, flag(d->audio), flag(d->mirror));
    callback(env, d, ON_SETTING, s);
}

static void send_list(JNIEnv *env, struct dvr *d)
{
    char path[640], *s = malloc(MAX_FILES * 320 + 16);
    size_t n = 0;
    struct stat st;
    struct tm tm;
    list_card(d);
    n += sprintf(s + n, "{\"list\":[");
    for (int i = 0; i < d->count; i++) {
        char base[64];
        snprintf(path, sizeof(path), "%s/%s", d->card, d->names[i]);
        stat(path, &st);
        localtime_r(&st.st_mtime, &tm);
        snprintf(base, sizeof(base), "%s", d->names[i]);
        if (strchr(base, '.') != NULL) {
            *strchr(base, '.') = 0;
        }
        n += sprintf(s + n, "%s{\"index\":%d,\"name\":\"%s\",\"displayName\":\"%s\",\"datetime\":\"%04d%02d%02d%02d%02d%02d\","
                     "\"displayDate\":\"%04d-%02d-%02d\",\"displayTime\":\"%02d:%02d:%02d\",\"group\":\"%04d-%02d-%02d %02d:00\"}",
                     i > 0 ? "," : "", i, d->names[i], base,
                     tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec,
                     tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec,
                     tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour);
    }
    sprintf(s + n, "]}");
    callback(env, d, ON_LOAD_PLAYBACK, s);
    free(s);
}

static void card_path(struct dvr *d, char *out, size_t n, int index)
{
    snprintf(out, n, "%s/%s", d->card, index >= 0 && index < d->count ? d->names[index] : "");
}

static void send_thumbnail(JNIEnv *env, struct dvr *d, int index, const char *dst)
{
    char src[640];
    long len, off, flen;
    card_path(d, src, sizeof(src), index);
    unsigned char *buf = read_file(src, &len);
    FILE *f;
    if (buf != NULL && first_frame(buf, len, &off, &flen) && (f = fopen(dst, "wb")) != NULL) {
        fwrite(buf + off, 1, flen, f);
        fclose(f);
        callback(env, d, ON_DOWNLOAD_THUMBNAIL, NULL);
    }
    free(buf);
}

/* copied in four parts, each reported as {"current","total"} */
static void send_file(JNIEnv *env, struct dvr *d, int index, const char *dst)
{
    char src[640], s[64];
    long len;
    card_path(d, src, sizeof(src), index);
    unsigned char *buf = read_file(src, &len);
    FILE *f = buf != NULL ? fopen(dst, "wb") : NULL;
    if (f != NULL) {
        for (int part = 1; part <= 4; part++) {
            long from = len * (part - 1) / 4, to = len * part / 4;
            fwrite(buf + from, 1, to - from, f);
            fflush(f);
            snprintf(s, sizeof(s), "{\"current\":%ld,\"total\":%ld}", to, len);
            if (part == 4) {
                fclose(f);
            }
            callback(env, d, ON_DOWNLOAD_FILE, s);
        }
    }
    free(buf);
}

static void snapshot(struct dvr *d)
{
    char src[640], dst[640];
    long len, off, flen;
    struct stat st;
    int k = 1;
    list_card(d);
    snprintf(src, sizeof(src), "%s/%s", d->card, "MOV00001.avi");
    for (int i = 0; i < d->count; i++) {
        if (strstr(d->names[i], ".avi") != NULL) {
            snprintf(src, sizeof(src), "%s/%s", d->card, d->names[i]);
            break;
        }
    }
    do {
        snprintf(dst, sizeof(dst), "%s/IMG%05d.jpg", d->card, k++);
    } while (stat(dst, &st) == 0);
    unsigned char *buf = read_file(src, &len);
    FILE *f;
    if (buf != NULL && first_frame(buf, len, &off, &flen) && (f = fopen(dst, "wb")) != NULL) {
        fwrite(buf + off, 1, flen, f);
        fclose(f);
    }
    free(buf);
}

/* DvrEvent.Action values; 0 is the connect's own job */
static void run(JNIEnv *env, struct dvr *d, struct job *j)
{
    char path[640];
    switch (j->action) {
        case 0:
            (*env)->CallVoidMethod(env, d->cb, d->onSetState, INITIALIZED);
            callback(env, d, ON_INITIALIZED, NULL);
            callback(env, d, ON_GUID, "STANDIN01");
            callback(env, d, ON_FIRMWARE_VERSION, "STANDIN-1.0");
            callback(env, d, ON_RESOLUTION, "1080P;720P");
            send_status(env, d);
            send_setting(env, d);
            break;
        case 0xf003: d->recording = 1; send_status(env, d); break;
        case 0xf005: d->recording = 0; send_status(env, d); break;
        case 0xf006: snapshot(d); break;
        case 0xf007: d->audio = 0; send_status(env, d); break;
        case 0xf008: d->audio = 1; send_status(env, d); break;
        case 0xf00f:
            list_card(d);
            for (int i = 0; i < d->count; i++) {
                card_path(d, path, sizeof(path), i);
                unlink(path);
            }
            d->count = 0;
            break;
        case 0xf011: send_setting(env, d); break;
        case 0xf012: d->record_time = j->id; send_setting(env, d); break;
        case 0xf013: d->audio = j->id != 0; send_setting(env, d); send_status(env, d); break;
        case 0xf014: d->mirror = j->id != 0; send_setting(env, d); break;
        case 0xf016: defaults(d); send_setting(env, d); send_status(env, d); break;
        case 0xff00: send_list(env, d); break;
        case 0xff02: send_thumbnail(env, d, j->id, j->extras); break;
        case 0xff04: send_file(env, d, j->id, j->extras); break;
        case 0xff07:
            if (j->id >= 0 && j->id < d->count) {
                card_path(d, path, sizeof(path), j->id);
                unlink(path);
            }
            break;
    }
}

static void *camera(void *arg)
{
    struct dvr *d = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    for (;;) {
        struct job j;
        pthread_mutex_lock(&d->mu);
        while (d->head == d->tail) {
            pthread_cond_wait(&d->cv, &d->mu);
        }
        j = d->q[d->head];
        d->head = (d->head + 1) % QUEUE;
        pthread_mutex_unlock(&d->mu);
        usleep(LINK_DELAY_US);
        if (d->connected) {
            run(env, d, &j);
        }
    }
    return NULL;
}

static void post(struct dvr *d, int action, int id, const char *extras)
{
    pthread_mutex_lock(&d->mu);
    if (!d->thread) {
        pthread_t t;
        d->thread = pthread_create(&t, NULL, camera, d) == 0;
    }
    d->q[d->tail].action = action;
    d->q[d->tail].id = id;
    snprintf(d->q[d->tail].extras, sizeof(d->q[d->tail].extras), "%s", extras != NULL ? extras : "");
    d->tail = (d->tail + 1) % QUEUE;
    pthread_cond_signal(&d->cv);
    pthread_mutex_unlock(&d->mu);
}

static void property(JNIEnv *env, const char *key, char *out, size_t n)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, system, get, k);
    out[0] = 0;
    if (v != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, n, "%s", s);
        (*env)->ReleaseStringUTFChars(env, v, s);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL
Java_com_bd_dvr_core_MyDvr_nativeCreate(JNIEnv *env, jobject thiz, jobject cb)
{
    struct dvr *d = calloc(1, sizeof(struct dvr));
    jclass cls = (*env)->GetObjectClass(env, cb);
    d->cb = (*env)->NewGlobalRef(env, cb);
    d->onCallback = (*env)->GetMethodID(env, cls, "onCallback", "(ILjava/lang/String;)V");
    d->onSetState = (*env)->GetMethodID(env, cls, "onSetState", "(I)V");
    pthread_mutex_init(&d->mu, NULL);
    pthread_cond_init(&d->cv, NULL);
    defaults(d);
    return (jlong) (intptr_t) d;
}

/* the thread stays parked on its queue; the object is kept for it */
JNIEXPORT void JNICALL
Java_com_bd_dvr_core_MyDvr_nativeDestroy(JNIEnv *env, jobject thiz, jlong p)
{
    ((struct dvr *) (intptr_t) p)->connected = 0;
}

/* file mode: {"dvr":"<path of the magic file>","idx":n,"size":0,"chunkSize":0} */
JNIEXPORT void JNICALL
Java_com_bd_dvr_core_MyDvr_nativeConnect(JNIEnv *env, jobject thiz, jlong p, jstring json, jint chunkSize)
{
    struct dvr *d = (struct dvr *) (intptr_t) p;
    char path[512] = "", tmp[400];
    struct stat st;
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    const char *v = strstr(s, "\"dvr\":\"");
    if (v != NULL) {
        size_t n = 0;
        for (v += 7; *v != 0 && *v != '"' && n + 1 < sizeof(path); v++) {
            if (*v != '\\') {
                path[n++] = *v;
            }
        }
        path[n] = 0;
    }
    (*env)->ReleaseStringUTFChars(env, json, s);
    if (stat(path, &st) != 0 || st.st_size == 0) {
        return;
    }
    property(env, "mydvr.card", d->card, sizeof(d->card));
    if (d->card[0] == 0) {
        property(env, "java.io.tmpdir", tmp, sizeof(tmp));
        snprintf(d->card, sizeof(d->card), "%s/mydvr-card", tmp);
    }
    make_card(d);
    d->recording = 1;
    d->connected = 1;
    post(d, 0, 0, NULL);
}

JNIEXPORT void JNICALL
Java_com_bd_dvr_core_MyDvr_nativeDisconnect(JNIEnv *env, jobject thiz, jlong p)
{
    ((struct dvr *) (intptr_t) p)->connected = 0;
}

JNIEXPORT jboolean JNICALL
Java_com_bd_dvr_core_MyDvr_nativeIsConnected(JNIEnv *env, jobject thiz, jlong p)
{
    return ((struct dvr *) (intptr_t) p)->connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_bd_dvr_core_MyDvr_nativeAddPreview(JNIEnv *env, jobject thiz, jlong p, jint id, jint channel, jobject surface)
{
}

JNIEXPORT void JNICALL
Java_com_bd_dvr_core_MyDvr_nativeRemovePreview(JNIEnv *env, jobject thiz, jlong p, jint id, jint channel)
{
}

JNIEXPORT void JNICALL
Java_com_bd_dvr_core_MyDvr_nativePostAction(JNIEnv *env, jobject thiz, jlong p, jint action, jint id, jint what, jstring extras)
{
    const char *s = extras != NULL ? (*env)->GetStringUTFChars(env, extras, NULL) : NULL;
    post((struct dvr *) (intptr_t) p, action, id, s);
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, extras, s);
    }
}
