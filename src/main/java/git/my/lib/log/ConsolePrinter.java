/*
 * Sends each entry to the Android system log, cutting messages longer than Config.MAX_LEN into
 * consecutive chunks that share the entry's level and tag.
 */
package git.my.lib.log;

import android.util.Log;

public class ConsolePrinter implements ILogPrinter {
    private final MyLog.Config mConfig;

    protected ConsolePrinter(MyLog.Config config) {
        mConfig = config;
    }

    @Override
    public void print(MyLog.Bean bean) {
        int len = bean.msg.length();
        // Example: a 2500-character message gives count 2, so characters 0–1023 and 1024–2047
        // print first and the 452-character remainder prints last.
        int count = len / MyLog.Config.MAX_LEN;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String sub = bean.msg.substring(i * MyLog.Config.MAX_LEN, (i + 1) * MyLog.Config.MAX_LEN);
                Log.println(bean.type, bean.tag, sub);
            }
            if (len % MyLog.Config.MAX_LEN != 0) {
                String sub = bean.msg.substring(count * MyLog.Config.MAX_LEN);
                Log.println(bean.type, bean.tag, sub);
            }
        } else {
            Log.println(bean.type, bean.tag, bean.msg);
        }
    }
}
