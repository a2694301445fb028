/*
 * Builds the drag shadow shown while items are dragged: a square background with a copy of the
 * item's icon centred on it. When more than one item is dragged, it adds a red circle holding the
 * count. The constructor reads both sizes from dimension resources. onProvideShadowMetrics reports
 * a square of that size touched at its centre, and onDrawShadow paints into a canvas of that size.
 */
package com.syteza.filemanager.utils;

import com.syteza.filemanager.R;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BadgeDragShadowBuilder extends View.DragShadowBuilder {
    private int count;
    private final int iconSize;
    private final Drawable icon;
    private final int size;
    private int textPadding;
    /**
     * This field is static, so each new builder replaces the background drawable for every
     * instance.
     */
    private static Drawable backgroundDrawable;

    public BadgeDragShadowBuilder(Resources resources, Drawable drawable, int i) {
        super();
        backgroundDrawable = resources.getDrawable(R.drawable.drag_shadow_badge_background);
        // A count of one or less leaves count at 0, which sends onDrawShadow down the single-icon
        // path.
        if (i > 1) {
            this.count = i;
        }
        // Draws from a new Drawable made from the source's constant state, so the setBounds calls
        // below don't change the bounds of the caller's drawable.
        this.icon = drawable.getConstantState().newDrawable();
        this.size = resources.getDimensionPixelSize(R.dimen.drag_shadow_size);
        this.iconSize = resources.getDimensionPixelSize(R.dimen.drag_shadow_icon_size);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        this.textPadding = (this.size / 2) / 16;
        Drawable background = backgroundDrawable;
        background.setBounds(0, 0, this.size, this.size);
        background.draw(canvas);
        if (count > 1) {
            Drawable drawable = this.icon;
            int shadowSize = this.size;
            int innerSize = this.iconSize;
            // Centres the icon inside the shadow: with size 96 and iconSize 48 the bounds are (24,
            // 24, 72, 72).
            drawable.setBounds((shadowSize - innerSize) / 2, (shadowSize - innerSize) / 2, (shadowSize + innerSize) / 2, (shadowSize + innerSize) / 2);
            this.icon.draw(canvas);
            // 数量大于 1 时，在右上方绘制红色圆形数量角标
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            int circleSquare = (this.size / 2) * (this.size / 2);
            // Puts the badge centre on the background's inscribed circle at 45 degrees up and to
            // the right. With size 96: half is 48, 2304 / 2 = 1152, and sqrt gives about 33.9.
            // That places the centre near (81.9, 14.1) with radius 48 / 4 = 12.
            canvas.drawCircle((float) ((this.size / 2) + Math.sqrt(circleSquare / 2)), (float) ((this.size / 2) - Math.sqrt(circleSquare / 2)), (float) ((this.size / 2) / 4), paint);
            paint.setColor(Color.WHITE);
            // Text height is a third of the half-size, which is 16 for size 96.
            paint.setTextSize((float) ((this.size / 2) / 3));
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
            int textSquare = (this.size / 2) * (this.size / 2);
            // Align.CENTER centres the digits on the badge's x. The baseline drops by a ninth of
            // the half-size (5 for size 96) so the digits sit inside the circle. The return skips
            // the single-icon drawing below.
            canvas.drawText(String.valueOf(this.count), ((float) ((this.size / 2) + Math.sqrt(textSquare / 2))) + 0.0f, (((float) ((this.size / 2) - Math.sqrt(textSquare / 2))) + ((this.size / 2) / 9)), paint);
            return;
        }
        Drawable singleIcon = this.icon;
        int outerSize = this.size;
        int centerSize = this.iconSize;
        singleIcon.setBounds((outerSize - centerSize) / 2, (outerSize - centerSize) / 2, (outerSize + centerSize) / 2, (outerSize + centerSize) / 2);
        this.icon.draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point point, Point point2) {
        int i = this.size;
        point.set(i, i);
        // Touch point is the shadow's centre, so the pointer stays in the middle of the icon while
        // dragging.
        point2.set(this.size / 2, this.size / 2);
    }
}
