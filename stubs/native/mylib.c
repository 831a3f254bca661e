/*
 * Stand-in for libmylib (the maker's AVI-to-MP4 export, not available). initNativeCallback keeps
 * the Java callback object of com.bd.dvrkit.Mylib; nativeExport lets Debian's ffprobe and ffmpeg
 * programs read and decode the AVI and hands it to that object the way Mylib and Mp4Encoder read
 * it: onCreate with the stream parameters (it returns the encoder's colour format, which picks
 * the YUV layout of the frames), then raw video frames and 16-bit PCM audio chunks in time order
 * (times in ms, which Mp4Encoder turns into µs), onProgress(ms done, ms total), onCancel when
 * nativeCancel was called, and onDestroy last. degree (90, 180, 270) turns the picture.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

static jobject g_callback;
static volatile int g_cancel;

JNIEXPORT void JNICALL
Java_com_bd_dvrkit_Mylib_initNativeCallback(JNIEnv *env, jclass clazz, jobject callback)
{
    if (g_callback != NULL) {
        (*env)->DeleteGlobalRef(env, g_callback);
    }
    g_callback = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
}

/* Starts argv with its standard output on a pipe; returns the pid and the pipe's read end. */
static pid_t spawn(char *const argv[], int *out)
{
    int fd[2];
    if (pipe2(fd, O_CLOEXEC) != 0) {
        return -1;
    }
    pid_t pid = fork();
    if (pid == 0) {
        dup2(fd[1], 1);
        int null = open("/dev/null", O_RDONLY);
        dup2(null, 0);
        execvp(argv[0], argv);
        _exit(127);
    }
    close(fd[1]);
    if (pid < 0) {
        close(fd[0]);
        return -1;
    }
    *out = fd[0];
    return pid;
}

static int read_full(int fd, char *buf, int size)
{
    int got = 0;
    while (got < size) {
        int n = read(fd, buf + got, size - got);
        if (n <= 0) {
            break;
        }
        got += n;
    }
    return got;
}

static void stop(pid_t pid, int fd)
{
    if (pid > 0) {
        kill(pid, SIGTERM);
        close(fd);
        waitpid(pid, NULL, 0);
    }
}

static void check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

JNIEXPORT void JNICALL
Java_com_bd_dvrkit_Mylib_nativeExport(JNIEnv *env, jclass clazz, jstring srcFilename, jint degree)
{
    g_cancel = 0;
    if (g_callback == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, g_callback);
    jmethodID onCreate = (*env)->GetMethodID(env, cls, "onCreate", "(IIIIIIII)I");
    jmethodID onDestroy = (*env)->GetMethodID(env, cls, "onDestroy", "()V");
    jmethodID onAudioFrame = (*env)->GetMethodID(env, cls, "onAudioFrame", "([BIJ)V");
    jmethodID onVideoFrame = (*env)->GetMethodID(env, cls, "onVideoFrame", "([BIJ)V");
    jmethodID onProgress = (*env)->GetMethodID(env, cls, "onProgress", "(II)V");
    jmethodID onCancel = (*env)->GetMethodID(env, cls, "onCancel", "()V");
    const char *src = (*env)->GetStringUTFChars(env, srcFilename, NULL);

    /* the first video and audio streams' parameters and the duration */
    int width = 0, height = 0, fnum = 0, fden = 1, vbitrate = 0, rate = 0, channels = 0;
    double duration = 0;
    char *probe[] = {"ffprobe", "-v", "error", "-show_entries",
        "stream=codec_type,width,height,r_frame_rate,sample_rate,channels,bit_rate:format=duration",
        "-of", "default=nw=1", (char *) src, NULL};
    int fd;
    pid_t pid = spawn(probe, &fd);
    if (pid > 0) {
        FILE *in = fdopen(fd, "r");
        char line[256], type[16] = "";
        int seenVideo = 0, seenAudio = 0, inVideo = 0, inAudio = 0;
        while (fgets(line, sizeof line, in) != NULL) {
            if (sscanf(line, "codec_type=%15s", type) == 1) {
                inVideo = !seenVideo && strcmp(type, "video") == 0;
                inAudio = !seenAudio && strcmp(type, "audio") == 0;
                seenVideo |= inVideo;
                seenAudio |= inAudio;
            } else if (inVideo) {
                sscanf(line, "width=%d", &width);
                sscanf(line, "height=%d", &height);
                sscanf(line, "r_frame_rate=%d/%d", &fnum, &fden);
                sscanf(line, "bit_rate=%d", &vbitrate);
            } else if (inAudio) {
                sscanf(line, "sample_rate=%d", &rate);
                sscanf(line, "channels=%d", &channels);
            }
            sscanf(line, "duration=%lf", &duration);
        }
        fclose(in);
        waitpid(pid, NULL, 0);
    }
    if (width <= 0 || height <= 0 || fnum <= 0 || fden <= 0) {
        (*env)->CallVoidMethod(env, g_callback, onCancel);
        (*env)->CallVoidMethod(env, g_callback, onDestroy);
        check(env);
        (*env)->ReleaseStringUTFChars(env, srcFilename, src);
        return;
    }
    const char *filter = "null";
    if (degree == 90 || degree == 270) {
        int w = width;
        width = height;
        height = w;
        filter = degree == 90 ? "transpose=clock" : "transpose=cclock";
    } else if (degree == 180) {
        filter = "hflip,vflip";
    }
    int durationMs = (int) (duration * 1000);
    int fps = (fnum + fden / 2) / fden;
    int chunk = 1024 * 2 * channels;

    jint color = (*env)->CallIntMethod(env, g_callback, onCreate, vbitrate, width, height, fps, 16,
                                       rate, channels, chunk);
    check(env);
    /* COLOR_FormatYUV420SemiPlanar (21) and ...PackedSemiPlanar (39) take NV12, the rest I420 */
    char *pixfmt = color == 21 || color == 39 ? "nv12" : "yuv420p";
    char *video[] = {"ffmpeg", "-v", "error", "-nostdin", "-i", (char *) src, "-map", "0:v:0",
        "-vf", (char *) filter, "-f", "rawvideo", "-pix_fmt", pixfmt, "-", NULL};
    char ac[16], ar[16];
    snprintf(ac, sizeof ac, "%d", channels);
    snprintf(ar, sizeof ar, "%d", rate);
    char *audio[] = {"ffmpeg", "-v", "error", "-nostdin", "-i", (char *) src, "-map", "0:a:0",
        "-f", "s16le", "-ac", ac, "-ar", ar, "-", NULL};
    int vfd = -1, afd = -1;
    pid_t vpid = spawn(video, &vfd);
    pid_t apid = rate > 0 && channels > 0 ? spawn(audio, &afd) : -1;

    int frameSize = width * height * 3 / 2;
    char *vbuf = malloc(frameSize), *abuf = malloc(chunk > 0 ? chunk : 1);
    jbyteArray varr = (*env)->NewByteArray(env, frameSize);
    jbyteArray aarr = (*env)->NewByteArray(env, chunk);
    long long frames = 0, samples = 0;
    int vok = vpid > 0, aok = apid > 0;
    while (!g_cancel && (vok || aok)) {
        jlong vms = frames * 1000 * fden / fnum;
        jlong ams = aok ? samples * 1000 / rate : 0;
        if (vok && (!aok || vms <= ams)) {
            if (read_full(vfd, vbuf, frameSize) < frameSize) {
                vok = 0;
                continue;
            }
            (*env)->SetByteArrayRegion(env, varr, 0, frameSize, (jbyte *) vbuf);
            (*env)->CallVoidMethod(env, g_callback, onVideoFrame, varr, frameSize, vms);
            (*env)->CallVoidMethod(env, g_callback, onProgress, (jint) vms, durationMs);
            frames++;
        } else {
            int n = read_full(afd, abuf, chunk);
            if (n <= 0) {
                aok = 0;
                continue;
            }
            (*env)->SetByteArrayRegion(env, aarr, 0, n, (jbyte *) abuf);
            (*env)->CallVoidMethod(env, g_callback, onAudioFrame, aarr, n, ams);
            samples += n / (2 * channels);
        }
        check(env);
    }
    stop(vpid, vfd);
    stop(apid, afd);
    if (g_cancel || frames == 0) {
        (*env)->CallVoidMethod(env, g_callback, onCancel);
    } else {
        (*env)->CallVoidMethod(env, g_callback, onProgress, durationMs, durationMs);
    }
    (*env)->CallVoidMethod(env, g_callback, onDestroy);
    check(env);
    free(vbuf);
    free(abuf);
    (*env)->DeleteLocalRef(env, varr);
    (*env)->DeleteLocalRef(env, aarr);
    (*env)->ReleaseStringUTFChars(env, srcFilename, src);
}

JNIEXPORT void JNICALL
Java_com_bd_dvrkit_Mylib_nativeCancel(JNIEnv *env, jclass clazz)
{
    g_cancel = 1;
}
