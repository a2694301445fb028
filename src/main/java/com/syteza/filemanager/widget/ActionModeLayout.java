/*
 * Frame layout that measures its children normally and then forces its own width. A positive
 * custom width wins, then the provider's current width, then the screen width read once at
 * construction. The height always comes from the normal measure.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syteza.filemanager.utils.AppLogger;

public class ActionModeLayout extends FrameLayout {

    private WidthProvider widthProvider;

    /**
     * 0 or less means unset.
     */
    private int customWidth = 0;

    private int screenWidth;

    public ActionModeLayout(@NonNull Context context) {
        super(context);
        readScreenWidth(context);
    }

    public ActionModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readScreenWidth(context);
    }

    public ActionModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScreenWidth(context);
    }

    private void readScreenWidth(Context context) {
        Resources resources = context.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
    }

    public void setCustomWidth(int width) {
        this.customWidth = width;
    }

    /**
     * The provider is asked on every measure, so it can report a changing width; a positive
     * customWidth still takes precedence.
     */
    public void setCustomWidth(WidthProvider widthProvider) {
        this.widthProvider = widthProvider;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        AppLogger.debug("ActionModeLayout", "  customWidth " + (customWidth > 0 ? customWidth : (widthProvider != null ? widthProvider.getWidth() : screenWidth)) + " " + MeasureSpec.getSize(widthMeasureSpec) + " mScreenWidth " + screenWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Parent constraints are ignored: with customWidth 0 and no provider on a 1080 px screen,
        // the width is 1080 even if the parent offers 600.
        int width = (customWidth > 0 ? customWidth : (widthProvider != null ? widthProvider.getWidth() : screenWidth));
        setMeasuredDimension(width, getMeasuredHeight());

    }

    public interface WidthProvider {
        int getWidth();
    }
}
