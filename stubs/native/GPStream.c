/*
 * STAND-IN for libGPStream (the camera maker's USB accessory camera library, not available): it
 * plays the USB accessory camera GPStreamWR looks for inside this process, with no USB traffic, as far as
 * GPStreamDvr drives it through com.tortenia.gpstreamlib.GPStreamAgent. On load it creates the
 * agent object (the Java never does); commands are answered a short link delay later on the
 * stand-in's own thread through the agent's public callbacks (DeviceInfo, SettingChange,
 * CommandCallBack, StreamData), in the layouts GPStreamDvr reads. It keeps the settings and status
 * the commands change. The camera's card is a folder of small files made on the first naStart when
 * it is absent (system property "gpstream.card", default java.io.tmpdir/gpstream-card) with the
 * system's ffmpeg: MJPEG clips of one frame per second (.avi) and a JPEG photo. The live picture
 * and playback are those clips' JPEG frames.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define LINK_DELAY_US 20000
#define FRAME_MS 100
#define MAX_FILES 255
#define MAX_FRAMES 64

static JavaVM *g_vm;
static jobject g_agent;
static jmethodID m_deviceInfo, m_settingChange, m_commandCallBack, m_streamData;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cv = PTHREAD_COND_INITIALIZER;
static int g_thread;

/* queued commands: answered in order on the camera's thread */
enum { J_INFO, J_SETTINGS, J_LIST, J_THUMB, J_RAW };
static int g_jobs[64][2];
static int g_head, g_tail;

/* the camera: card, download folder, settings and status */
static char g_card[512], g_dlpath[512];
static char g_names[MAX_FILES][64];
static int g_count;
static int g_recloop, g_mic, g_stamp, g_flip, g_beep, g_gsensor, g_res, g_lum;
static int g_recording, g_event;
/* streaming: live picture (g_play < 0) or a card file played from g_pos */
static int g_stream, g_play = -1, g_pos, g_paused;

static void defaults(void)
{
    g_recloop = 1; g_mic = 1; g_stamp = 1; g_flip = 0; g_beep = 1; g_gsensor = 2; g_res = 0; g_lum = 50;
}

static int by_name(const void *a, const void *b)
{
    return strcmp((const char *) a, (const char *) b);
}

/* the card's files, by name; their indexes hold until the next list */
static void list_card(void)
{
    DIR *d = opendir(g_card);
    struct dirent *e;
    g_count = 0;
    while (d != NULL && (e = readdir(d)) != NULL && g_count < MAX_FILES) {
        if (e->d_name[0] != '.' && strlen(e->d_name) < 64) {
            strcpy(g_names[g_count++], e->d_name);
        }
    }
    if (d != NULL) {
        closedir(d);
    }
    qsort(g_names, g_count, sizeof(g_names[0]), by_name);
}

static void card_path(char *out, size_t n, const char *name)
{
    snprintf(out, n, "%s/%s", g_card, name);
}

static void ffmpeg(const char *input, const char *args, const char *name)
{
    char cmd[1400];
    snprintf(cmd, sizeof(cmd), "ffmpeg -v error -nostdin -y -f lavfi -i %s %s '%s/%s'", input, args, g_card, name);
    if (system(cmd) != 0) {
        fprintf(stderr, "GPStream stand-in: failed: %s\n", cmd);
    }
}

static void make_card(void)
{
    struct stat st;
    if (stat(g_card, &st) == 0) {
        return;
    }
    mkdir(g_card, 0755);
    ffmpeg("testsrc=size=320x180:rate=1", "-t 5 -c:v mjpeg", "MOVI0001.avi");
    ffmpeg("testsrc2=size=320x180:rate=1", "-t 4 -c:v mjpeg", "MOVI0002.avi");
    ffmpeg("testsrc=size=320x180:rate=1", "-t 3 -c:v mjpeg", "LOCK0001.avi");
    ffmpeg("color=c=blue:size=320x180", "-frames:v 1", "PICT0001.jpg");
}

static unsigned char *read_file(const char *path, long *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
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

static int write_file(const char *path, const unsigned char *data, long len)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        return 0;
    }
    fwrite(data, 1, len, f);
    fclose(f);
    return 1;
}

/* the JPEG frames (FF D8 FF ... FF D9) of a clip or photo */
static int frames(const unsigned char *buf, long len, long *off, long *flen)
{
    int n = 0;
    long i = 0;
    while (i + 3 < len && n < MAX_FRAMES) {
        if (buf[i] == 0xff && buf[i + 1] == 0xd8 && buf[i + 2] == 0xff) {
            long j = i + 2;
            while (j + 1 < len && !(buf[j] == 0xff && buf[j + 1] == 0xd9)) {
                j++;
            }
            if (j + 1 >= len) {
                break;
            }
            off[n] = i;
            flen[n++] = j + 2 - i;
            i = j + 2;
        } else {
            i++;
        }
    }
    return n;
}

/* first clip on the card by name: the sensor's live picture */
static int live_clip(char *path, size_t n)
{
    DIR *d = opendir(g_card);
    struct dirent *e;
    char best[256] = "";
    while (d != NULL && (e = readdir(d)) != NULL) {
        if (strstr(e->d_name, ".avi") != NULL && (best[0] == 0 || strcmp(e->d_name, best) < 0)) {
            snprintf(best, sizeof(best), "%s", e->d_name);
        }
    }
    if (d != NULL) {
        closedir(d);
    }
    if (best[0] != 0) {
        card_path(path, n, best);
    }
    return best[0] != 0;
}

static void call_int(JNIEnv *env, jmethodID m, ...)
{
    va_list args;
    va_start(args, m);
    (*env)->CallIntMethodV(env, g_agent, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jbyteArray bytes(JNIEnv *env, const void *data, int len)
{
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
    return a;
}

static void command_callback(JNIEnv *env, int type, int sub, const unsigned char *body, int len)
{
    unsigned char s = (unsigned char) sub;
    jbyteArray a = bytes(env, &s, 1), b = bytes(env, body, len);
    call_int(env, m_commandCallBack, 0, type, a, NULL, 0, b, 0);
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, b);
}

static void send_settings(JNIEnv *env)
{
    char s[256];
    /* card, g-sensor levels and brightness (Lum), recording, event, microphone */
    int sta = 0x01 | 0x80 | 0x100 | (g_recording ? 0x02 : 0) | (g_event ? 0x04 : 0) | (g_mic ? 0x20 : 0);
    snprintf(s, sizeof(s), "Id=GPStream_STANDIN;Ver=STANDIN-1.0;Recloop=%d;Mic=%d;TimeStamp=%d;SensorFilp=%d;"
             "Beep=%d;Gsensor=%d;Res=%d;Timelaps=0;Hour=1;Vol=1;Lum=%d;Sta=%d",
             g_recloop, g_mic, g_stamp, g_flip, g_beep, g_gsensor, g_res, g_lum, sta);
    jstring js = (*env)->NewStringUTF(env, s);
    call_int(env, m_settingChange, 0, js);
    (*env)->DeleteLocalRef(env, js);
}

static void send_list(JNIEnv *env)
{
    list_card();
    unsigned char count[2] = {(unsigned char) g_count, (unsigned char) (g_count >> 8)};
    unsigned char batch[3] = {0, 0, (unsigned char) g_count};
    command_callback(env, 7, 0, count, 2);
    command_callback(env, 7, 1, batch, 3);
}

/* thumbnail: the file's first frame, with the clip's length in seconds (one frame a second) */
static void send_thumbnail(JNIEnv *env, int index)
{
    char src[640], dst[700];
    unsigned char body[9 + 700];
    long len = 0, off[MAX_FRAMES], flen[MAX_FRAMES];
    if (index < 0 || index >= g_count) {
        return;
    }
    card_path(src, sizeof(src), g_names[index]);
    unsigned char *buf = read_file(src, &len);
    int n = buf != NULL ? frames(buf, len, off, flen) : 0;
    snprintf(dst, sizeof(dst), "%s/%s.thm.jpg", g_dlpath, g_names[index]);
    if (n > 0 && write_file(dst, buf + off[0], flen[0])) {
        int plen = (int) strlen(dst);
        int duration = strstr(g_names[index], ".jpg") != NULL ? 0 : n;
        body[0] = 1;
        body[1] = index & 0xff; body[2] = index >> 8;
        for (int i = 0; i < 4; i++) {
            body[3 + i] = (duration >> (8 * i)) & 0xff;
        }
        body[7] = plen & 0xff; body[8] = plen >> 8;
        memcpy(body + 9, dst, plen);
        command_callback(env, 6, 0, body, 9 + plen);
    }
    free(buf);
}

/* raw file: copied to the download folder in four parts with progress, then its path */
static void send_raw(JNIEnv *env, int index)
{
    char src[640], dst[700];
    unsigned char body[5 + 700];
    long len = 0;
    if (index < 0 || index >= g_count) {
        return;
    }
    card_path(src, sizeof(src), g_names[index]);
    snprintf(dst, sizeof(dst), "%s/%s", g_dlpath, g_names[index]);
    unsigned char *buf = read_file(src, &len);
    FILE *f = buf != NULL ? fopen(dst, "wb") : NULL;
    if (f == NULL) {
        free(buf);
        return;
    }
    for (int part = 1; part <= 4; part++) {
        long from = len * (part - 1) / 4, to = len * part / 4;
        fwrite(buf + from, 1, to - from, f);
        unsigned char progress[2] = {0, (unsigned char) (part * 25)};
        command_callback(env, 6, 1, progress, 2);
    }
    fclose(f);
    free(buf);
    int plen = (int) strlen(dst);
    body[0] = 1;
    body[1] = index & 0xff; body[2] = index >> 8;
    body[3] = plen & 0xff; body[4] = plen >> 8;
    memcpy(body + 5, dst, plen);
    command_callback(env, 6, 1, body, 5 + plen);
}

/* one frame of the live clip (looped) or of the played file; a short packet ends a playback */
static void send_frame(JNIEnv *env, int *live)
{
    char path[640];
    long len = 0, off[MAX_FRAMES], flen[MAX_FRAMES];
    int play = g_play;
    if (play >= 0 && play < g_count) {
        card_path(path, sizeof(path), g_names[play]);
    } else if (play >= 0 || !live_clip(path, sizeof(path))) {
        return;
    }
    unsigned char *buf = read_file(path, &len);
    int n = buf != NULL ? frames(buf, len, off, flen) : 0;
    if (play < 0 && n > 0) {
        jbyteArray a = bytes(env, buf + off[*live % n], (int) flen[*live % n]);
        call_int(env, m_streamData, 0, a, (jint) flen[*live % n], (jlong) *live);
        (*env)->DeleteLocalRef(env, a);
        (*live)++;
    } else if (g_pos < n) {
        jbyteArray a = bytes(env, buf + off[g_pos], (int) flen[g_pos]);
        call_int(env, m_streamData, 0, a, (jint) flen[g_pos], (jlong) g_pos);
        (*env)->DeleteLocalRef(env, a);
        g_pos++;
    } else if (play >= 0) {
        unsigned char end[16] = {0};
        jbyteArray a = bytes(env, end, sizeof(end));
        call_int(env, m_streamData, 0, a, (jint) sizeof(end), (jlong) g_pos);
        (*env)->DeleteLocalRef(env, a);
        g_stream = 0;
    }
    free(buf);
}

static void *camera(void *arg)
{
    JNIEnv *env;
    int live = 0;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    for (;;) {
        int job = -1, a = 0;
        pthread_mutex_lock(&g_mu);
        if (g_head == g_tail) {
            if (g_stream && !g_paused) {
                struct timespec ts;
                clock_gettime(CLOCK_REALTIME, &ts);
                ts.tv_nsec += FRAME_MS * 1000000L;
                if (ts.tv_nsec >= 1000000000L) {
                    ts.tv_sec++;
                    ts.tv_nsec -= 1000000000L;
                }
                pthread_cond_timedwait(&g_cv, &g_mu, &ts);
            } else {
                pthread_cond_wait(&g_cv, &g_mu);
            }
        }
        if (g_head != g_tail) {
            job = g_jobs[g_head][0];
            a = g_jobs[g_head][1];
            g_head = (g_head + 1) % 64;
        }
        pthread_mutex_unlock(&g_mu);

        if (job < 0) {
            if (g_stream && !g_paused) {
                send_frame(env, &live);
            }
            continue;
        }
        usleep(LINK_DELAY_US);
        switch (job) {
            case J_INFO: {
                unsigned char info[4] = {1, 0, 0, 0};
                jbyteArray b = bytes(env, info, sizeof(info));
                call_int(env, m_deviceInfo, b);
                (*env)->DeleteLocalRef(env, b);
                break;
            }
            case J_SETTINGS:
                send_settings(env);
                break;
            case J_LIST:
                send_list(env);
                break;
            case J_THUMB:
                send_thumbnail(env, a);
                break;
            case J_RAW:
                send_raw(env, a);
                break;
        }
    }
    return NULL;
}

static void post(int job, int a)
{
    pthread_mutex_lock(&g_mu);
    if (!g_thread) {
        pthread_t t;
        g_thread = pthread_create(&t, NULL, camera, NULL) == 0;
    }
    g_jobs[g_tail][0] = job;
    g_jobs[g_tail][1] = a;
    g_tail = (g_tail + 1) % 64;
    pthread_cond_signal(&g_cv);
    pthread_mutex_unlock(&g_mu);
}

static void wake(void)
{
    pthread_mutex_lock(&g_mu);
    pthread_cond_signal(&g_cv);
    pthread_mutex_unlock(&g_mu);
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
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    /* the agent the Java side reaches through GPStreamAgent.getInstance() */
    jclass cls = (*env)->FindClass(env, "com/tortenia/gpstreamlib/GPStreamAgent");
    if (cls == NULL) {
        return JNI_ERR;
    }
    m_deviceInfo = (*env)->GetMethodID(env, cls, "DeviceInfo", "([B)I");
    m_settingChange = (*env)->GetMethodID(env, cls, "SettingChange", "(ILjava/lang/String;)I");
    m_commandCallBack = (*env)->GetMethodID(env, cls, "CommandCallBack", "(II[B[BI[BI)I");
    m_streamData = (*env)->GetMethodID(env, cls, "StreamData", "(I[BIJ)I");
    jobject agent = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    g_agent = (*env)->NewGlobalRef(env, agent);
    defaults();
    return JNI_VERSION_1_6;
}

JNIEXPORT jboolean JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naStart(JNIEnv *env, jclass clazz)
{
    char tmp[400];
    property(env, "gpstream.card", g_card, sizeof(g_card));
    if (g_card[0] == 0) {
        property(env, "java.io.tmpdir", tmp, sizeof(tmp));
        snprintf(g_card, sizeof(g_card), "%s/gpstream-card", tmp);
    }
    make_card();
    g_recording = 1;
    post(J_INFO, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naStop(JNIEnv *env, jclass clazz)
{
    g_stream = 0;
    g_play = -1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naAbortCommand(JNIEnv *env, jclass clazz, jshort cmd)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendSetMode(JNIEnv *env, jclass clazz, jint mode)
{
    return 0;
}

JNIEXPORT jshort JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendGetSettings(JNIEnv *env, jclass clazz, jint sub)
{
    post(J_SETTINGS, 0);
    return 0;
}

/* "cmd:DD;par:DD;[data:...;]" with decimal numbers */
JNIEXPORT jshort JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendSetSettings(JNIEnv *env, jclass clazz, jint sub, jstring value)
{
    int cmd = -1, par = 0;
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    sscanf(s, "cmd:%d;par:%d;", &cmd, &par);
    (*env)->ReleaseStringUTFChars(env, value, s);
    switch (cmd) {
        case 0x03: g_event = 1; break;
        case 0x05: g_recording = 1; break;
        case 0x06: g_recording = 0; g_event = 0; break;
        case 0x04: { /* snapshot: the live picture's frame saved as a new photo */
            char path[640], name[64];
            long len = 0, off[MAX_FRAMES], flen[MAX_FRAMES];
            if (live_clip(path, sizeof(path))) {
                unsigned char *buf = read_file(path, &len);
                int n = buf != NULL ? frames(buf, len, off, flen) : 0;
                struct stat st;
                int k = 1;
                do {
                    snprintf(name, sizeof(name), "PICT%04d.jpg", k++);
                    card_path(path, sizeof(path), name);
                } while (stat(path, &st) == 0);
                if (n > 0) {
                    write_file(path, buf + off[0], flen[0]);
                }
                free(buf);
            }
            break;
        }
        case 0x0B: { /* format: the card emptied */
            char path[640];
            list_card();
            for (int i = 0; i < g_count; i++) {
                card_path(path, sizeof(path), g_names[i]);
                unlink(path);
            }
            g_count = 0;
            break;
        }
        case 0x0C: g_mic = par; break;
        case 0x0E: g_recloop = par; break;
        case 0x0F: g_beep = par; break;
        case 0x13: g_lum = par + 50; break;
        case 0x16: g_stamp = par; break;
        case 0x17: g_flip = par; break;
        case 0x19: defaults(); break;
        case 0x1A: g_gsensor = par; break;
        case 0x1B: g_res = par; break;
    }
    return 0;
}

/* sub 0 start, 2 stop */
JNIEXPORT jshort JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendStreamingDataCommand(JNIEnv *env, jclass clazz, jint sub, jint data)
{
    g_stream = data == 0;
    g_paused = 0;
    if (!g_stream) {
        g_play = -1;
    }
    wake();
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendGetFullFileList(JNIEnv *env, jobject thiz)
{
    post(J_LIST, 0);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSetDownloadPath(JNIEnv *env, jobject thiz, jstring path)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(g_dlpath, sizeof(g_dlpath), "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    mkdir(g_dlpath, 0755);
}

JNIEXPORT jstring JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naGetFileName(JNIEnv *env, jobject thiz, jint i)
{
    return i >= 0 && i < g_count ? (*env)->NewStringUTF(env, g_names[i]) : NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naGetFileTime(JNIEnv *env, jobject thiz, jint i, jbyteArray out)
{
    char path[640];
    struct stat st;
    struct tm tm;
    if (i < 0 || i >= g_count) {
        return JNI_FALSE;
    }
    card_path(path, sizeof(path), g_names[i]);
    if (stat(path, &st) != 0) {
        return JNI_FALSE;
    }
    localtime_r(&st.st_mtime, &tm);
    jbyte t[6] = {(jbyte) (tm.tm_year - 100), (jbyte) (tm.tm_mon + 1), (jbyte) tm.tm_mday,
                  (jbyte) tm.tm_hour, (jbyte) tm.tm_min, (jbyte) tm.tm_sec};
    (*env)->SetByteArrayRegion(env, out, 0, 6, t);
    return JNI_TRUE;
}

/* in KB */
JNIEXPORT jint JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naGetFileSize(JNIEnv *env, jobject thiz, jint i)
{
    char path[640];
    struct stat st;
    if (i < 0 || i >= g_count) {
        return 0;
    }
    card_path(path, sizeof(path), g_names[i]);
    return stat(path, &st) == 0 ? (jint) ((st.st_size + 1023) / 1024) : 0;
}

/* command 0 thumbnail, 1 raw data */
JNIEXPORT jint JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendDownloadFile(JNIEnv *env, jobject thiz, jint index, jint command)
{
    post(command == 0 ? J_THUMB : J_RAW, index);
    return 0;
}

/* E_Playback_Start 0, Pause 1, Stop 2, Seek 3, Delete 4, Exit 5 */
JNIEXPORT jint JNICALL
Java_com_tortenia_gpstreamlib_GPStreamAgent_naSendPlayback(JNIEnv *env, jobject thiz, jint command, jint index, jlong position)
{
    char path[640];
    switch (command) {
        case 0:
            if (g_play != index) {
                g_pos = 0;
            }
            g_play = index;
            g_paused = 0;
            g_stream = 1;
            break;
        case 1:
            g_paused = 1;
            break;
        case 2:
        case 5:
            g_stream = 0;
            g_play = -1;
            break;
        case 3:
            g_pos = (int) position;
            break;
        case 4: /* the later files move down one index, as GPStreamDvr renumbers its list */
            if (index >= 0 && index < g_count) {
                card_path(path, sizeof(path), g_names[index]);
                unlink(path);
                memmove(g_names[index], g_names[index + 1], (size_t) (g_count - index - 1) * sizeof(g_names[0]));
                g_count--;
            }
            break;
    }
    wake();
    return 0;
}
