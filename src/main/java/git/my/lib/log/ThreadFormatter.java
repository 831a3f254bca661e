/*
 * Formats a thread as "Thread: " followed by its name.
 */
package git.my.lib.log;

public class ThreadFormatter implements ILogFormatter<Thread> {
    @Override
    public String format(Thread data) {
        return "Thread: " + data.getName();
    }
}
