/*
 * Applies the zui look to the platform ProgressBar. On Legion-style products it swaps in a Legion
 * indeterminate drawable and sets the bar's size from dimension resources chosen by the styled
 * "size" attribute. Every constructor calls the superclass first and then init.
 */
package zui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zui.platform.R;
import zui.util.CommonUtils;

public class ProgressBar extends android.widget.ProgressBar {
    private static final String NORMAL_SIZE = "normal";
    private static final String SMALL_SIZE = "small";
    private static final String LARGE_SIZE = "large";

    /**
     * Looks up the public int-argument method on cls and invokes it on this instance. Any lookup,
     * access or invocation failure is printed and swallowed, so one failed call does not stop the
     * calls after it in setHeightAndWidth.
     */
    private void callMethod(Class<?> cls, String methodName, int size) {
        try {
            Method method = cls.getMethod(methodName, new Class[] { int.class });
            method.setAccessible(true);
            method.invoke(this, new Object[] { size });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
     }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar,
                defStyleAttr, defStyleRes);
        // A missing attribute counts as normal. A value other than small, large or normal leaves
        // the dimensions untouched, though on Legion-style products the drawable is still
        // replaced.
        String size = a.getString(R.styleable.ProgressBar_size);
        if (size == null) {
            size = NORMAL_SIZE;
        }
        a.recycle();
        // On other products the styled size attribute is read but has no effect here.
        if (CommonUtils.isLegionStyleProduct()) {
            setIndeterminateDrawable(context.getDrawable(R.drawable.progressbar_loading_zui_legion));
            Resources res = getResources();
            if (SMALL_SIZE.equals(size)) {
                // Each branch passes the same resource for the minimum and the maximum of an axis,
                // which pins the width and the height to one value.
                setHeightAndWidth( res.getDimensionPixelSize(R.dimen.progress_bar_min_width_small_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_width_small_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_height_small_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_height_small_legion));
            } else if (LARGE_SIZE.equals(size)) {
                setHeightAndWidth( res.getDimensionPixelSize(R.dimen.progress_bar_min_width_large_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_width_large_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_height_large_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_height_large_legion));
            } else if (NORMAL_SIZE.equals(size)) {
                setHeightAndWidth( res.getDimensionPixelSize(R.dimen.progress_bar_min_width_mid_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_width_mid_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_height_mid_legion),
                        res.getDimensionPixelSize(R.dimen.progress_bar_min_height_mid_legion));
            }
        }
    }

    /**
     * The four setters are found by name on the platform class and called through callMethod. A
     * failure on one setter leaves the others to run.
     */
    private void setHeightAndWidth(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        try {
            Class<?> cls = Class.forName("android.widget.ProgressBar");
            callMethod(cls, "setMinWidth", minWidth);
            callMethod(cls, "setMaxWidth", maxWidth);
            callMethod(cls, "setMinHeight", minHeight);
            callMethod(cls, "setMaxHeight", maxHeight);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ProgressBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The superclass receives only the theme attribute, while init also falls back on the
        // Widget_Zui_ProgressBar style when it reads the size attribute.
        init(context, attrs, defStyleAttr, R.style.Widget_Zui_ProgressBar);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

}
