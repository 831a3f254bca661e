package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (the library is not served by any registry): the members
 * com.bd.dvrkit.Mylib calls. runCommand hands the command line to the system's ffmpeg program
 * (Debian's ffmpeg) and returns its exit code.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke sInstance = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return sInstance;
    }

    /** command[0] is the program name, "ffmpeg", as in RxFFmpeg; blocks until ffmpeg exits. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        // Ignores the listener, which RxFFmpeg calls on progress, finish and error.
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    public interface IFFmpegListener {
    }
}
