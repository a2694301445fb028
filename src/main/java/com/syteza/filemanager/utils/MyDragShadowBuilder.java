/*
 * Draws the drag shadow for one or more dragged items as a square background with a centred icon,
 * adding a red circular badge with the item count when more than one item is dragged. The
 * constructor loads the background and sizes from resources. The framework then calls
 * onProvideShadowMetrics to size the shadow and onDrawShadow to paint it.
 */
package com.syteza.filemanager.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syteza.filemanager.R;

public class MyDragShadowBuilder extends View.DragShadowBuilder {
    private final Drawable mDrawable;
	private final int shadowSize;
    /**
     * Static, so every instance shares it, and each construction reloads it from resources.
     */
    private static Drawable shadowA;
	private int offset;
	private final int mIconSize;
	/**
	 * Stays 0 unless the constructor gets a count above 1, so only multi-item drags reach the
	 * badge branch.
	 */
	private int mCount;

    public MyDragShadowBuilder(Resources res, Drawable drawable, int cnt) {
    	shadowA = res.getDrawable(R.drawable.drag_layout_background);
    	if (cnt > 1) mCount = cnt;
        // A new Drawable from the constant state keeps the setBounds calls below from changing the
        // bounds of the caller's drawable.
        mDrawable = drawable.getConstantState().newDrawable();
        shadowSize = res.getDimensionPixelSize(R.dimen.drag_view_size);
        mIconSize = res.getDimensionPixelSize(R.dimen.list_grid_icon_width);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(shadowSize, shadowSize);
        // Puts the touch point at the centre of the square, so the finger holds the shadow by its
        // middle.
        outShadowTouchPoint.set(shadowSize / 2, shadowSize / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        offset = shadowSize / 2 / 16;
		if (mCount > 1) {
	        shadowA.setBounds(0, 0, shadowSize, shadowSize);
	        shadowA.draw(canvas);
	        // Centres the icon: with shadowSize 200 and mIconSize 96 the bounds are (52, 52, 148,
	        // 148).
	        mDrawable.setBounds((shadowSize - mIconSize) / 2, (shadowSize - mIconSize) / 2, (shadowSize + mIconSize) / 2, (shadowSize + mIconSize) / 2);
	        mDrawable.draw(canvas);
	        
	        // count badge at the upper-right of the shadow
	        Paint mPaint = new Paint();
	        mPaint.setColor(Color.RED);
	        // The centre lies at 45 degrees on a circle of radius r = shadowSize/2, using integer
	        // math; for 200 this gives r*r/2 = 5000, sqrt about 70.71, centre (170.71, 29.29) and
	        // badge radius 25.
	        canvas.drawCircle((float)(shadowSize/2 + Math.sqrt((shadowSize/2) * (shadowSize/2)/2)),(float)(shadowSize/2 - Math.sqrt((shadowSize/2) * (shadowSize/2)/2)),shadowSize/2/4,mPaint);
	        mPaint.setColor(Color.WHITE);
	        mPaint.setTextSize(shadowSize/2/3);
	        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        mPaint.setAntiAlias(true);
	        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	        mPaint.setTextAlign(Paint.Align.CENTER);
	        // Same centre as the circle, with the baseline moved down by shadowSize/2/9 (11 for
	        // 200) so the centred text sits roughly in the middle of the badge.
	        canvas.drawText(String.valueOf(mCount), (float)(shadowSize/2 + Math.sqrt((shadowSize/2) * (shadowSize/2)/2))+0,(float)(shadowSize/2 - Math.sqrt((shadowSize/2) * (shadowSize/2)/2))+shadowSize/2/9, mPaint);
		} else {
	        shadowA.setBounds(0, 0, shadowSize, shadowSize);
	        shadowA.draw(canvas);
	        mDrawable.setBounds((shadowSize - mIconSize) / 2, (shadowSize - mIconSize) / 2, (shadowSize + mIconSize) / 2, (shadowSize + mIconSize) / 2);
	        mDrawable.draw(canvas);
		}
    }
}
