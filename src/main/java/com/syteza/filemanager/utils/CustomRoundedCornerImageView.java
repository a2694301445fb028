/*
 * Draws an image clipped to a rectangle whose left or right corners can be rounded, then outlines
 * the same shape with a stroke in the pic_stroke_color resource color. Every constructor calls
 * init, which resets both radii to zero. With those values the clip and outline are a plain
 * rectangle covering the view's bounds.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lenovo.leos.cloud.lcp.R;

public class CustomRoundedCornerImageView extends AppCompatImageView {
    private Context context;
    private float leftRadius = 0.0f;
    private float rightRadius = 0.0f;

    private int strokeColor = Color.BLACK;
    //边框宽度
    private float strokeWidth = 1.0f;

    public CustomRoundedCornerImageView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        leftRadius = 0.0f;
        rightRadius = 0.0f;
        strokeColor = context.getResources().getColor(R.color.pic_stroke_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Left rounding wins when both radii are set. The array holds x and y radii for the
        // top-left, top-right, bottom-right and bottom-left corners, in that order.
        float[] rid;
        Path mPath = new Path();
        RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());

        // 根据实际需要切角图片
        if (leftRadius != 0.0f) {
            rid = new float[]{leftRadius, leftRadius, 0.0f, 0.0f, 0.0f, 0.0f, leftRadius, leftRadius};
        } else if (rightRadius != 0.0f) {
            rid = new float[]{0.0f, 0.0f, rightRadius, rightRadius, rightRadius, rightRadius, 0.0f, 0.0f};
        } else {
            rid = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }

        mPath.addRoundRect(rectF, rid, Path.Direction.CW);

        Paint paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Clipping before super.onDraw confines the image to the path. The stroke is drawn
        // afterwards so it lies on top of the image, but the clip is still active, so the outer
        // half of its width is cut off.
        canvas.clipPath(mPath);
        super.onDraw(canvas);

        canvas.drawPath(mPath, paint);
    }

    public CustomRoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
