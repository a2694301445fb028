/*
 * A ScrollView whose height is capped at a maximum read from the XML attributes. When that maximum
 * is positive, measuring never gives it more than that many pixels.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.syteza.filemanager.R;

public class MaxScrollView extends ScrollView {

    private int maxHeight;


    /**
     * Built without attributes, maxHeight stays 0, which means no cap.
     */
    public MaxScrollView(Context context) {
        super(context);

    }

    public MaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public MaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView);
        // The default passed here is the current maxHeight, which is 0. A missing attribute
        // therefore leaves it at 0 and disables the cap. Negative values for match_parent or
        // wrap_content also leave the view uncapped.
        maxHeight = array.getLayoutDimension(0, maxHeight);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced entirely. With maxHeight 300, the view measures at
        // most 300 px even if the parent offers 500.
        heightMeasureSpec = (maxHeight > 0) ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) :
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
