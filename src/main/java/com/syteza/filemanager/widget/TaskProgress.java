/*
 * Draws an indeterminate circular spinner: a full grey track ring, a 60-degree progress arc that
 * rotates, and an optional icon inside the ring. start posts a Runnable on a Handler that advances
 * the arc angle and reposts itself. reset cancels that Runnable and restores the starting angle.
 * onDraw turns the current angle and padding into the ring bounds. onMeasure sizes the view from
 * the radius field when the parent does not fix a size.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;

public class TaskProgress extends View {
    /**
     * The value is in Canvas degrees, where 0 is three o'clock and angles grow clockwise, so -180
     * starts the arc at nine o'clock.
     */
    private int startAngle = -180;
    private boolean running = false;
    private Handler handler = new Handler();


    /**
     * Each tick adds 12 degrees every 20ms, which is about 600 degrees per second, or one turn in
     * 0.6s. Because the Runnable reposts itself, it keeps running until reset removes it.
     */
    private Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {
            startAngle = startAngle + 12;
            invalidate();
            handler.postDelayed(spinRunnable, 20);
        }
    };

    /**
     * The spinner is not redrawn here, so the arc stays at its last angle on screen until the next
     * invalidate.
     */
    public void reset() {
        handler.removeCallbacks(spinRunnable);
        startAngle = -180;
        running = false;
    }

    /**
     * The running flag stops a second self-posting Runnable from being queued, which would double
     * the spin speed.
     */
    public void start() {
        if (!running) {
            handler.postDelayed(spinRunnable, 20);
            running = true;
        }
    }

    public TaskProgress(Context context) {
        this(context, null);
    }

    public TaskProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackColor = context.getResources().getColor(R.color.progress_track);
        progressColor = context.getResources().getColor(R.color.progress);
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.progress_stoke_width);
        // With radius 0, onDraw uses half the content width as the ring radius.
        radius = 0;
        icon = context.getResources().getDrawable(R.drawable.clean_progress_point);
        iconInsetX = context.getResources().getDimensionPixelOffset(R.dimen.progress_padding);
        iconInsetY = context.getResources().getDimensionPixelOffset(R.dimen.progress_padding);
    }

    private int trackColor;
    private int progressColor;
    private float strokeWidth;
    private float radius;
    private Drawable icon;
    private float iconInsetX;
    private float iconInsetY;

    RectF bounds = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int width = getWidth() - left - right;
        final float cx = width / 2.0f;
        // Example: a width of 100 with 10px padding on each side gives width 80 and cx 40, so r is
        // 40. With a stroke of 4, the bounds become 2 to 78 horizontally and top+2 to top+78
        // vertically.
        float r = radius <= 0 ? cx : radius - strokeWidth;
        // Each edge is inset by half the stroke width so the whole stroke stays inside the ring
        // box.
        bounds.set(cx - r + strokeWidth / 2.0f, top + strokeWidth / 2.0f, cx + r - strokeWidth / 2.0f, top + r * 2.0f - strokeWidth / 2.0f);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The track is a closed 360-degree ring drawn with the same paint before the paint is
        // recolored for the arc.
        canvas.drawArc(bounds, -90, 360, false, paint);


        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);

        // The sweep is fixed at 60 degrees. Only the start angle changes between frames.
        canvas.drawArc(bounds, startAngle, 60, false, paint);

        if (icon != null) {
            // The icon reuses the same rect, inset by the padding dimension on each side of the
            // ring box.
            bounds.set(cx - r + iconInsetX, top + iconInsetY, cx + r - iconInsetX, top + r * 2.0f - iconInsetY);
            icon.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            icon.draw(canvas);
        }
    }

    private Paint paint = new Paint();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = measuredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                LogUtil.d("TaskProgress", "width UNSPECIFIED " + measuredWidth + " radius " + radius);
                // The radius field is 0 after construction, so an unspecified width collapses to
                // just the horizontal padding.
                width = (int) ((radius * 2) + getPaddingLeft() + getPaddingRight());
                break;
            case MeasureSpec.AT_MOST:
                LogUtil.d("TaskProgress", "width AT_MOST " + measuredWidth + " radius " + radius);
                // With AT_MOST, the size from radius and padding is capped by the parent's limit.
                width = (int) Math.min((radius * 2) + getPaddingLeft() + getPaddingRight(), measuredWidth);
                break;
            case MeasureSpec.EXACTLY:
                LogUtil.d("TaskProgress", "width EXACTLY " + measuredWidth + " radius " + radius);
                break;
            default:
                LogUtil.d("TaskProgress", "width default " + measuredWidth + " radius " + radius);
                break;
        }

        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int height = measuredHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                LogUtil.d("TaskProgress", "height UNSPECIFIED " + measuredHeight + " radius " + radius);
                height = (int) ((radius * 2) + getPaddingTop() + getPaddingBottom());
                break;
            case MeasureSpec.AT_MOST:
                LogUtil.d("TaskProgress", "height AT_MOST " + measuredHeight + " radius " + radius);
                height = (int) Math.min((radius * 2) + getPaddingTop() + getPaddingBottom() + 2 * 0, measuredHeight);
                break;
            case MeasureSpec.EXACTLY:
                LogUtil.d("TaskProgress", "height EXACTLY " + measuredHeight + " radius " + radius);
                break;
            default:
                LogUtil.d("TaskProgress", "height default " + measuredHeight + " radius " + radius);
                break;
        }
        super.setMeasuredDimension(width, height);
    }
}
