/*
 * Draws a spinner of twelve round-capped spokes whose opacity climbs around the circle, and turns
 * the pattern one spoke at a time so the brightest spoke seems to travel. A repeating
 * ValueAnimator writes the step, 0 to 11, into mAnimateValue and invalidates; onDraw turns that
 * step into a rotation. The animator runs only while the view is attached and visible. Attaching
 * or showing the view starts it, and detaching or hiding it stops it. stop discards the animator,
 * so the next start builds a new one.
 */
package com.bd.phonedvr.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bd.phonedvr.R;

/**
 * A spinner of twelve spokes whose brightest spoke turns while the view is shown.
 * Attributes: android:color (spoke colour), ui_loading_view_size (diameter).
 */
public class UILoadingView extends View {
    /**
     * Also fixes the animation's step range, 0 to 11, and the 30° angle (360 / 12) between spokes.
     */
    private static final int LINE_COUNT = 12;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Preferred diameter in pixels, used by onMeasure unless the parent fixes the size; defaults
     * to 32 dp, e.g. 96 px at density 3.
     */
    private int mSize;
    private int mAnimateValue = 0;
    private ValueAnimator mAnimator;

    public UILoadingView(Context context) {
        this(context, null);
    }

    public UILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UILoadingView);
        mSize = array.getDimensionPixelSize(R.styleable.UILoadingView_ui_loading_view_size,
                (int) (32 * getResources().getDisplayMetrics().density));
        mPaint.setColor(array.getColor(R.styleable.UILoadingView_android_color, Color.WHITE));
        array.recycle();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void start() {
        // The null check makes a second start while running a no-op that keeps the current
        // animator.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, LINE_COUNT - 1);
            mAnimator.addUpdateListener(animation -> {
                mAnimateValue = (int) animation.getAnimatedValue();
                invalidate();
            });
            // One linear 600 ms pass covers steps 0 to 11, so the pattern makes about one full
            // turn every 0.6 s, repeating without end.
            mAnimator.setDuration(600);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.start();
        }
    }

    private void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Cleared so that start sees null and builds a fresh animator instead of doing
            // nothing.
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses mSize under wrap_content unless the parent's limit is smaller, and
        // takes the parent's size when that is exact.
        setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        // Spoke stroke width is a twelfth of the smaller side, e.g. 96 px gives 8 px.
        float width = size / 12f;
        mPaint.setStrokeWidth(width);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        // Turns the whole pattern by step × 30°, e.g. step 3 gives 90°; positive angles turn
        // clockwise on screen.
        canvas.rotate(mAnimateValue * 360f / LINE_COUNT);
        for (int i = 0; i < LINE_COUNT; i++) {
            // Alpha rises from 255 × 1 / 12 = 21 for the first spoke to 255 for the twelfth. Each
            // spoke sits 30° further clockwise, so the brightest leads and the dim ones trail
            // behind it.
            mPaint.setAlpha(255 * (i + 1) / LINE_COUNT);
            // The spoke runs from one stroke width inside the edge to a quarter of the size from
            // the centre: with size 96 and width 8, y goes from −40 to −24, and the 4 px round cap
            // stays inside the 48 px radius.
            canvas.drawLine(0, -size / 2f + width, 0, -size / 4f, mPaint);
            canvas.rotate(360f / LINE_COUNT);
        }
        // Undoes the translation and all thirteen rotations, so later drawing uses an unmoved
        // canvas.
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onVisibilityChanged ignores changes made before attachment, so a view that starts out
        // visible begins spinning here.
        if (getVisibility() == VISIBLE) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This can be called before attachment, e.g. during inflation; the attach handler starts
        // the animator then. changedView may be an ancestor, and visibility is that view's value.
        if (!isAttachedToWindow()) return;
        if (visibility == VISIBLE) start();
        else stop();
    }
}
