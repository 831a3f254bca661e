/*
 * Draws an on/off switch and holds its checked state. Every change goes through toggle, which
 * flips the state and moves the button position mPosition to 1 or 0, sliding over 200 ms when
 * animated, then tells the listener. The constructor sends taps to toggle(true). onDraw colours
 * the track by the state at once and places the white button by mPosition, so during a slide the
 * track already shows the new colour.
 */
package com.bd.phonedvr.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round button that slides to the checked side.
 * A tap toggles it; toggle() and a tap both tell the OnCheckedChangeListener.
 */
public class UISwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(UISwitchButton view, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF51D367;
    private static final int UNCHECK_COLOR = 0xFFDDDDDD;

    private boolean isChecked = false;
    /** 0 = button on the unchecked side, 1 = on the checked side. */
    private float mPosition = 0f;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // A later setOnClickListener call on this view replaces this listener, and taps then no
        // longer toggle.
        super.setOnClickListener(v -> toggle(true));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void toggle(boolean animate) {
        // Flipped first, so the slide target and the listener both see the new state.
        isChecked = !isChecked;
        // Cancels a slide still running, so two animators never write mPosition at once.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = isChecked ? 1f : 0f;
        if (animate) {
            // Starts from the current position, so a toggle mid-slide reverses from where the
            // button is, e.g. from 0.4 back to 0.
            mAnimator = ValueAnimator.ofFloat(mPosition, target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(animation -> {
                mPosition = (float) animation.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mPosition = target;
            invalidate();
        }
        // Called at once, while an animated slide is still in progress.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = h / 2f;
        mPaint.setColor(isChecked ? CHECKED_COLOR : UNCHECK_COLOR);
        // Half opacity for the track when disabled.
        mPaint.setAlpha(isEnabled() ? 255 : 128);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // setColor also sets alpha from the colour, so the button is fully opaque even when the
        // track is dimmed.
        mPaint.setColor(Color.WHITE);
        // The centre travels from radius to w − radius: a 156 × 96 view gives 48 at 0 and 108 at
        // 1, and a button radius of 48 − 6 = 42 leaves a 6 px rim.
        float cx = radius + (w - 2 * radius) * mPosition;
        canvas.drawCircle(cx, radius, radius - h / 16f, mPaint);
    }
}
