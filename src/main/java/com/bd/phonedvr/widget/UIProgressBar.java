/*
 * Draws a progress value as a filled bar or as a ring, chosen once from the ui_type attribute,
 * with an optional centred label. setProgress, setMaxValue and setUIProgressBarTextGenerator only
 * store a value and invalidate. onDraw turns the value and maximum into a fraction clamped to 0..1
 * and asks the generator for the label on every draw. The constructor switches both shape paints
 * to stroke style in ring mode; in bar mode they stay filling.
 */
package com.bd.phonedvr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bd.phonedvr.R;

/**
 * A progress bar drawn as a bar (ui_type type_rect) or a ring (type_circle), with the text its
 * generator makes for the value in the middle.
 * Attributes: ui_type, ui_background_color, ui_progress_color, ui_stroke_width, android:textSize, android:textColor.
 */
public class UIProgressBar extends View {
    public static final int TYPE_RECT = 0;
    public static final int TYPE_CIRCLE = 1;

    /**
     * Called on each draw with the raw, unclamped value and maximum; returning null draws no text.
     */
    public interface UIProgressBarTextGenerator {
        String generateText(UIProgressBar progressBar, int value, int maxValue);
    }

    /**
     * Fixed at construction; any value other than TYPE_CIRCLE draws the bar.
     */
    private final int mType;
    private int mMaxValue = 100;
    private int mValue;
    /**
     * Ring line width in pixels, 4 dp by default; bar mode does not use it.
     */
    private final int mStrokeWidth;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private UIProgressBarTextGenerator mTextGenerator;

    public UIProgressBar(Context context) {
        this(context, null);
    }

    public UIProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UIProgressBar);
        mType = array.getInt(R.styleable.UIProgressBar_ui_type, TYPE_RECT);
        mStrokeWidth = array.getDimensionPixelSize(R.styleable.UIProgressBar_ui_stroke_width, (int) (4 * density));
        mBackgroundPaint.setColor(array.getColor(R.styleable.UIProgressBar_ui_background_color, Color.LTGRAY));
        mProgressPaint.setColor(array.getColor(R.styleable.UIProgressBar_ui_progress_color, Color.BLUE));
        mTextPaint.setTextSize(array.getDimensionPixelSize(R.styleable.UIProgressBar_android_textSize, (int) (14 * density)));
        mTextPaint.setColor(array.getColor(R.styleable.UIProgressBar_android_textColor, Color.BLACK));
        array.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (mType == TYPE_CIRCLE) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
            mBackgroundPaint.setStrokeWidth(mStrokeWidth);
            mProgressPaint.setStyle(Paint.Style.STROKE);
            mProgressPaint.setStrokeWidth(mStrokeWidth);
        }
    }

    public void setUIProgressBarTextGenerator(UIProgressBarTextGenerator generator) {
        mTextGenerator = generator;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        // Stored as given; a maximum of 0 or less makes onDraw show no progress.
        mMaxValue = maxValue;
        invalidate();
    }

    public void setProgress(int value) {
        // Not clamped here; onDraw clamps only the drawn fraction, and the generator still gets
        // the raw value.
        mValue = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 48 dp square by default, e.g. 144 px at density 3, unless the parent fixes the size.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Examples: 30 of 120 gives 0.25, 150 of 100 gives 1, −5 gives 0, and a maximum of 0 gives
        // 0 without dividing.
        float fraction = mMaxValue > 0 ? Math.min(1f, Math.max(0f, mValue / (float) mMaxValue)) : 0f;
        if (mType == TYPE_CIRCLE) {
            float half = mStrokeWidth / 2f;
            float size = Math.min(getWidth(), getHeight());
            // Insets the square by half the stroke so the ring's line stays inside: with stroke 8
            // and size 100 the rect is (4, 4, 96, 96).
            mRect.set(half, half, size - half, size - half);
            // Centres the square in the view: a 200 × 100 view moves it right by 50, to (54, 4,
            // 146, 96).
            mRect.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
            canvas.drawArc(mRect, 0, 360, false, mBackgroundPaint);
            // Starts at −90°, the top, and sweeps clockwise by 360 × fraction, e.g. 0.25 ends at
            // the right-hand side.
            canvas.drawArc(mRect, -90, 360 * fraction, false, mProgressPaint);
        } else {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRect, mBackgroundPaint);
            // Reuses the full-size rect with its right edge cut to the fraction of the width,
            // drawn over the background.
            mRect.right = getWidth() * fraction;
            canvas.drawRect(mRect, mProgressPaint);
        }
        if (mTextGenerator != null) {
            String text = mTextGenerator.generateText(this, mValue, mMaxValue);
            if (text != null) {
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // Centre-aligned text has x at the middle. This baseline puts the middle of the
                // glyph box at the view's middle; ascent is negative. With height 100, ascent −30
                // and descent 8, y = 50 + 11 = 61.
                float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(text, getWidth() / 2f, y, mTextPaint);
            }
        }
    }
}
