/*
 * Custom View that paints one filled rectangle from the left edge, giving a flat progress bar
 * whose width is the fraction progress/max of the view width. The fill color comes from the
 * android:color XML attribute or a built-in default, and setColor can change it later. The
 * rectangle is recomputed after each measure and whenever progress or max changes, so onDraw only
 * paints the stored bounds.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    /**
     * Single-entry attribute list, so index 0 of the TypedArray in setupProgressView is
     * android:color.
     */
    private static int[] ATTRS = new int[]{android.R.attr.color};

    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();

    /**
     * The default max of 100 lets setProgress take percentages without a setMax call.
     */
    private int mMax = 100;

    private int mProgress;

    public ProgressView(Context context) {
        super(context);
        setupProgressView(context, null, 0, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupProgressView(context, attrs, 0, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupProgressView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupProgressView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setupProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        mPaint.setColor(ta.getColor(0, 0xff82e3ff));
        // The TypedArray must be recycled after reading; the color has already been copied into
        // the Paint.
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes the full bounds after measuring, because setProgress calls made before layout
        // saw a width of 0. For example, progress 30, max 100 and width 400 give a right edge of
        // 120.
        mRect.set(0, 0, Math.round((mProgress / 1.0f / mMax) * getMeasuredWidth()), getMeasuredHeight());
    }

    public void setColor(@ColorInt int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public void setMax(int max) {
        this.mMax = max;
        calculateProgressBounds();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        calculateProgressBounds();
    }

    public int getProgress() {
        return this.mProgress;
    }

    private void calculateProgressBounds() {
        int width = getWidth();
        // Only the right edge changes here; left, top and bottom come from the last onMeasure.
        // getWidth() is 0 before the first layout, which leaves right at 0 until onMeasure runs.
        mRect.right = Math.round((mProgress / 1.0f / mMax) * width);
        // invalidate() may only be called on the UI thread, so calls from other threads schedule
        // the redraw with postInvalidate().
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mRect, mPaint);
    }
}
