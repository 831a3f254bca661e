/*
 * Stand-in for librtspplayer, the native RTSP player of com.bd.phonedvr.xlibs.RtspPlayer. It
 * draws no picture on the Surface. The sound is real: nativeOpen starts a thread that asks
 * Debian's ffprobe for the stream's sample rate and channel count, runs Debian's ffmpeg on the
 * RTSP link to decode the audio to 16-bit PCM, and hands it in 20 ms pieces to
 * Callback.onAudio(sampleRate, channelCount, data, length). nativeClose stops ffmpeg and the
 * thread; nativeIsPlaying is true from nativeOpen until the stream ends or is closed.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

static JavaVM *g_vm;
static jobject g_callback;
static char *g_link;
static pthread_t g_thread;
static int g_started;
static volatile int g_playing;
static int g_stop;
static pid_t g_pid;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* Starts argv with its standard output on a pipe, unless closing; returns the pid. */
static pid_t spawn(char *const argv[], int *out)
{
    int fd[2];
    pid_t pid = -1;
    pthread_mutex_lock(&g_lock);
    if (!g_stop && pipe2(fd, O_CLOEXEC) == 0) {
        pid = fork();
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
        } else {
            *out = fd[0];
            g_pid = pid;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return pid;
}

static void reap(pid_t pid)
{
    waitpid(pid, NULL, 0);
    pthread_mutex_lock(&g_lock);
    g_pid = 0;
    pthread_mutex_unlock(&g_lock);
}

static void *run(void *arg)
{
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    int rate = 0, channels = 0, fd;
    char *probe[] = {"ffprobe", "-v", "error", "-select_streams", "a:0",
        "-show_entries", "stream=sample_rate,channels", "-of", "default=nw=1", g_link, NULL};
    pid_t pid = spawn(probe, &fd);
    if (pid > 0) {
        FILE *in = fdopen(fd, "r");
        char line[128];
        while (fgets(line, sizeof line, in) != NULL) {
            sscanf(line, "sample_rate=%d", &rate);
            sscanf(line, "channels=%d", &channels);
        }
        fclose(in);
        reap(pid);
    }
    if (rate > 0 && channels > 0) {
        char ac[16], ar[16];
        snprintf(ac, sizeof ac, "%d", channels);
        snprintf(ar, sizeof ar, "%d", rate);
        char *play[] = {"ffmpeg", "-v", "error", "-nostdin", "-i", g_link, "-map", "0:a:0",
            "-f", "s16le", "-ac", ac, "-ar", ar, "-", NULL};
        pid = spawn(play, &fd);
        if (pid > 0) {
            jclass cls = (*env)->GetObjectClass(env, g_callback);
            jmethodID onAudio = (*env)->GetMethodID(env, cls, "onAudio", "(II[BI)V");
            int size = rate / 50 * channels * 2;
            char *buf = malloc(size);
            jbyteArray data = (*env)->NewByteArray(env, size);
            int n;
            while ((n = read(fd, buf, size)) > 0) {
                (*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
                (*env)->CallVoidMethod(env, g_callback, onAudio, rate, channels, data, n);
                if ((*env)->ExceptionCheck(env)) {
                    (*env)->ExceptionDescribe(env);
                    (*env)->ExceptionClear(env);
                }
            }
            free(buf);
            close(fd);
            reap(pid);
        }
    }
    g_playing = 0;
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_bd_phonedvr_xlibs_RtspPlayer_nativeClose(JNIEnv *env, jclass clazz)
{
    if (!g_started) {
        return;
    }
    pthread_mutex_lock(&g_lock);
    g_stop = 1;
    if (g_pid > 0) {
        kill(g_pid, SIGTERM);
    }
    pthread_mutex_unlock(&g_lock);
    pthread_join(g_thread, NULL);
    g_started = 0;
    g_playing = 0;
    (*env)->DeleteGlobalRef(env, g_callback);
    free(g_link);
}

JNIEXPORT void JNICALL
Java_com_bd_phonedvr_xlibs_RtspPlayer_nativeOpen(JNIEnv *env, jclass clazz, jstring rtspLink,
                                                 jobject surface, jobject callback)
{
    Java_com_bd_phonedvr_xlibs_RtspPlayer_nativeClose(env, clazz);
    (*env)->GetJavaVM(env, &g_vm);
    const char *link = (*env)->GetStringUTFChars(env, rtspLink, NULL);
    g_link = strdup(link);
    (*env)->ReleaseStringUTFChars(env, rtspLink, link);
    g_callback = (*env)->NewGlobalRef(env, callback);
    g_stop = 0;
    g_playing = 1;
    g_started = pthread_create(&g_thread, NULL, run, NULL) == 0;
    if (!g_started) {
        g_playing = 0;
    }
}

JNIEXPORT jboolean JNICALL
Java_com_bd_phonedvr_xlibs_RtspPlayer_nativeIsPlaying(JNIEnv *env, jclass clazz)
{
    return g_playing ? JNI_TRUE : JNI_FALSE;
}
