package com.syteza.filemanager.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A round transfer progress: a faint ring, an arc for the percentage done (0 to 100) and an icon
 * in the middle that tells the kind of transfer.
 */
public class RoundProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private Drawable midDrawable;
    private double progress = 0;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(0x33, 0, 0, 0));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Percentage done; values outside 0..100 are clamped.
     */
    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setMidDrawable(@DrawableRes int resId) {
        setMidDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setMidDrawable(@Nullable Drawable drawable) {
        midDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(arcBounds, ringPaint);
        canvas.drawArc(arcBounds, -90, (float) (360 * progress / 100), false, arcPaint);
        if (midDrawable != null) {
            int inset = (int) (Math.min(arcBounds.width(), arcBounds.height()) / 4);
            midDrawable.setBounds((int) arcBounds.left + inset, (int) arcBounds.top + inset,
                    (int) arcBounds.right - inset, (int) arcBounds.bottom - inset);
            midDrawable.draw(canvas);
        }
    }
}
