/*
 * Shows a subclass-supplied layout as a floating overlay window. The constructor inflates the
 * layout, measures it with no size limits, and sizes the window parameters to that measured size
 * at the top-left origin. show() adds the view to the WindowManager and starts listening for
 * display changes, and hide() undoes both. While shown and draggable, onTouch turns one-finger
 * moves into window moves, two-finger pinches into resizes that keep the aspect ratio, short taps
 * into click or double-click callbacks, and drag ends into edge snapping. Static helpers check the
 * overlay permission and open the settings screens that grant it.
 */
package git.my.lib.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import git.my.lib.util.DisplayUtil;

/**
 * Subclasses supply the layout, a one-time setup hook and the drag, snap and pinch switches; the
 * instance itself serves as the root view's touch listener.
 */
public abstract class UIFloatView implements View.OnTouchListener {

    /**
     * Fractions of screen width and height from the last percent resize; both zero means a fixed
     * pixel size, which the display listener then leaves alone.
     */
    private float mPercentWidth;
    private float mPercentHeight;

    /** 上下文引用 */
    private Context mContext;

    private View.OnClickListener mOnClickListener;

    private View.OnClickListener mOnDoubleClickListener;

    /**
     * Time in milliseconds of the last tap, compared with the next tap to detect a double click.
     */
    private long mClickTime;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mRootView;

    private DisplayManager.DisplayListener mDisplayListener;
    private DisplayManager mDisplayManager;

    /**
     * True between a successful show and the next hide; the resize methods do nothing while it is
     * false.
     */
    private boolean mIsShow;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnDoubleClickListener(View.OnClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    private static enum PositionType {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * Current window size in pixels: the measured layout size at first, then whatever the last
     * resize set.
     */
    private int mHeight;
    private int mWidth;

    /**
     * Order matters: init must create the layout params before initFloatViewPosition writes into
     * them, and measuring must happen before the size is read. getLayoutId runs inside this
     * constructor, before any subclass field initialisers.
     */
    public UIFloatView(Context context) {
        init(context);
        initRootView(getLayoutId());
        initFloatViewPosition(0, 0);
    }

    private void init(Context context) {
        mContext = context;

        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayListener = new DisplayManager.DisplayListener() {

            @Override
            public void onDisplayAdded(int displayId) {

            }

            @Override
            public void onDisplayChanged(int displayId) {
                // Because the pixel resize zeroes both percents, only a percent-based size is
                // recomputed against the new screen dimensions.
                if (mPercentWidth != 0 && mPercentHeight != 0) {
                    updateFloatViewSize(mPercentWidth, mPercentHeight);
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {

            }
        };

        initFloatViewLayoutParams();
    }

    private void initFloatViewLayoutParams() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = getFloatViewLayoutParams();
    }

    protected abstract int getLayoutId();

    /**
     * Subclasses may override this. Width, height, x and y are overwritten afterwards by
     * initFloatViewPosition. FLAG_NOT_FOCUSABLE sends key input to the window behind, and TOP|LEFT
     * gravity makes x and y offsets from the top-left corner.
     */
    protected WindowManager.LayoutParams getFloatViewLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        return layoutParams;
    }

    private void initRootView(int layoutId) {
        // With a null parent, layout attributes on the XML root are not applied, so the window
        // size comes from the measurement below.
        mRootView = LayoutInflater.from(mContext).inflate(layoutId, null);

        try {
            // UNSPECIFIED on both axes lets the view report its natural size. If measuring throws,
            // the trace is printed and construction continues.
            mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The touch listener is attached only here, so the click, double-click, pinch and snap
        // handling all need isDraggable to be true.
        if (isDraggable()) {
            mRootView.setOnTouchListener(this);
        }
    }

    private void initFloatViewPosition(int x, int y) {
        mWidth = mRootView.getMeasuredWidth();
        mHeight = mRootView.getMeasuredHeight();
        mLayoutParams.width = mWidth;
        mLayoutParams.height = mHeight;
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mPosition = new Position();
    }

    private final class Position {
        private float mRawX;
        private float mRawY;
        private float mRawXDown;
        private float mRawYDown;

        private float mX;
        private float mY;
    }

    private Position mPosition;

    /**
     * The view must already be attached, because WindowManager rejects updateViewLayout for a view
     * it has not added.
     */
    public void updateFloatViewPosition(int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mWindowManager.updateViewLayout(mRootView, mLayoutParams);
    }

    /**
     * Calls made before show are dropped. Zeroing the percents stops later display changes from
     * overriding this pixel size.
     */
    public void updateFloatViewSize(int width, int height) {
        if (!mIsShow || mRootView == null) {
            return;
        }

        mPercentWidth = 0;
        mPercentHeight = 0;
        mWidth = width;
        mHeight = height;
        mLayoutParams.width = mWidth;
        mLayoutParams.height = mHeight;
        mWindowManager.updateViewLayout(mRootView, mLayoutParams);
    }

    /**
     * Example: 0.5 and 0.25 on a 1080x1920 screen give a 540x480 window, which is recomputed on
     * each display change while shown.
     */
    public void updateFloatViewSize(float percentWidth, float percentHeight) {
        if (!mIsShow || mRootView == null) {
            return;
        }

        mPercentWidth = percentWidth;
        mPercentHeight = percentHeight;
        mWidth = (int) (DisplayUtil.getScreenWidth(getContext()) * mPercentWidth);
        mHeight = (int) (DisplayUtil.getScreenHeight(getContext()) * mPercentHeight);
        mLayoutParams.width = mWidth;
        mLayoutParams.height = mHeight;
        mWindowManager.updateViewLayout(mRootView, mLayoutParams);
    }

    public boolean isShow() {
        return mIsShow;
    }

    public void show() {
        // The mIsShow check stops the same view being added twice.
        if (mIsShow || mRootView == null || mWindowManager == null || mLayoutParams == null) {
            return;
        }

        mWindowManager.addView(mRootView, mLayoutParams);
        mIsShow = true;
        // Registered while shown only, since hide unregisters it.
        mDisplayManager.registerDisplayListener(mDisplayListener, new Handler(Looper.getMainLooper()));

        // The tag serves as a first-show marker, so initFloatView runs once, after the view is
        // first attached, and later shows skip it.
        if (mRootView.getTag() == null) {
            mRootView.setTag(new Object());
            initFloatView();
        }
    }

    protected abstract void initFloatView();

    public void hide() {
        if (!mIsShow || mRootView == null || mWindowManager == null) {
            return;
        }

        mWindowManager.removeView(mRootView);
        mIsShow = false;

        // The display listener is unregistered here and registered again by the next show.
        if (mDisplayManager != null && mDisplayListener != null) {
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
        }
    }

    /**
     * Example on a 1080x2000 screen: top is 400. A raw Y below 400 is TOP, above 1600 is BOTTOM,
     * and anything between is RIGHT or LEFT depending on whether raw X exceeds 540.
     */
    private PositionType getPositionType(MotionEvent event) {
        int top = DisplayUtil.getScreenHeight(getContext()) / 5;
        int right = DisplayUtil.getScreenWidth(getContext()) / 2;

        if (event.getRawY() < top) {
            return PositionType.TOP;
        } else if (event.getRawY() > top * 4) {
            return PositionType.BOTTOM;
        } else {
            if (event.getRawX() > right) {
                return PositionType.RIGHT;
            } else {
                return PositionType.LEFT;
            }
        }
    }

    /**
     * 有磁性
     */
    public abstract boolean isAdsorbable();

    public abstract boolean isDraggable();

    /**
     * Raw minus local coordinates gives the window's current left or top, so snapping to the top
     * or bottom keeps the horizontal position and snapping to a side keeps the vertical one.
     */
    private void updateGravity(MotionEvent event) {
        switch (getPositionType(event)) {
            case BOTTOM:
                updateFloatViewPosition((int) (event.getRawX() - event.getX()), DisplayUtil.getScreenHeight(getContext()));
                break;
            case TOP:
                updateFloatViewPosition((int) (event.getRawX() - event.getX()), 0);
                break;
            case RIGHT:
                updateFloatViewPosition(DisplayUtil.getScreenWidth(getContext()), (int) (event.getRawY() - event.getY()));
                break;
            case LEFT:
                updateFloatViewPosition(0, (int) (event.getRawY() - event.getY()));
                break;
        }
    }

    /**
     * Height-to-width ratio, captured on the first touch down and kept afterwards, so pinch
     * resizes preserve the original aspect.
     */
    private float mBaseScale;

    /**
     * 可缩放
     */
    public abstract boolean isScale();

    /**
     * Finger distance at the last pinch step. Zero means no baseline yet, and it is reset on every
     * touch down.
     */
    private float mScale;

    /**
     * Screen size cached at touch down, used to clamp pinch widths.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch offset inside the view is later subtracted from raw positions, so the
                // window follows the finger without jumping.
                mPosition.mX = event.getX();
                mPosition.mY = event.getY();
                mPosition.mRawXDown = event.getRawX();
                mPosition.mRawYDown = event.getRawY();

                if (mBaseScale == 0) {
                    mBaseScale = mHeight * 1.0f / mWidth;
                }
                mScale = 0;
                mScreenWidth = DisplayUtil.getScreenWidth(getContext());
                mScreenHeight = DisplayUtil.getScreenWidth(getContext());
                break;

            case MotionEvent.ACTION_UP:
                // A release within 10 pixels of the press on both axes counts as a tap; anything
                // larger counts as a drag.
                if (Math.abs(mPosition.mRawXDown - event.getRawX()) < 10 && (Math.abs(mPosition.mRawYDown - event.getRawY()) < 10)) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }

                    if (mOnDoubleClickListener != null) {
                        long time = System.currentTimeMillis();
                        // Two taps under 500 ms apart fire the double-click listener. The
                        // single-click listener has already fired for each tap.
                        if (Math.abs(time - mClickTime) < 500) {
                            mOnDoubleClickListener.onClick(v);
                        }

                        // The time is updated on every tap, so taps at 0, 300 and 600 ms give two
                        // double clicks.
                        mClickTime = time;
                    }
                } else if (isAdsorbable()) {
                    updateGravity(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // One finger, or any gesture while scaling is disabled, moves the window.
                if (!isScale() || event.getPointerCount() <= 1) {
                    mPosition.mRawX = event.getRawX();
                    mPosition.mRawY = event.getRawY();
                    // Example: a press 30,20 inside the view followed by a finger at raw 500,800
                    // places the window at 470,780.
                    updateFloatViewPosition((int) (mPosition.mRawX - mPosition.mX), (int) (mPosition.mRawY - mPosition.mY));
                } else {
                    // Distance between the first two pointers.
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float curtScale = (float) Math.sqrt(x * x + y * y);
                    // The first two-finger move only records the baseline distance.
                    if (mScale == 0) {
                        mScale = curtScale;
                    } else {
                        if (mScale != curtScale) {
                            // Width changes by the change in finger distance. Example: width 400
                            // and distance 200 to 260 give 460, clamped to 324–864 on a 1080-wide
                            // screen, with height equal to width times mBaseScale.
                            int width = mLayoutParams.width + (int) (curtScale - mScale);
                            int minWidth = (int) (mScreenWidth * 0.3f);
                            int maxWidth = (int) (mScreenWidth * 0.8f);
                            if (width < minWidth) {
                                width = minWidth;
                            } else if (width > maxWidth) {
                                width = maxWidth;
                            }
                            int height = (int) (width * mBaseScale);
                            mScale = curtScale;
                            updateFloatViewSize(width, height);
                        }
                    }
                }
                break;
        }

        // Returning true for every event keeps the rest of the gesture, MOVE and UP, coming to
        // this listener after DOWN.
        return true;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * An unchecked cast to the caller's expected type; it returns null when there is no root view.
     */
    public <T extends View> T findViewById(int id) {
        if (mRootView != null) {
            return (T) mRootView.findViewById(id);
        }

        return null;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Below Android M the overlay permission is granted at install time, so this reports true.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        return true;
    }

    private static boolean isIntentAvailable(Intent intent, Context context) {
        // Checking that the intent resolves before starting it avoids ActivityNotFoundException.
        return intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * 弹窗管理器
     */
    public static void applyOverlaySettingsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            // Targets an explicit settings component; when nothing resolves it, the method does
            // nothing.
            intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isIntentAvailable(intent, context)) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * 弹窗设置
     */
    public static void applyOverlaySettingsActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The standard overlay-permission action with this app's package URI. NEW_TASK is
            // needed when the context is not an Activity. Availability is not checked before the
            // start.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
