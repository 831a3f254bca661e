/*
 * Converts one value of type T into text for a log message.
 */
package git.my.lib.log;

public interface ILogFormatter<T> {
    String format(T data);
}
