/*
 * Receives one finished log entry and writes it to an output.
 */
package git.my.lib.log;

public interface ILogPrinter {
    void print(MyLog.Bean bean);
}
