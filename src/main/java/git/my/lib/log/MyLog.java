/*
 * Static logging front end. Each call is filtered by a Config and given a default tag plus
 * optional thread and call-site lines. It is stamped with a time when file or view output is on,
 * then handed as one Bean to every enabled printer. init must run before the short v/d/i/w/e/a
 * methods, which use the shared config it creates. Config loads its settings from
 * SharedPreferences at creation, persists each changed value and notifies listeners, and owns the
 * three printers that receive entries.
 */
package git.my.lib.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class MyLog {

    /**
     * Levels are consecutive from Log.VERBOSE, so V through A equal the Android values 2 through
     * 7. They index TYPE_LETTERS and serve as bit positions in the type mask.
     */
    public static final int V = Log.VERBOSE;
    public static final int D = V + 1;
    public static final int I = V + 2;
    public static final int W = V + 3;
    public static final int E = V + 4;
    public static final int A = V + 5;

    /**
     * Source-only marker for int parameters that expect one of V..A; it declares no values, so it
     * does not restrict what is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private static final String TAG = "MyLog";
    /**
     * Created once by init; log(type, tag, msg) reads it.
     */
    private static Config sConfig;
    /**
     * Shared across threads; SimpleDateFormat is not thread-safe, so log() formats under its lock.
     */
    protected static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Package name of MyLog with a trailing dot, such as git.my.lib.log., used to strip this
     * package's frames from captured stack traces.
     */
    protected static final String MY_LOG_PACKAGE;

    static {
        String className = MyLog.class.getName();
        MY_LOG_PACKAGE = className.substring(0, className.lastIndexOf('.') + 1);
    }

    /**
     * Maps a level to its letter by its offset from V: W is 5, which gives index 3, which gives
     * 'W'.
     */
    public static char getType(int type) {
        return TYPE_LETTERS[type - V];
    }

    /**
     * Order must match V, D, I, W, E, A.
     */
    private static final char[] TYPE_LETTERS = new char[]{'V', 'D', 'I', 'W', 'E', 'A'};


    public static void v(String tag, String msg) {
        log(V, tag, msg);
    }

    public static void v(String msg) {
        // A null tag is replaced by the configured tag inside log.
        v(null, msg);
    }


    public static void d(String tag, String msg) {
        log(D, tag, msg);
    }

    public static void d(String msg) {
        d(null, msg);
    }


    public static void i(String tag, String msg) {
        log(I, tag, msg);
    }

    public static void i(String msg) {
        i(null, msg);
    }


    public static void w(String tag, String msg) {
        log(W, tag, msg);
    }

    public static void w(String msg) {
        w(null, msg);
    }


    public static void e(String tag, String msg) {
        log(E, tag, msg);
    }

    public static void e(String msg) {
        e(null, msg);
    }


    public static void a(String tag, String msg) {
        log(A, tag, msg);
    }

    public static void a(String msg) {
        a(null, msg);
    }


    public static void log(@Type int type, String tag, String msg) {
        log(sConfig, type, tag, msg);
    }

    /**
     * The message is rebuilt as an optional thread line, then optional stack lines, then the
     * original text, so printers see one combined string.
     */
    public static void log(Config config, @Type int type, String tag, String msg) {
        if (config.enable(type)) {
            if (TextUtils.isEmpty(tag)) {
                tag = config.mLogTag;
            }
            StringBuilder builder = new StringBuilder();
            if (config.mIncludeThread) {
                builder.append(Config.THREAD_FORMATTER.format(Thread.currentThread())).append("\n");
            }
            if (config.mStackTraceDepth > 0) {
                // This trace includes log and MyLog's own wrappers; getCroppedRealStackTrack
                // removes them and keeps at most mStackTraceDepth caller frames.
                StackTraceElement[] traces = new Throwable().getStackTrace();
                builder.append(Config.STACK_TRACE_FORMATTER.format(StackTraceFormatter.getCroppedRealStackTrack(traces, MY_LOG_PACKAGE, config.mStackTraceDepth))).append("\n");
            }
            msg = builder.append(msg).toString();
            // Time stays null when only console output is on; ConsolePrinter does not read it.
            String time = null;
            if (config.mFileLogSwitch || config.mViewLogSwitch) {
                // Locked because FilePrinter's constructor formats with this same instance.
                synchronized (SDF) {
                    time = SDF.format(new Date());
                }
            }
            Bean bean = new Bean(type, tag, msg, time);
            // Every printer gets the same Bean, in this order, on the caller's thread; FilePrinter
            // only queues its write there.
            if (config.mConsoleLogSwitch && config.mConsoleLogPrinter != null) {
                config.mConsoleLogPrinter.print(bean);
            }
            if (config.mFileLogSwitch && config.mFileLogPrinter != null) {
                config.mFileLogPrinter.print(bean);
            }
            if (config.mViewLogSwitch && config.mViewLogPrinter != null) {
                config.mViewLogPrinter.print(bean);
            }
        }
    }

    /**
     * Double-checked creation: the first call's context builds the config, and later calls return
     * that instance whatever context they pass.
     */
    public static Config init(Context context) {
        if (sConfig == null) {
            synchronized (MyLog.class) {
                if (sConfig == null) {
                    sConfig = Config.create(context);
                }
            }
        }
        return sConfig;
    }

    public static Config getConfig() {
        return sConfig;
    }

    /**
     * Settings holder backed by the my_log_config preferences. Setters change state only when the
     * value differs, then persist it and notify listeners, and they return this for chaining.
     */
    public static final class Config {
        private static final String SP_NAME = "my_log_config";
        private static final String LOG_TAG = "log_tag";
        private static final String LOG_SWITCH = "log_switch";
        private static final String LOG_LEVEL = "log_level";
        private static final String LOG_TYPES = "log_types";
        private static final String INCLUDE_THREAD = "include_thread";
        private static final String STACK_TRACE_DEPTH = "stack_trace_depth";
        private static final String CONSOLE_LOG_SWITCH = "console_log_switch";
        private static final String FILE_LOG_SWITCH = "file_log_switch";
        private static final String FILE_LOG_DIR = "file_log_dir";
        private static final String FILE_LOG_DAYS = "file_log_days";
        private static final String FILE_LOG_SIZE = "file_log_size";
        private static final String VIEW_LOG_SWITCH = "view_log_switch";
        private static final String VIEW_LOG_DARK = "view_log_dark";
        private static final String VIEW_LOG_COUNT = "view_log_count";
        /**
         * Chunk length for ConsolePrinter; a message of exactly 1024 characters prints as one
         * chunk.
         */
        public static final int MAX_LEN = 1024;

        private static final ThreadFormatter THREAD_FORMATTER = new ThreadFormatter();
        private static final StackTraceFormatter STACK_TRACE_FORMATTER = new StackTraceFormatter();

        /**
         * Weak reference to the application context; once cleared, setters still update memory and
         * notify listeners but persist nothing.
         */
        private final WeakReference<Context> mContext;

        /**
         * Field initializers run before this body, so each default below applies when a key is
         * absent. Printers are built last so they see the loaded settings.
         */
        private Config(Context context) {
            mContext = new WeakReference<>(context.getApplicationContext());
            Context applicationContext = mContext.get();
            if (applicationContext != null) {
                SharedPreferences sp = applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                mLogTag = sp.getString(LOG_TAG, mLogTag);
                // A stored empty tag falls back to MyLog.
                if (TextUtils.isEmpty(mLogTag)) {
                    mLogTag = "MyLog";
                }
                mLogSwitch = sp.getBoolean(LOG_SWITCH, mLogSwitch);
                mLogLevel = sp.getInt(LOG_LEVEL, mLogLevel);
                mLogTypes = sp.getInt(LOG_TYPES, mLogTypes);
                mIncludeThread = sp.getBoolean(INCLUDE_THREAD, mIncludeThread);
                // A depth of 0 turns off the stack lines in log.
                mStackTraceDepth = sp.getInt(STACK_TRACE_DEPTH, mStackTraceDepth);
                mConsoleLogSwitch = sp.getBoolean(CONSOLE_LOG_SWITCH, mConsoleLogSwitch);
                mFileLogSwitch = sp.getBoolean(FILE_LOG_SWITCH, mFileLogSwitch);
                mFileLogDir = sp.getString(FILE_LOG_DIR, mFileLogDir);
                mFileLogDays = sp.getInt(FILE_LOG_DAYS, mFileLogDays);
                mFileLogSize = sp.getInt(FILE_LOG_SIZE, mFileLogSize);
                mViewLogSwitch = sp.getBoolean(VIEW_LOG_SWITCH, mViewLogSwitch);
                mViewLogDark = sp.getBoolean(VIEW_LOG_DARK, mViewLogDark);
                mViewLogCount = sp.getInt(VIEW_LOG_COUNT, mViewLogCount);
            }
            mConsoleLogPrinter = new ConsolePrinter(this);
            mFileLogPrinter = new FilePrinter(this);
            mViewLogPrinter = new ViewPrinter(this);
        }

        public interface Listener {
            void onConfig(Config config);
        }

        /**
         * Listeners are called synchronously, in the order they were added, on the thread that
         * invoked the setter.
         */
        private ArrayList<Listener> mListeners = new ArrayList<>();

        public void addListener(Listener listener) {
            mListeners.add(listener);
        }

        public void removeListener(Listener listener) {
            mListeners.remove(listener);
        }

        private void onConfig() {
            for (Listener listener : mListeners) {
                listener.onConfig(this);
            }
        }

        protected static Config create(Context context) {
            return new Config(context);
        }

        public Context getContext() {
            return mContext.get();
        }

        private String mLogTag = "MyLog";
        private boolean mLogSwitch = true;
        private int mLogLevel = V;
        // Bit positions are the level values themselves
        private int mLogTypes =
                1 << V
                        | 1 << D
                        | 1 << I
                        | 1 << W
                        | 1 << E
                        | 1 << A;
        private boolean mIncludeThread = false;
        private int mStackTraceDepth = 0;
        private boolean mConsoleLogSwitch = true;
        private boolean mFileLogSwitch = false;
        private String mFileLogDir = null;
        private int mFileLogDays = 7;
        /**
         * One mebibyte per file before FilePrinter rotates.
         */
        private int mFileLogSize = 1024 * 1024;
        private boolean mViewLogSwitch = false;
        private boolean mViewLogDark = true;
        private int mViewLogCount = 500;
        private ILogPrinter mConsoleLogPrinter;
        private ILogPrinter mFileLogPrinter;
        private ILogPrinter mViewLogPrinter;

        /**
         * An entry passes only if logging is on with at least one output, its level is at or above
         * the minimum, and its type bit is set.
         */
        public boolean enable(@Type int type) {
            return enableSwitch() && enableLevel(type) && enableTypes(type);
        }

        public boolean enableSwitch() {
            return mLogSwitch && (mConsoleLogSwitch || mFileLogSwitch || mViewLogSwitch);
        }

        public String getLogTag() {
            return mLogTag;
        }

        public Config setLogTag(String logTag) {
            // Empty or unchanged tags are ignored, so the tag cannot be cleared.
            if (!TextUtils.isEmpty(logTag) && !logTag.equals(mLogTag)) {
                this.mLogTag = logTag;
                saveString(LOG_TAG, logTag);
            }
            return this;
        }

        public boolean isLogSwitch() {
            return mLogSwitch;
        }

        public Config setLogSwitch(boolean logSwitch) {
            if (mLogSwitch != logSwitch) {
                this.mLogSwitch = logSwitch;
                saveBoolean(LOG_SWITCH, logSwitch);
            }
            return this;
        }

        public int getLogLevel() {
            return mLogLevel;
        }

        public Config setLogLevel(int logLevel) {
            if (mLogLevel != logLevel) {
                this.mLogLevel = logLevel;
                saveInt(LOG_LEVEL, logLevel);
            }
            return this;
        }

        public boolean enableLevel(@Type int level) {
            return mLogLevel <= level;
        }

        public boolean enableTypes(int type) {
            // Shift binds tighter than &, so this tests the bit numbered type: D (3) gives 8 &
            // 252, which is nonzero.
            return (1 << type & mLogTypes) != 0;
        }

        public Config enableTypes(int type, boolean enable) {
            int types;
            if (enable) {
                // Sets or clears one bit; the mask is persisted only if it changed.
                types = 1 << type | mLogTypes;
            } else {
                types = ~(1 << type) & mLogTypes;
            }
            if (mLogTypes != types) {
                mLogTypes = types;
                saveInt(LOG_TYPES, types);
            }
            return this;
        }

        public boolean isIncludeThread() {
            return mIncludeThread;
        }

        public Config setIncludeThread(boolean includeThread) {
            if (mIncludeThread != includeThread) {
                this.mIncludeThread = includeThread;
                saveBoolean(INCLUDE_THREAD, includeThread);
            }
            return this;
        }

        public int getStackTraceDepth() {
            return mStackTraceDepth;
        }

        public Config setStackTraceDepth(int stackTraceDepth) {
            if (mStackTraceDepth != stackTraceDepth) {
                this.mStackTraceDepth = stackTraceDepth;
                saveInt(STACK_TRACE_DEPTH, stackTraceDepth);
            }
            return this;
        }

        public boolean isConsoleLogSwitch() {
            return mConsoleLogSwitch;
        }

        public Config setConsoleLogSwitch(boolean consoleLogSwitch) {
            if (mConsoleLogSwitch != consoleLogSwitch) {
                this.mConsoleLogSwitch = consoleLogSwitch;
                saveBoolean(CONSOLE_LOG_SWITCH, consoleLogSwitch);
            }
            return this;
        }

        public boolean isFileLogSwitch() {
            return mFileLogSwitch;
        }

        public Config setFileLogSwitch(boolean fileLogSwitch) {
            if (mFileLogSwitch != fileLogSwitch) {
                this.mFileLogSwitch = fileLogSwitch;
                saveBoolean(FILE_LOG_SWITCH, fileLogSwitch);
            }
            return this;
        }

        public String getFileLogDir() {
            return mFileLogDir;
        }

        public Config setFileLogDir(String fileLogDir) {
            // An empty directory is ignored, so once set it cannot be cleared. FilePrinter reads
            // this on every print and when it names new files.
            if (!TextUtils.isEmpty(fileLogDir) && !fileLogDir.equals(mFileLogDir)) {
                this.mFileLogDir = fileLogDir;
                saveString(FILE_LOG_DIR, fileLogDir);
            }
            return this;
        }

        public int getFileLogDays() {
            return mFileLogDays;
        }

        public Config setFileLogDays(int fileLogDays) {
            if (mFileLogDays != fileLogDays) {
                this.mFileLogDays = fileLogDays;
                saveInt(FILE_LOG_DAYS, fileLogDays);
            }
            return this;
        }

        public int getFileLogSize() {
            return mFileLogSize;
        }

        public Config setFileLogSize(int fileLogSize) {
            // FilePrinter compares file lengths in bytes against this value.
            if (mFileLogSize != fileLogSize) {
                this.mFileLogSize = fileLogSize;
                saveInt(FILE_LOG_SIZE, fileLogSize);
            }
            return this;
        }

        public boolean isViewLogSwitch() {
            return mViewLogSwitch;
        }

        public Config setViewLogSwitch(boolean viewLogSwitch) {
            if (mViewLogSwitch != viewLogSwitch) {
                this.mViewLogSwitch = viewLogSwitch;
                saveBoolean(VIEW_LOG_SWITCH, viewLogSwitch);
            }
            return this;
        }

        public boolean isViewLogDark() {
            return mViewLogDark;
        }

        public Config setViewLogDark(boolean viewLogDark) {
            if (mViewLogDark != viewLogDark) {
                this.mViewLogDark = viewLogDark;
                saveBoolean(VIEW_LOG_DARK, viewLogDark);
            }
            return this;
        }

        public int getViewLogCount() {
            return mViewLogCount;
        }

        public Config setViewLogCount(int viewLogCount) {
            if (mViewLogCount != viewLogCount) {
                this.mViewLogCount = viewLogCount;
                saveInt(VIEW_LOG_COUNT, viewLogCount);
            }
            return this;
        }

        /**
         * apply commits to memory at once and writes to disk in the background; listeners are
         * notified even when the context is gone.
         */
        private void saveBoolean(String key, boolean value) {
            Context context = mContext.get();
            if (context != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
                edit.putBoolean(key, value);
                edit.apply();
            }
            onConfig();
        }

        private void saveInt(String key, int value) {
            Context context = mContext.get();
            if (context != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
                edit.putInt(key, value);
                edit.apply();
            }
            onConfig();
        }

        private void saveString(String key, String value) {
            Context context = mContext.get();
            if (context != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
                edit.putString(key, value);
                edit.apply();
            }
            onConfig();
        }
    }

    /**
     * One log entry passed to the printers; time is null unless file or view output was on.
     */
    public static final class Bean {
        int type;
        String tag;
        String msg;
        String time;

        public Bean(@Type int type, String tag, String msg, String time) {
            this.type = type;
            this.tag = tag;
            this.msg = msg;
            this.time = time;
        }
    }
}
