/*
 * A transparent overlay, laid over a video preview, that draws colored detection boxes with
 * distance labels and a shaded lane area from ADAS records. It hosts either a SurfaceView or a
 * TextureView. The surface callbacks decode the box bitmaps, compute the coordinate scale and
 * start a worker thread. onAdasInfos merges each incoming batch into static target and lane state
 * under a static lock, then notifies, and the worker wakes and redraws the whole frame under the
 * same lock. Warning colors escalate and are held for 2000 ms through per-instance severity and
 * timestamp fields. stopWorking clears the running flag and notifies so the worker loop exits.
 */
package com.bd.dvrkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay that draws ADAS detection boxes and a lane area on top of a video preview.
 * Detection state is static, so it is shared by every instance, as is the lock that guards it, and
 * it is redrawn on a worker thread each time new data arrives.
 */
public class AdasView extends FrameLayout {
    /**
     * ARGB color strings parsed with Color.parseColor when drawing; the first byte pair is alpha,
     * so a partial value lets the video show through the boxes and the lane fill.
     */
    private static final String RED = "#BBCD3333";

    private static final String YELLOW = "#BBFFF68F";

    private static final String BLUE = "#BB05E2FF";

    private final static String TAG = "AdasView";
    private final static boolean DEBUG = false;
    private static boolean sCalibrationOK = true;
    /**
     * Severity levels ordered from low to high, so the color latches below can escalate with >=
     * and > comparisons; mTargetColor and mLaneColor hold one of these values.
     */
    private final static int V_BLUE = 0;
    private final static int V_YELLOW = 1;
    private final static int V_RED = 2;


    private static int sCalibrationIndex = 0;
    private static float sConfigX = 0;
    private static float sConfigY = 0;
    /**
     * Latest lane record (cmd_id 5), or null when no lane is drawn; onAdasInfos replaces it by
     * reference.
     */
    private static AdasInfo sLane = null;
    /**
     * Holds one entry per box_idx, updated in place by onAdasInfos and read by handleDrawResult,
     * both under mSync.
     */
    private static ArrayList<AdasInfo> sTargets = new ArrayList<>();

    /**
     * Current lane severity and the time it was last set or refreshed; a warning level drops back
     * to blue only after 2000 ms without a refresh.
     */
    private int mLaneColor = 0;
    private long mLaneColorTime = 0;
    /**
     * Highest front-car warning latched from the targets and when it was set; while it is newer
     * than 2000 ms it overrides a lower lane color.
     */
    private int mTargetColor = 0;
    private long mTargetColorTime = 0;

    /**
     * Static, so every instance shares it: it guards sTargets and sLane and is also the monitor
     * the worker waits on for redraw requests.
     */
    private static final Object mSync = new Object();
    private SurfaceView mSurfaceView = null;
    private TextureView mTextureView = null;
    /**
     * Loop flag for the Working thread, set by startWorking and cleared by stopWorking from the
     * surface callbacks.
     */
    private boolean mIsRunning = false;
    private boolean mPreviewing = false;

    private Bitmap mLine;
    /**
     * Template box images, scaled to each target's size on every frame by getCarBitmap.
     */
    private Bitmap mBlueCarBitmap, mRedCarBitmap, mYellowCarBitmap;
    private Matrix mMatrixLineRight, mMatrixLineLeft;
    private Path mPath;
    private Paint mPaint, mPaintText, mPaintBitmap;
    private Rect mLandRect, mPortRect, mTextRect;
    private int mScanIndex = 0;
    private int mWidth, mHeight;
    /**
     * Factors mapping detection coordinates, which are in the recorder's frame size, to view
     * pixels.
     */
    private float mScaleX, mScaleY;
    private float maxLeft, maxTop, maxRight, maxBottom;
    private float offX, offY;
    private int mBtnLeft, mBtnTop, mBtnRight, mBtnBottom;
    private boolean isPort = false;
    private boolean isLand = false;
    private int offsetX = 80, offsetY = 45;

    /**
     * isTextureView chooses the child that hosts drawing; only one of mSurfaceView and
     * mTextureView is non-null, and handleDrawResult checks them in that order.
     */
    public AdasView(Context context, boolean isTextureView) {
        super(context);

        if (isTextureView) {
            addTextureView(context);
        } else {
            addSurfaceView(context);
        }

        addOtherView(context);
    }

    private void addSurfaceView(Context context) {
        mSurfaceView = new SurfaceView(context);
        // Places the surface above the video window; with the TRANSPARENT format, the pixels
        // cleared each frame show the preview underneath.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The worker is stopped before onSurfaceDestroyed recycles the bitmaps that
                // handleDrawResult scales.
                stopWorking();
                onSurfaceDestroyed();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                onSurfaceCreated();
                startWorking();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // For a SurfaceView the size comes only through this callback, after
                // surfaceCreated; the TextureView path calls onSurfaceChanged itself on
                // availability.
                onSurfaceChanged(width, height);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        mSurfaceView.setLayoutParams(lp);
        addView(mSurfaceView);
    }

    private void addTextureView(Context context) {
        mTextureView = new TextureView(context);
        mTextureView.setOpaque(false);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                onSurfaceCreated();
                onSurfaceChanged(width, height);
                startWorking();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                onSurfaceChanged(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                stopWorking();
                onSurfaceDestroyed();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        mTextureView.setLayoutParams(lp);
        addView(mTextureView);
    }

    /**
     * Recycles and nulls each bitmap, so the null checks in onSurfaceCreated decode fresh copies
     * for the next surface.
     */
    private void onSurfaceDestroyed() {
        if (mLine != null && !mLine.isRecycled()) {
            mLine.recycle();
            mLine = null;
        }
        if (mBlueCarBitmap != null && !mBlueCarBitmap.isRecycled()) {
            mBlueCarBitmap.recycle();
            mBlueCarBitmap = null;
        }
        if (mRedCarBitmap != null && !mRedCarBitmap.isRecycled()) {
            mRedCarBitmap.recycle();
            mRedCarBitmap = null;
        }
        if (mYellowCarBitmap != null && !mYellowCarBitmap.isRecycled()) {
            mYellowCarBitmap.recycle();
            mYellowCarBitmap = null;
        }
    }

    /**
     * Only missing bitmaps are decoded, so a repeated call reuses live ones; the paints, path and
     * rects are rebuilt each time.
     */
    private void onSurfaceCreated() {
        if (mLine == null) {
            mLine = BitmapFactory.decodeResource(getResources(), R.drawable.ldw_line);
        }

        if (mBlueCarBitmap == null)
            mBlueCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.box_blue);
        if (mRedCarBitmap == null)
            mRedCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.box_red);
        if (mYellowCarBitmap == null)
            mYellowCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.box_yellow);

        mPath = new Path();
        mPaint = new Paint();
        mPaintText = new Paint();
        mPaintBitmap = new Paint();
        mPaintBitmap.setStyle(Paint.Style.STROKE);
        mLandRect = new Rect();
        mPortRect = new Rect();
        mTextRect = new Rect();
    }

    /**
     * Stores the view size and derives the scale from the recorder frame size, falling back to
     * 960x540 when a reported size is 0; for example, a 1920x1080 view over that fallback gives
     * mScaleX = mScaleY = 2.0.
     */
    private void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;

        float dvrWidth = DvrManager.getInstance().getDvr().getWidth();
        dvrWidth = dvrWidth == 0 ? 960 : dvrWidth * 1f;
        float dvrHeight = DvrManager.getInstance().getDvr().getHeight();
        dvrHeight = dvrHeight == 0 ? 540 : dvrHeight * 1f;

        mScaleX = width * 1f / dvrWidth;
        mScaleY = height * 1f / dvrHeight;

        offX = (640 + offsetX) * (width / 800f);
        offY = (360 + offsetY) * (height / 450f);

        mBtnLeft = mWidth / 2 - mHeight / 10;
        mBtnTop = 10;
        mBtnRight = mWidth / 2 + mHeight / 10;
        mBtnBottom = mHeight / 10;

        maxLeft = mWidth / 3;
        maxTop = mHeight / 2 - mHeight / 8;
        maxRight = mWidth - mWidth / 3;
        maxBottom = mHeight / 2 + mHeight / 6;
    }

    /**
     * Overwrites the scale using the last stored view size; with mWidth 1280 and width 640,
     * mScaleX becomes 2.0. A later onSurfaceChanged replaces these values again.
     */
    public void setSurfaceSize(int width, int height) {
        mScaleX = mWidth * 1f / (width * 1f);
        mScaleY = mHeight * 1f / (height * 1f);
    }

    /**
     * Returns a new bitmap scaled to the requested size; the caller owns it and has to recycle it.
     * A newWidth or newHeight of 0 or less makes createBitmap throw, so handleDrawResult skips
     * such boxes.
     */
    private Bitmap getCarBitmap(Bitmap bp, float newWidth, float newHeight) {
        int width = bp.getWidth();
        int height = bp.getHeight();
        Matrix matrix = new Matrix();
        // Factors that stretch the template to the box, e.g. a 100 px wide template with newWidth
        // 50 gives scaleW 0.5.
        float scaleW = newWidth / width;
        float scaleH = newHeight / height;
        matrix.postScale(scaleW, scaleH);
        Bitmap newBitmap = Bitmap.createBitmap(bp, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    /**
     * Runs on the worker thread while it holds mSync, so targets and lane cannot change mid-frame.
     * lockCanvas returns null when the surface is not ready, and then nothing is drawn or posted.
     */
    private void handleDrawResult() {
        long curTime = System.currentTimeMillis();

        Canvas canvas = null;
        if (mSurfaceView != null) {
            canvas = mSurfaceView.getHolder().lockCanvas();
        } else if (mTextureView != null) {
            canvas = mTextureView.lockCanvas();
        }

        if (canvas != null) {
            try {
                // CLEAR mode wipes the previous frame to transparent; without it, boxes from
                // earlier frames would pile up.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                if (sTargets != null && !sTargets.isEmpty()) {
                    for (int i = 0; i < sTargets.size(); i++) {
                        AdasInfo aitem = sTargets.get(i);
                        if (aitem == null) {
                            continue;
                        }
                        // The box anchors at the scaled top-left corner; width and height average
                        // the top and bottom edges. For example, with top xs 100 to 200 and bottom
                        // xs 110 to 190, (100 + 80) / 2 = 90, times a scale of 2 gives w = 180.
                        int x = (int) ((aitem.lt_up_x) * mScaleX);
                        int y = (int) ((aitem.lt_up_y) * mScaleY);

                        int w = (int) (((aitem.rt_up_x - aitem.lt_up_x) + (aitem.rt_dn_x - aitem.lt_dn_x)) / 2 * mScaleX);

                        int h = (int) (((aitem.lt_dn_y - aitem.lt_up_y) + (aitem.rt_dn_y - aitem.rt_up_y)) / 2 * mScaleY);
                        // Degenerate boxes are skipped because getCarBitmap cannot build a bitmap
                        // of zero or negative size.
                        if (w <= 0 || h <= 0) {
                            continue;
                        }

                        // Fields are unpacked by byte: the low byte of cmd_par1 is the distance
                        // printed with an "m" suffix, the second byte of data_len is failCode, and
                        // the low and second bytes of cmd_par are type and subtype.
                        int distance = (aitem.cmd_par1 & 0xff);
                        int failCode = (aitem.data_len >> 8) & (0xff);

                        int adasType = (aitem.cmd_par & 0xff);
                        int adasSubType = (aitem.cmd_par >> 8) & 0xff;

                        int vColor = V_BLUE;
                        Bitmap bitmap;
                        if (adasType == 0) { //front car
                            // Box color comes from distance: 3 or less is red, 4 to 5 is yellow,
                            // and anything farther stays blue; a distance of 4 gives yellow.
                            if (distance <= 3) {
                                vColor = V_RED;
                            } else if (distance <= 5) {
                                vColor = V_YELLOW;
                            }

                            // Separately from the box color, some subtypes raise the target latch
                            // that tints the lane: subtypes 1 and 2 give yellow, any other nonzero
                            // subtype except 8 gives red. This applies only when failCode is 0 or
                            // 1, and the latch never drops here.
                            if ((failCode == 0 || failCode == 1)
                                    && (adasSubType != 0) && (adasSubType != 8)) {
                                if (adasSubType == 1 || adasSubType == 2) {
                                    if (V_YELLOW >= mTargetColor) {
                                        mTargetColor = V_YELLOW;
                                        mTargetColorTime = curTime;
                                    }
                                } else {
                                    if (V_RED >= mTargetColor) {
                                        mTargetColor = V_RED;
                                        mTargetColorTime = curTime;
                                    }
                                }
                            }

                        } else if (adasType == 1) { //people
                            // People are never blue: red within 3, yellow otherwise. Types other
                            // than 0 and 1 keep the blue default.
                            if (distance <= 3) {
                                vColor = V_RED;
                            } else {
                                vColor = V_YELLOW;
                            }
                        }

                        switch (vColor) {
                            case V_BLUE: {
                                mPaintText.setColor(Color.parseColor(BLUE));
                                bitmap = getCarBitmap(mBlueCarBitmap, w, h);
                                break;
                            }
                            case V_YELLOW: {
                                mPaintText.setColor(Color.parseColor(YELLOW));
                                bitmap = getCarBitmap(mYellowCarBitmap, w, h);
                                break;
                            }
                            case V_RED: {
                                mPaintText.setColor(Color.parseColor(RED));
                                bitmap = getCarBitmap(mRedCarBitmap, w, h);
                                break;
                            }
                            default: {
                                bitmap = null;
                                break;
                            }
                        }
                        // Each scaled copy is recycled right after drawing, so no per-target
                        // bitmap outlives the frame.
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, x, y, mPaintBitmap);
                            bitmap.recycle();
                            bitmap = null;
                        }

                        String text = String.format("%dm", distance);
                        mPaintText.setTextSize(w / 4);
                        float textWidth = mPaintText.measureText(text);
                        if (textWidth <= w) {
                            mTextRect.set(x, y - w / 10, x + w, y - w / 10);
                        } else {
                            x = (int) (x - (textWidth / 2 - w / 2));
                            mTextRect.set(x, y - w / 10, (int) (x + textWidth), y - w / 10);
                        }
                        Paint.FontMetrics fontMetrics = mPaintText.getFontMetrics();
                        // fontMetrics.top is negative and bottom positive, so this baseline
                        // centers the glyphs vertically on that line.
                        int baseLineY = (int) (mTextRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2);
                        mPaintText.setShadowLayer(5, 0, 0, Color.DKGRAY);
                        canvas.drawText(text, mTextRect.centerX() - textWidth / 2, baseLineY - 5, mPaintText);
                    }
                }

                if (sLane != null) {
                    mPaint.setAntiAlias(true);// 抗锯齿
                    mPaint.setStyle(Paint.Style.STROKE);// 空心矩形
                    mPaint.setStrokeWidth(3);

                    int lx0 = (int) (sLane.lt_dn_x * mScaleX);
                    int ly0 = (int) (sLane.lt_dn_y * mScaleY);
                    int lx1 = (int) (sLane.lt_up_x * mScaleX);
                    int ly1 = (int) (sLane.lt_up_y * mScaleY);
                    int rx0 = (int) (sLane.rt_dn_x * mScaleX);
                    int ry0 = (int) (sLane.rt_dn_y * mScaleY);
                    int rx1 = (int) (sLane.rt_up_x * mScaleX);
                    int ry1 = (int) (sLane.rt_up_y * mScaleY);

                    int pColor = Color.parseColor(BLUE);
                    // A cmd_par1 of 1 or 2 raises the lane color to yellow or red and refreshes
                    // its time. A 0 returns to blue only once 2000 ms have passed since the last
                    // set, so a warning lasts at least that long. Other values leave the color
                    // unchanged.
                    switch (sLane.cmd_par1) {
                        case 0: {
                            if (Math.abs(curTime - mLaneColorTime) > 2000L) {
                                mLaneColor = 0;
                                mLaneColorTime = curTime;
                            }
                            break;
                        }
                        case 1: {
                            if (mLaneColor <= V_YELLOW) {
                                mLaneColor = V_YELLOW;
                                mLaneColorTime = curTime;
                            }
                            break;
                        }
                        case 2: {
                            if (mLaneColor <= V_RED) {
                                mLaneColor = V_RED;
                                mLaneColorTime = curTime;
                            }
                            break;
                        }
                    }

                    // A target warning newer than 2000 ms lifts a lower lane color to its level;
                    // an older one is reset. The target latch shows only when a lane is drawn.
                    if (mTargetColor > mLaneColor) {
                        if (Math.abs(curTime - mTargetColorTime) > 2000L) {
                            mTargetColor = 0;
                        } else {
                            mLaneColor = mTargetColor;
                            mLaneColorTime = curTime;
                        }
                    }

                    switch (mLaneColor) {
                        case V_BLUE: {
                            pColor = Color.parseColor(BLUE);
                            break;
                        }
                        case V_YELLOW: {
                            pColor = Color.parseColor(YELLOW);
                            break;
                        }
                        case V_RED: {
                            pColor = Color.parseColor(RED);
                            break;
                        }
                    }

                    mPaint.setColor(pColor);
                    // The fill fades from the full color at the smaller y of the up points to
                    // transparent at the larger y of the down points.
                    mPaint.setShader(new LinearGradient(max(lx0, rx0), min(ly1, ry1), max(lx0, rx0), max(ly0, ry0),
                            pColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
                    // Path order is down-left, up-left, up-right, down-right; FILL closes the
                    // shape, and mPath is reset afterwards because it is reused every frame.
                    mPath.moveTo(lx0, ly0);
                    mPath.lineTo(lx1, ly1);
                    mPath.lineTo(rx1, ly1);
                    mPath.lineTo(rx0, ry0);
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    mPaint.setShader(null);
                    mPaint.setStyle(Paint.Style.STROKE);
                    // Each edge line gets its own vertical gradient, from full color at its down
                    // end to transparent at the up y.
                    mPaint.setShader(new LinearGradient(lx0, ly0, lx0, ly1,
                            pColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
                    canvas.drawLine(lx1, ly1, lx0, ly0, mPaint);
                    mPaint.setColor(pColor);
                    mPaint.setShader(new LinearGradient(rx0, ry0, rx0, ly1,
                            pColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
                    canvas.drawLine(rx1, ly1, rx0, ry0, mPaint);
                    mPaint.setPathEffect(null);
                    mPaint.setShader(null);
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mSurfaceView != null) {
                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                } else if (mTextureView != null) {
                    mTextureView.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Integer helpers used to set the bounds of the fill gradient.
     */
    private int max(int a, int b) {
        return a > b ? a : b;
    }

    private int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * The flag keeps a second Working thread from starting while one runs.
     */
    private void startWorking() {
        if (!mIsRunning) {
            mIsRunning = true;
            synchronized (mSync) {
                new Thread(new Working()).start();
            }
        }
    }

    /**
     * Clears the flag first, then wakes the worker so that it sees the flag and leaves its loop.
     */
    private void stopWorking() {
        if (mIsRunning) {
            mIsRunning = false;
            synchronized (mSync) {
                mSync.notifyAll();
            }
        }
    }

    /**
     * Merges a batch into the shared state. For cmd_id 4, a cmd_par of 255 clears all targets; any
     * other value updates the entry with the same box_idx in place through copy, or appends the
     * caller's object. For cmd_id 5, a cmd_par of 0 hides the lane; any other value makes the item
     * the lane. Other ids are only logged. A single notifyAll after the whole batch requests one
     * redraw; a duplicate box_idx within one batch is copied over the earlier entry.
     */
    public void onAdasInfos(List<AdasInfo> infos) {
        synchronized (mSync) {
            for (int i = 0; i < infos.size(); i++) {
                final AdasInfo item = infos.get(i);
                if (item.cmd_id == 4) { //targets
                    if (item.cmd_par == 255) { //clear all
                        sTargets.clear();
                    } else {
                        AdasInfo info = null;
                        for (int j = 0; j < sTargets.size(); j++) {
                            if (sTargets.get(j).box_idx == item.box_idx) {
                                info = sTargets.get(j);
                                break;
                            }
                        }
                        if (info == null) {
                            sTargets.add(item);
                        } else {
                            info.copy(item);
                        }
                    }
                } else if (item.cmd_id == 5) { //line
                    if (item.cmd_par == 0) {
                        sLane = null;
                    } else {
                        sLane = item;
                    }
                } else {
                    Log.i("zzz", item.toString());
                }
            }

            mSync.notifyAll();
        }
    }

    /**
     * Empties the state shared by every instance and wakes the worker, so the next frame draws
     * nothing.
     */
    public void clear() {
        synchronized (mSync) {
            sLane = null;
            sTargets.clear();
            mSync.notifyAll();
        }
    }

    /**
     * The previewing flag is only stored and returned here.
     */
    public void setPreviewing(boolean isPreviewing) {
        mPreviewing = isPreviewing;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    private void addOtherView(Context context) {

    }

    /**
     * Worker loop: it waits for a notify, rechecks the running flag, then redraws while holding
     * the lock. An interrupt is printed and the loop continues.
     */
    private final class Working implements Runnable {
        @Override
        public void run() {
            Log.i(TAG, "Working start");
            while (mIsRunning) {
                synchronized (mSync) {
                    try {
                        mSync.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // stopWorking also notifies, so the flag is rechecked to avoid drawing after a
                // stop.
                if (!mIsRunning)
                    break;

                synchronized (mSync) {
                    handleDrawResult();
                }
            }
            Log.i(TAG, "Working end");
        }
    }
}
