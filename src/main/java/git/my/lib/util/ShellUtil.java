package git.my.lib.util;

import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Shell命令工具类
 */
public final class ShellUtil {

    private ShellUtil(){}

    /**
     * <p>执行命令</p>
     * Runs the command in "sh" (or "su" when isRooted) and waits for it.
     * @param command  命令
     * @param isRooted 是否需要root权限
     * @return the exit code in result; -1 when the shell could not be run
     */
    public static CommandResult execCmd(String command, boolean isRooted) {
        int result = -1;
        Process process = null;
        try {
            // The command goes to the shell's stdin rather than as an argument, so shell syntax in
            // it works.
            process = Runtime.getRuntime().exec(isRooted ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // Encoded with the platform default charset.
            os.write(command.getBytes());
            // The newline ends the command line; exit ends the shell, so the reads below reach end
            // of stream.
            os.writeBytes("\nexit\n");
            os.flush();
            os.close();
            // The output is read to its end so a full pipe can't block the command.
            drain(process.getInputStream());
            drain(process.getErrorStream());
            result = process.waitFor();
        } catch (Exception exception) {
            // Any failure, interruption included, leaves result at -1.
            exception.printStackTrace();
        } finally {
            if (process != null) {
                // Destroyed in every case, after a normal exit too.
                process.destroy();
            }
        }
        return new CommandResult(result);
    }

    /**
     * Reads until end of stream, discards the bytes and closes the stream.
     */
    private static void drain(InputStream in) throws Exception {
        byte[] buffer = new byte[1024];
        while (in.read(buffer) != -1) {
            // discarded
        }
        in.close();
    }

    /**
     * 命令执行结果
     */
    public static final class CommandResult {
        /** exit code, 0 means success */
        public int result;

        public CommandResult(int result) {
            this.result = result;
        }
    }

}
