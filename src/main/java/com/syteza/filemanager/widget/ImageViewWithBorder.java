/*
 * Extends the shapeable image view so that a thin rounded border can be switched on or off, and so
 * that an exception thrown while drawing does not propagate. setBordered rebuilds the shape model
 * and stroke from resources, using the context saved at construction.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.lenovo.leos.cloud.lcp.R;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;

public class ImageViewWithBorder extends ShapeableImageView {
    private RuntimeException mDrawError;
    private Context mContext;

    public ImageViewWithBorder(Context context, AttributeSet attrs){
        super(context,attrs);
        initContext(context);
    }
    public ImageViewWithBorder(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initContext(context);
    }
    public ImageViewWithBorder(Context context){
        super(context);
        initContext(context);
    }

    private void initContext(Context context){
        this.mContext = context;
    }

    /**
     * When true, this sets 0.5 dp of padding on each side, rounded corners from a dimension
     * resource and a 1-pixel stroke in the border color. When false, it only squares the corners
     * and sets the stroke width to zero; the padding and stroke color stay as they were.
     */
    public void setBordered(boolean bordered){
        if(bordered){
            int px = DataFormatUtils.dpToPx(mContext, 0.5f);
            setPadding(px,px,px,px);
            setShapeAppearanceModel(new ShapeAppearanceModel().toBuilder().setAllCorners(
                            CornerFamily.ROUNDED,
                            mContext.getResources().getDimensionPixelOffset(R.dimen.list_pic_corner_size))
                    .build());
            setStrokeWidth(1);
            setStrokeColor(ColorStateList.valueOf(mContext.getResources().getColor(com.syteza.filemanager.R.color.border_stroke_color)));
        }else{
            setShapeAppearanceModel(new ShapeAppearanceModel().toBuilder().setAllCorners(
                            CornerFamily.ROUNDED,0)
                    .build());
            setStrokeWidth(0);
        }

    }

    /**
     * An overload taking a resource id, resolved to a drawable through the context saved at
     * construction.
     */
    public void setBackground(int resid){
        this.setBackground(mContext.getDrawable(resid));
    }
    /**
     * Any exception from the parent's drawing is caught. Only the first one per view builds and
     * logs a message, while every one prints its stack trace.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }catch (Exception e) {
            if (mDrawError == null) {
                mDrawError = new RuntimeException("image bitmap Recycled $context imageID" + getId());
                AppLogger.error("on draw error ImageViewWithBorder ", mDrawError.getMessage());
            }
            e.printStackTrace();
        }
    }
}
