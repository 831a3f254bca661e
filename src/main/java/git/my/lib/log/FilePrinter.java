/*
 * Appends entries to text files in the configured directory, running all file work on one shared
 * background thread in queue order. The constructor queues a scan that deletes expired files and
 * picks today's newest file for reuse. Each print task opens a writer if needed, writes the
 * formatted entry, then rotates once the file passes the size limit. mFile and mWriter are touched
 * only by those queued tasks.
 */
package git.my.lib.log;

import android.text.TextUtils;

import git.my.lib.util.ProcessUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilePrinter implements ILogPrinter {
    private static final int FIX = 16;
    private final MyLog.Config mConfig;
    private final String mPrefix;

    /**
     * Right-pads tags shorter than FIX with spaces; longer tags pass through unchanged and push
     * that line's message to the right.
     */
    private static String getTag(String tag) {
        int length = tag.length();
        if (length < FIX) {
            StringBuilder builder = new StringBuilder();
            builder.append(tag);
            for (int i = 0; i < FIX - length; i++) {
                builder.append(" ");
            }
            tag = builder.toString();
        }
        return tag;
    }

    protected FilePrinter(MyLog.Config config) {
        mConfig = config;
        // Files are named prefix + yyyyMMdd_HHmmss + .txt. The prefix comes from the process
        // name's hash, so reuse and deletion are limited to this process's files.
        mPrefix = Integer.toHexString( ProcessUtil.getProcessName().hashCode() ) + "_";
        int length;
        synchronized (MyLog.SDF) {
            // Continuation indent is the timestamp width, plus FIX for the tag, plus 4 for three
            // spaces and the level letter. A 23-character timestamp gives 43.
            length = MyLog.SDF.format(new Date()).length() + 4 + FIX;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(" ");
        }
        mSpace = builder.toString();
        // Queued on the same executor, so this lookup finishes before any write runs.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mFile = generateByClear();
            }
        });
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Used only by tasks on the executor thread, so no lock is taken, unlike MyLog.SDF.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private File mFile;
    private BufferedWriter mWriter;
    private final String mSpace;

    @Override
    public void print(final MyLog.Bean bean) {
        // Checked on the caller's thread; a disabled switch or an empty directory drops the entry
        // without queuing anything.
        if (!mConfig.isFileLogSwitch()) {
            return;
        }
        if (TextUtils.isEmpty(mConfig.getFileLogDir())) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                beforeWrite();
                if (mWriter != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(bean.time).append(" ");
                    builder.append(getTag(bean.tag)).append(" ");
                    char c = MyLog.getType(bean.type);
                    builder.append(c).append(" ");
                    // Lines after the first are indented by mSpace so they sit under the first
                    // line's text; split drops trailing empty lines.
                    String[] ss = bean.msg.split("\n");
                    if (ss != null) {
                        for (int i = 0; i < ss.length; i++) {
                            if (i != 0) {
                                builder.append(mSpace);
                            }
                            builder.append(ss[i]).append("\n");
                        }
                    }
                    try {
                        mWriter.write(builder.toString());
                        mWriter.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                afterWrite();
            }
        });
    }

    /**
     * Deletes this process's timestamped files older than the configured number of days and
     * returns the newest remaining one stamped with today's date, or null.
     */
    private File generateByClear() {
        File file = null;
        if (!TextUtils.isEmpty(mConfig.getFileLogDir())) {
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith(mPrefix) && pathname.getName().indexOf(".") > 0;
                }
            };
            File f = new File(mConfig.getFileLogDir());
            File[] list = f.listFiles(filter);
            if (list != null && list.length > 0) {
                long now = System.currentTimeMillis();
                long max = 0;
                String format = SDF.format(new Date(now));
                // format1 is the yyyyMMdd part, used to reuse only today's files.
                String format1 = format.substring(0, 8);
                for (File ff : list) {
                    String name = ff.getName();
                    // Takes the text between the prefix and the last dot; names in any other form
                    // are left alone.
                    String substring = name.substring(mPrefix.length(), name.lastIndexOf("."));
                    if (substring.matches("^[0-9]{8}_[0-9]{6}$")) {
                        try {
                            long time = SDF.parse(substring).getTime();
                            // With 7 days the limit is 604,800,000 ms; the long literal keeps
                            // large day counts from overflowing int.
                            if (now - time > mConfig.getFileLogDays() * (24 * 60 * 60 * 1000L)) {
                                ff.delete();
                            } else if ((file == null || max < time) && substring.startsWith(format1)) {
                                file = ff;
                                max = time;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return file;
    }

    /**
     * Opens an appending writer when none is open. If there is no current file, or it is over the
     * limit, it first starts a new timestamped file, creating the directory if missing. If the
     * FileWriter cannot be created, mWriter stays null and the entry is skipped.
     */
    private void beforeWrite() {
        if (mWriter == null) {
            if (mFile == null || mFile.length() > mConfig.getFileLogSize()) {
                String dir = mConfig.getFileLogDir();
                File f = new File(dir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                mFile = new File(f, String.format("%s%s.txt", mPrefix, SDF.format(new Date())));
            }
            try {
                FileWriter fileWriter = new FileWriter(mFile, true);
                mWriter = new BufferedWriter(fileWriter);
                if (mFile.length() > 0) {
                    // Separates new output from earlier content in a reused file.
                    mWriter.write("\n\n\n\n");
                    mWriter.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after each write, so a file can pass the limit by one entry. generateByClear may hand
     * back the same oversized file, and beforeWrite then starts a new one.
     */
    private void afterWrite() {
        if (mWriter != null && mFile.length() > mConfig.getFileLogSize()) {
            try {
                mWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mWriter = null;
                mFile = generateByClear();
            }
        }
    }
}
