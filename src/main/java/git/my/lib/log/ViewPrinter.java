/*
 * Shows log entries in a floating panel drawn over the app. print() hands each MyLog.Bean to a
 * main-looper Handler; the Handler builds the FloatView on first use, opens it if it is not
 * showing, and passes the bean to the Adapter behind its ListView. The panel and the Adapter share
 * one MyLog.Config, which holds the level, the per-type switches, dark mode, the panel switch and
 * the row cap. The panel edits that Config from its buttons and also listens to it through a
 * Config.Listener that open() registers. Six buttons (app, clear, toggle, close, scroll head,
 * scroll foot) act only on a second tap within 500 ms, and the Adapter drops rows from the head to
 * stay within getViewLogCount().
 */
package git.my.lib.log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import git.my.lib.R;
import git.my.lib.util.AppUtil;
import git.my.lib.util.ThemeUtil;
import git.my.lib.widget.UIFloatView;

import java.util.LinkedList;

/**
 * An ILogPrinter whose output goes to an on-screen list instead of a stream; every view change is
 * routed onto the main thread.
 */
public class ViewPrinter implements ILogPrinter {

    /**
     * Stays null until the first message arrives; after that the same instance is reused for the
     * life of this printer.
     */
    private FloatView mFloatView;
    private final MyLog.Config mConfig;

    /**
     * Because the Handler is bound to the main looper, print() can be called from any thread while
     * FloatView and its ListView are only touched on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The view is built once; after close(), or after the switch went off elsewhere, the
            // next message shows the same view again.
            if (mFloatView == null) {
                mFloatView = new FloatView(mConfig);
            }
            if (!mFloatView.isShow()) {
                mFloatView.open();
            }
            mFloatView.post((MyLog.Bean) msg.obj);
        }
    };

    /**
     * Keeps the Config so the panel can be built lazily in handleMessage rather than here.
     */
    protected ViewPrinter(MyLog.Config config) {
        mConfig = config;
    }

    @Override
    public void print(MyLog.Bean bean) {
        // The what value 0 is never read; handleMessage treats every message as a bean to show.
        // Messages are handled in the order they were sent, so rows appear in print() order.
        mHandler.sendMessage(mHandler.obtainMessage(0, bean));
    }

    /**
     * Builds and drives the floating panel: it binds the layout's widgets, reacts to their clicks
     * by changing Config, the Adapter or its own size, and keeps each label's on/off marker in
     * step with that state.
     */
    private static final class FloatView extends UIFloatView {

        /**
         * Markers appended to toggle labels: RIGHT for on, WRONG for off.
         */
        private static final String RIGHT = "●";
        private static final String WRONG = "○";

        /**
         * The four buttons that grow or shrink the panel width and height.
         */
        private View logResizeLayout;
        private TextView logHorizontalDown;
        private TextView logHorizontalUp;
        private TextView logVerticalUp;
        private TextView logVerticalDown;

        /**
         * Header controls; toggle() hides most of them when the panel is minimised.
         */
        private View logScrollLayout;
        private TextView logApp;
        private TextView logClear;
        private TextView logToggle;
        private TextView logClose;
        private TextView logScrollHead;
        private TextView logScrollFoot;
        private TextView logScrollEnable;

        private View logBoxLayout;
        private View logFootLayout;
        private View logHeadBorder;
        private View logFootBorder;

        /**
         * Display settings: the footer toggle, dark mode, time and tag columns, and the level with
         * its up and down buttons.
         */
        private View logConfigLayout;
        private TextView logMore;
        private TextView logDark;
        private TextView logTime;
        private TextView logTag;
        private TextView logLevel;
        private TextView logLevelUp;
        private TextView logLevelDown;

        /**
         * logBody holds the list and the per-type switches logV to logA, which show a letter plus
         * a marker.
         */
        private View logBody;
        private TextView logPid;
        private TextView logCount;
        private TextView logV;
        private TextView logD;
        private TextView logI;
        private TextView logW;
        private TextView logE;
        private TextView logA;
        private ListView listView;
        private TextView logMsg;

        /**
         * isMini records whether toggle() has collapsed the panel. isScroll decides whether post()
         * follows the newest row; it starts true, so the list tails the log by default.
         */
        private boolean isMini = false;
        private boolean isScroll = true;

        private MyLog.Config config;
        private Adapter adapter;

        /**
         * The Adapter is made here, before initFloatView binds the ListView, because initFloatView
         * calls setAdapter on it and reads its hasTime and hasTag flags.
         */
        public FloatView(MyLog.Config config) {
            super(config.getContext());
            this.config = config;
            this.adapter = new Adapter(config);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.my_log_float_view;
        }

        /**
         * Time of the last tap on each double-tap button. They start at 0, so the first tap is
         * always far more than 500 ms after the stored time and never triggers the action.
         */
        private long logAppMs;
        private long logClearMs;
        private long logToggleMs;
        private long logCloseMs;
        private long logScrollHeadMs;
        private long logScrollFootMs;

        /**
         * Looks up every widget in the layout, sets each one's first label and attaches the shared
         * click listener. It finishes with initTypes and initColors, so all lookups must come
         * before those two calls.
         */
        @Override
        protected void initFloatView() {
            logResizeLayout = findViewById(R.id.log_resize_layout);
            logScrollLayout = findViewById(R.id.log_scroll_layout);
            logBoxLayout = findViewById(R.id.log_box_layout);
            logFootLayout = findViewById(R.id.log_foot_layout);
            logHeadBorder = findViewById(R.id.log_head_border);
            logFootBorder = findViewById(R.id.log_foot_border);
            logConfigLayout = findViewById(R.id.log_config_layout);
            logBody = findViewById(R.id.log_body);
            listView = (ListView) findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            logPid = (TextView) findViewById(R.id.log_pid);
            // Shows the OS release, the SDK level in parentheses and this process id in brackets.
            logPid.setText(String.format("%s(%d)[%d]", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, android.os.Process.myPid()));
            logCount = (TextView) findViewById(R.id.log_count);
            logCount.setText("0");
            logHorizontalDown = (TextView) findViewById(R.id.log_horizontal_down);
            logHorizontalDown.setOnClickListener(listener);
            logHorizontalUp = (TextView) findViewById(R.id.log_horizontal_up);
            logHorizontalUp.setOnClickListener(listener);
            logVerticalDown = (TextView) findViewById(R.id.log_vertical_down);
            logVerticalDown.setOnClickListener(listener);
            logVerticalUp = (TextView) findViewById(R.id.log_vertical_up);
            logVerticalUp.setOnClickListener(listener);
            logApp = (TextView) findViewById(R.id.log_app);
            logApp.setText(String.format("[%s]", AppUtil.getAppName(getContext())));
            logApp.setOnClickListener(listener);
            logClear = (TextView) findViewById(R.id.log_clear);
            logClear.setText(String.format(" [ %s ] ", getContext().getString(R.string.log_clear)));
            logClear.setOnClickListener(listener);
            logToggle = (TextView) findViewById(R.id.log_toggle);
            logToggle.setOnClickListener(listener);
            logClose = (TextView) findViewById(R.id.log_close);
            logClose.setOnClickListener(listener);
            logScrollEnable = (TextView) findViewById(R.id.log_scroll_enable);
            logScrollEnable.setText(String.format(" %s%s ", getContext().getString(R.string.log_scroll_enable), isScroll ? RIGHT : WRONG));
            logScrollEnable.setOnClickListener(listener);
            logScrollHead = (TextView) findViewById(R.id.log_scroll_head);
            logScrollHead.setText(String.format(" [ %s ] ", getContext().getString(R.string.log_scroll_head)));
            logScrollHead.setOnClickListener(listener);
            logScrollFoot = (TextView) findViewById(R.id.log_scroll_foot);
            logScrollFoot.setText(String.format(" [ %s ] ", getContext().getString(R.string.log_scroll_foot)));
            logScrollFoot.setOnClickListener(listener);
            logMore = (TextView) findViewById(R.id.log_more);
            // The marker is read from the footer's visibility as the layout inflates it, so it
            // matches whatever the layout declares.
            logMore.setText(String.format(" ( %s ) ", logFootLayout.getVisibility() == View.VISIBLE ? RIGHT : WRONG));
            logMore.setOnClickListener(listener);
            logDark = (TextView) findViewById(R.id.log_dark);
            logDark.setText(String.format(" %s%s ",getContext().getString(R.string.log_dark), config.isViewLogDark() ? RIGHT : WRONG));
            logDark.setOnClickListener(listener);
            logTime = (TextView) findViewById(R.id.log_time);
            // Reads the Adapter's flags, which start false, so the time and tag labels begin with
            // WRONG.
            logTime.setText(String.format(" %s%s ", getContext().getString(R.string.log_time), adapter.hasTime ? RIGHT : WRONG));
            logTime.setOnClickListener(listener);
            logTag = (TextView) findViewById(R.id.log_tag);
            logTag.setText(String.format(" %s%s ", getContext().getString(R.string.log_tag), adapter.hasTag ? RIGHT : WRONG));
            logTag.setOnClickListener(listener);
            logLevel = (TextView) findViewById(R.id.log_level);
            logLevelDown = (TextView) findViewById(R.id.log_level_down);
            logLevelDown.setOnClickListener(listener);
            logLevelUp = (TextView) findViewById(R.id.log_level_up);
            logLevelUp.setOnClickListener(listener);
            logV = (TextView) findViewById(R.id.log_v);
            logV.setOnClickListener(listener);
            logD = (TextView) findViewById(R.id.log_d);
            logD.setOnClickListener(listener);
            logI = (TextView) findViewById(R.id.log_i);
            logI.setOnClickListener(listener);
            logW = (TextView) findViewById(R.id.log_w);
            logW.setOnClickListener(listener);
            logE = (TextView) findViewById(R.id.log_e);
            logE.setOnClickListener(listener);
            logA = (TextView) findViewById(R.id.log_a);
            logA.setOnClickListener(listener);
            logMsg = (TextView) findViewById(R.id.log_msg);
            initTypes();
            initColors();
        }

        /**
         * Lowers the level by one, but not below Log.VERBOSE (2). For example, DEBUG (3) becomes
         * VERBOSE; a second press does nothing and leaves the label unchanged.
         */
        private void downType() {
            if (config.getLogLevel() > Log.VERBOSE) {
                config.setLogLevel(config.getLogLevel() - 1);
                logLevel.setText(String.format(" %c ", MyLog.getType(config.getLogLevel())));
            }
        }

        /**
         * Raises the level by one, but not above Log.ASSERT (7). At ERROR (6) one press gives
         * ASSERT, and later presses are ignored.
         */
        private void upType() {
            if (config.getLogLevel() < Log.ASSERT) {
                config.setLogLevel(config.getLogLevel() + 1);
                logLevel.setText(String.format(" %c ", MyLog.getType(config.getLogLevel())));
            }
        }

        /**
         * Flips one type's switch in Config using the read overload enableTypes(type) and the
         * write overload enableTypes(type, value). It then reads the value back to build the
         * label, so the marker shows what Config actually holds.
         */
        private void toggleType(TextView textView, int logType) {
            config.enableTypes(logType, !config.enableTypes(logType));
            textView.setText(String.format(" %c %s", MyLog.getType(logType), config.enableTypes(logType) ? RIGHT : WRONG));
        }

        /**
         * Rewrites the level label and all six type labels from Config; the Config listener calls
         * it again whenever Config changes.
         */
        private void initTypes() {
            logLevel.setText(String.format(" %c ", MyLog.getType(config.getLogLevel())));
            logV.setText(String.format(" %c %s", MyLog.getType(Log.VERBOSE), config.enableTypes(Log.VERBOSE) ? RIGHT : WRONG));
            logD.setText(String.format(" %c %s", MyLog.getType(Log.DEBUG), config.enableTypes(Log.DEBUG) ? RIGHT : WRONG));
            logI.setText(String.format(" %c %s", MyLog.getType(Log.INFO), config.enableTypes(Log.INFO) ? RIGHT : WRONG));
            logW.setText(String.format(" %c %s", MyLog.getType(Log.WARN), config.enableTypes(Log.WARN) ? RIGHT : WRONG));
            logE.setText(String.format(" %c %s", MyLog.getType(Log.ERROR), config.enableTypes(Log.ERROR) ? RIGHT : WRONG));
            logA.setText(String.format(" %c %s", MyLog.getType(Log.ASSERT), config.enableTypes(Log.ASSERT) ? RIGHT : WRONG));
        }

        /**
         * Static so the Adapter can colour rows with it. Any type outside VERBOSE to ASSERT falls
         * back to the verbose colours, as getTagColorRes and getMsgColorRes also do.
         */
        private static int getTagBgRes(int logType, boolean isDark) {
            switch (logType) {
                case Log.VERBOSE:
                    return isDark ? R.color.dark_log_v_tag_bg : R.color.light_log_v_tag_bg;
                case Log.DEBUG:
                    return isDark ? R.color.dark_log_d_tag_bg : R.color.light_log_d_tag_bg;
                case Log.INFO:
                    return isDark ? R.color.dark_log_i_tag_bg : R.color.light_log_i_tag_bg;
                case Log.WARN:
                    return isDark ? R.color.dark_log_w_tag_bg : R.color.light_log_w_tag_bg;
                case Log.ERROR:
                    return isDark ? R.color.dark_log_e_tag_bg : R.color.light_log_e_tag_bg;
                case Log.ASSERT:
                    return isDark ? R.color.dark_log_a_tag_bg : R.color.light_log_a_tag_bg;
                default:
                    return isDark ? R.color.dark_log_v_tag_bg : R.color.light_log_v_tag_bg;
            }
        }

        private static int getTagColorRes(int logType, boolean isDark) {
            switch (logType) {
                case Log.VERBOSE:
                    return isDark ? R.color.dark_log_v_tag_color : R.color.light_log_v_tag_color;
                case Log.DEBUG:
                    return isDark ? R.color.dark_log_d_tag_color : R.color.light_log_d_tag_color;
                case Log.INFO:
                    return isDark ? R.color.dark_log_i_tag_color : R.color.light_log_i_tag_color;
                case Log.WARN:
                    return isDark ? R.color.dark_log_w_tag_color : R.color.light_log_w_tag_color;
                case Log.ERROR:
                    return isDark ? R.color.dark_log_e_tag_color : R.color.light_log_e_tag_color;
                case Log.ASSERT:
                    return isDark ? R.color.dark_log_a_tag_color : R.color.light_log_a_tag_color;
                default:
                    return isDark ? R.color.dark_log_v_tag_color : R.color.light_log_v_tag_color;
            }
        }

        private static int getMsgColorRes(int logType, boolean isDark) {
            switch (logType) {
                case Log.VERBOSE:
                    return isDark ? R.color.dark_log_v_msg_color : R.color.light_log_v_msg_color;
                case Log.DEBUG:
                    return isDark ? R.color.dark_log_d_msg_color : R.color.light_log_d_msg_color;
                case Log.INFO:
                    return isDark ? R.color.dark_log_i_msg_color : R.color.light_log_i_msg_color;
                case Log.WARN:
                    return isDark ? R.color.dark_log_w_msg_color : R.color.light_log_w_msg_color;
                case Log.ERROR:
                    return isDark ? R.color.dark_log_e_msg_color : R.color.light_log_e_msg_color;
                case Log.ASSERT:
                    return isDark ? R.color.dark_log_a_msg_color : R.color.light_log_a_msg_color;
                default:
                    return isDark ? R.color.dark_log_v_msg_color : R.color.light_log_v_msg_color;
            }
        }

        /**
         * Bounds for x and y in resize(). Starting from 40 and moving in steps of 5, the reachable
         * values are 40, 45, …, 100.
         */
        private static final int MIN_X = 40;
        private static final int MAX_X = 100;
        private static final int MIN_Y = 40;
        private static final int MAX_Y = 100;

        /**
         * One listener serves every button, dispatching on the view id. Branches that set a ...Ms
         * field run their action only when the previous tap came less than 500 ms ago.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Each press moves by 5; resize() ignores moves that leave the range. At x = 40,
                // "down" asks for 35 and nothing changes.
                if (id == R.id.log_horizontal_down) {
                    resize(x - 5, y);
                } else if (id == R.id.log_horizontal_up) {
                    resize(x + 5, y);
                } else if (id == R.id.log_vertical_down) {
                    resize(x, y - 5);
                } else if (id == R.id.log_vertical_up) {
                    resize(x, y + 5);
                } else if (id == R.id.log_app) {
                    long logAppTmp = System.currentTimeMillis();
                    // The time is stored on every tap, not only when the action runs. Taps at 0,
                    // 300 and 600 ms therefore launch twice, since each gap is 300 ms.
                    if (logAppTmp - logAppMs < 500) {
                        AppUtil.launchApp(getContext());
                    }
                    logAppMs = logAppTmp;
                } else if (id == R.id.log_clear) {
                    long logClearTmp = System.currentTimeMillis();
                    if (logClearTmp - logClearMs < 500) {
                        clear();
                    }
                    logClearMs = logClearTmp;
                } else if (id == R.id.log_toggle) {
                    long logToggleTmp = System.currentTimeMillis();
                    if (logToggleTmp - logToggleMs < 500) {
                        toggle();
                    }
                    logToggleMs = logToggleTmp;
                } else if (id == R.id.log_close) {
                    long logCloseTmp = System.currentTimeMillis();
                    if (logCloseTmp - logCloseMs < 500) {
                        close();
                    }
                    logCloseMs = logCloseTmp;
                } else if (id == R.id.log_scroll_head) {
                    long logScrollHeadTmp = System.currentTimeMillis();
                    if (logScrollHeadTmp - logScrollHeadMs < 500) {
                        // Jumping to the top also turns following off, so the next post() does not
                        // pull the list back down.
                        isScroll = false;
                        logScrollEnable.setText(String.format(" %s%s ", getContext().getString(R.string.log_scroll_enable), isScroll ? RIGHT : WRONG));
                        // The count check keeps setSelection from running on an empty list.
                        if (adapter.getCount() > 0) {
                            listView.setSelection(0);
                        }
                    }
                    logScrollHeadMs = logScrollHeadTmp;
                } else if (id == R.id.log_scroll_foot) {
                    long logScrollFootTmp = System.currentTimeMillis();
                    if (logScrollFootTmp - logScrollFootMs < 500) {
                        isScroll = true;
                        logScrollEnable.setText(String.format(" %s%s ", getContext().getString(R.string.log_scroll_enable), isScroll ? RIGHT : WRONG));
                        if (adapter.getCount() > 0) {
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    }
                    logScrollFootMs = logScrollFootTmp;
                } else if (id == R.id.log_scroll_enable) {
                    // Turning following on also jumps to the newest row at once; turning it off
                    // leaves the position as it is.
                    isScroll = !isScroll;
                    logScrollEnable.setText(String.format(" %s%s ", getContext().getString(R.string.log_scroll_enable), isScroll ? RIGHT : WRONG));
                    if (isScroll && adapter.getCount() > 0) {
                        listView.setSelection(adapter.getCount() - 1);
                    }
                } else if (id == R.id.log_more) {
                    // Only the footer's visibility changes here; the marker is then rebuilt from
                    // that visibility, the same way initFloatView builds it.
                    if (logFootLayout.getVisibility() == View.VISIBLE) {
                        logFootLayout.setVisibility(View.GONE);
                    } else {
                        logFootLayout.setVisibility(View.VISIBLE);
                    }
                    logMore.setText(String.format(" ( %s ) ", logFootLayout.getVisibility() == View.VISIBLE ? RIGHT : WRONG));
                } else if (id == R.id.log_dark) {
                    // Dark mode lives in the shared Config. notifyDataSetChanged makes visible
                    // rows rebind with the new palette, and initColors repaints the panel itself.
                    config.setViewLogDark(!config.isViewLogDark());
                    adapter.notifyDataSetChanged();
                    logDark.setText(String.format(" %s%s ", getContext().getString(R.string.log_dark), config.isViewLogDark() ? RIGHT : WRONG));
                    initColors();
                } else if (id == R.id.log_time) {
                    // setHasTime notifies the list, so every visible row shows or hides its time
                    // view on its next bind.
                    adapter.setHasTime(!adapter.hasTime);
                    logTime.setText(String.format(" %s%s ", getContext().getString(R.string.log_time), adapter.hasTime ? RIGHT : WRONG));
                } else if (id == R.id.log_tag) {
                    adapter.setHasTag(!adapter.hasTag);
                    logTag.setText(String.format(" %s%s ", getContext().getString(R.string.log_tag), adapter.hasTag ? RIGHT : WRONG));
                } else if (id == R.id.log_level_down) {
                    downType();
                } else if (id == R.id.log_level_up) {
                    upType();
                } else if (id == R.id.log_v) {
                    toggleType((TextView) v, Log.VERBOSE);
                } else if (id == R.id.log_d) {
                    toggleType((TextView) v, Log.DEBUG);
                } else if (id == R.id.log_i) {
                    toggleType((TextView) v, Log.INFO);
                } else if (id == R.id.log_w) {
                    toggleType((TextView) v, Log.WARN);
                } else if (id == R.id.log_e) {
                    toggleType((TextView) v, Log.ERROR);
                } else if (id == R.id.log_a) {
                    toggleType((TextView) v, Log.ASSERT);
                }
            }
        };

        /**
         * Registered by open() and removed by close(); it runs on each Config change reported to
         * it.
         */
        private MyLog.Config.Listener mListener = new MyLog.Config.Listener() {
            @Override
            public void onConfig(MyLog.Config config) {
                // While the switch is on, labels and colours are rebuilt so changes made through
                // Config elsewhere appear here. When the switch goes off, rows are dropped and the
                // panel is hidden but not unregistered.
                if (config.isViewLogSwitch()) {
                    initTypes();
                    initColors();
                } else {
                    clear();
                    hide();
                }
            }
        };

        /**
         * Applies the dark or light palette to the panel. The background and all chrome text use
         * the verbose message colour. Each type switch gets its own type's message colour,
         * matching the rows of that type in the list.
         */
        private void initColors() {
            getRootView().setBackgroundColor(ThemeUtil.getColor(getContext(), config.isViewLogDark() ? R.color.dark_log_view_bg : R.color.light_log_view_bg));
            int textColor = ThemeUtil.getColor(getContext(), config.isViewLogDark() ? R.color.dark_log_v_msg_color : R.color.light_log_v_msg_color);
            logPid.setTextColor(textColor);
            logCount.setTextColor(textColor);
            logHorizontalDown.setTextColor(textColor);
            logVerticalDown.setTextColor(textColor);
            logHorizontalUp.setTextColor(textColor);
            logVerticalUp.setTextColor(textColor);
            logApp.setTextColor(textColor);
            logClear.setTextColor(textColor);
            logToggle.setTextColor(textColor);
            logClose.setTextColor(textColor);
            logScrollHead.setTextColor(textColor);
            logScrollFoot.setTextColor(textColor);
            logScrollEnable.setTextColor(textColor);
            logMore.setTextColor(textColor);
            logDark.setTextColor(textColor);
            logTime.setTextColor(textColor);
            logTag.setTextColor(textColor);
            logHeadBorder.setBackgroundColor(textColor);
            logFootBorder.setBackgroundColor(textColor);
            logMsg.setTextColor(textColor);
            logLevel.setTextColor(textColor);
            logLevelDown.setTextColor(textColor);
            logLevelUp.setTextColor(textColor);
            if (config.isViewLogDark()) {
                logV.setTextColor(ThemeUtil.getColor(getContext(), R.color.dark_log_v_msg_color));
                logD.setTextColor(ThemeUtil.getColor(getContext(), R.color.dark_log_d_msg_color));
                logI.setTextColor(ThemeUtil.getColor(getContext(), R.color.dark_log_i_msg_color));
                logW.setTextColor(ThemeUtil.getColor(getContext(), R.color.dark_log_w_msg_color));
                logE.setTextColor(ThemeUtil.getColor(getContext(), R.color.dark_log_e_msg_color));
                logA.setTextColor(ThemeUtil.getColor(getContext(), R.color.dark_log_a_msg_color));
            } else {
                logV.setTextColor(ThemeUtil.getColor(getContext(), R.color.light_log_v_msg_color));
                logD.setTextColor(ThemeUtil.getColor(getContext(), R.color.light_log_d_msg_color));
                logI.setTextColor(ThemeUtil.getColor(getContext(), R.color.light_log_i_msg_color));
                logW.setTextColor(ThemeUtil.getColor(getContext(), R.color.light_log_w_msg_color));
                logE.setTextColor(ThemeUtil.getColor(getContext(), R.color.light_log_e_msg_color));
                logA.setTextColor(ThemeUtil.getColor(getContext(), R.color.light_log_a_msg_color));
            }
        }

        /**
         * The Adapter appends the bean and may drop the oldest row, so the count label shows the
         * number of rows kept, not the number received.
         */
        public void post(MyLog.Bean bean) {
            adapter.post(bean);
            logCount.setText(String.valueOf(adapter.getCount()));
            if (isScroll) {
                // Scrolls to the last index, which is where Adapter.post puts the newest bean.
                listView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }

        /**
         * The current size in hundredths, written only by resize() after its range check. Both
         * start at 0 until open() sets them to 40.
         */
        private int x;
        private int y;

        private void resize(int x, int y) {
            // If either value is out of range the whole call is skipped, so x and y always stay a
            // valid pair.
            if (x < MIN_X || x > MAX_X || y < MIN_Y || y > MAX_Y) {
                return;
            }
            this.x = x;
            this.y = y;
            // Passes the size divided by 100; for example x = 65 and y = 40 give 0.65 and 0.4.
            updateFloatViewSize(x / 100f, y / 100f);
        }

        /**
         * Empties the list and sets the counter back to "0".
         */
        private void clear() {
            adapter.clear();
            logCount.setText(String.valueOf(adapter.getCount()));
        }

        /**
         * Switches between the full panel and a small collapsed one. Collapsing hides the body and
         * most header sections and sets a fixed 0.2 by 0.18 size without changing x and y.
         * Expanding shows them again and calls resize(x, y), so the size from before the collapse
         * comes back.
         */
        private void toggle() {
            if (isMini) {
                isMini = false;
                logBody.setVisibility(View.VISIBLE);
                logResizeLayout.setVisibility(View.VISIBLE);
                logApp.setVisibility(View.VISIBLE);
                logClear.setVisibility(View.VISIBLE);
                logScrollLayout.setVisibility(View.VISIBLE);
                logConfigLayout.setVisibility(View.VISIBLE);
                logBoxLayout.setVisibility(View.VISIBLE);
                resize(x, y);
            } else {
                isMini = true;
                logBody.setVisibility(View.GONE);
                logResizeLayout.setVisibility(View.GONE);
                logApp.setVisibility(View.GONE);
                logClear.setVisibility(View.GONE);
                logScrollLayout.setVisibility(View.GONE);
                logConfigLayout.setVisibility(View.GONE);
                logBoxLayout.setVisibility(View.GONE);
                updateFloatViewSize(0.2F, 0.18F);
            }
        }

        /**
         * A double tap on close drops all rows, hides the panel, turns the view switch off in
         * Config and stops listening. The next print() then opens the panel again through the
         * Handler.
         */
        private void close() {
            clear();
            hide();
            config.setViewLogSwitch(false);
            config.removeListener(mListener);
        }

        /**
         * Each open resets the size to 40 by 40, even if the panel was wider before it was closed.
         */
        private void open() {
            show();
            resize(40, 40);
            // A view hidden by the switch going off elsewhere still has its listener.
            config.removeListener(mListener);
            config.addListener(mListener);
        }

        /**
         * Fixed answers to UIFloatView's queries: dragging and adsorbing are on and scaling is
         * off. Size changes come only from the resize buttons and toggle().
         */
        @Override
        public boolean isDraggable() {
            return true;
        }

        @Override
        public boolean isAdsorbable() {
            return true;
        }

        @Override
        public boolean isScale() {
            return false;
        }

    }

    /**
     * Backs the ListView with a LinkedList, appending at the tail and trimming at the head. It
     * also holds the time and tag column switches that FloatView flips.
     */
    private static final class Adapter extends BaseAdapter {

        /**
         * Both start false, so new panels hide the time and tag columns until they are turned on.
         */
        private boolean hasTime = false;
        private boolean hasTag = false;
        private Context context;
        private LinkedList<MyLog.Bean> list;
        private MyLog.Config config;

        private Adapter(MyLog.Config config) {
            this.config = config;
            this.context = config.getContext();
            this.list = new LinkedList<>();
        }

        public void post(MyLog.Bean bean) {
            // The check runs after the add, so the list settles at getViewLogCount() entries.
            // With a count of 100, a list of 101 drops its head and is back at 100.
            list.addLast(bean);
            if (list.size() > config.getViewLogCount()) {
                list.removeFirst();
            }
            notifyDataSetChanged();
        }

        /**
         * Drops every row and notifies the list, so it redraws empty.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        public boolean isHasTime() {
            return hasTime;
        }

        /**
         * Changing either column flag notifies the list, because the flags are read only in
         * getView.
         */
        public void setHasTime(boolean hasTime) {
            this.hasTime = hasTime;
            notifyDataSetChanged();
        }

        public boolean isHasTag() {
            return hasTag;
        }

        public void setHasTag(boolean hasTag) {
            this.hasTag = hasTag;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The id is the current position. After a trim drops the head, the same bean gets a lower
         * id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row using the ViewHolder pattern. A new view is inflated and its four
         * TextViews are looked up once and cached in the tag; a recycled view reuses them. Text,
         * colours and both visibilities are set on every bind, because a recycled view still
         * carries the previous row's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_log_list_item, null, false);
                holder = new ViewHolder();
                holder.logTime = (TextView) convertView.findViewById(R.id.log_time);
                holder.logTag = (TextView) convertView.findViewById(R.id.log_tag);
                holder.logType = (TextView) convertView.findViewById(R.id.log_type);
                holder.logMsg = (TextView) convertView.findViewById(R.id.log_msg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyLog.Bean bean = list.get(position);
            holder.logTime.setText(bean.time);
            holder.logTag.setText(bean.tag);
            holder.logType.setText(String.valueOf(MyLog.getType(bean.type)));
            holder.logMsg.setText(bean.msg);
            // Colours are resolved again on each bind from the current dark flag, so one
            // notifyDataSetChanged after a mode switch is enough to repaint every visible row.
            int tagBg = ThemeUtil.getColor(context, FloatView.getTagBgRes(bean.type, config.isViewLogDark()));
            int tagColor = ThemeUtil.getColor(context, FloatView.getTagColorRes(bean.type, config.isViewLogDark()));
            int msgColor = ThemeUtil.getColor(context, FloatView.getMsgColorRes(bean.type, config.isViewLogDark()));
            holder.logTime.setTextColor(msgColor);
            holder.logTag.setTextColor(msgColor);
            holder.logMsg.setTextColor(msgColor);
            holder.logType.setBackgroundColor(tagBg);
            holder.logType.setTextColor(tagColor);
            // Time and tag are hidden with GONE, not INVISIBLE, so the message text moves into the
            // space they leave.
            holder.logTime.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            holder.logTag.setVisibility(hasTag ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Caches a row's child views so binding avoids repeated findViewById calls.
         */
        private static final class ViewHolder {
            TextView logTime;
            TextView logTag;
            TextView logType;
            TextView logMsg;
        }
    }


}
