/*
 * Wraps a support-library ToolbarWidgetWrapper through reflection, extracts its mToolbar into a
 * Toolbar wrapper and applies the ZUI toolbar style. setParentContext must run before
 * updateToolbar, because the context is handed to the Toolbar wrapper when it is first created and
 * then cached.
 */
package zui.appcompat.widget;

import android.content.Context;

import zui.util.ReflectClass;

public class ToolbarWidgetWrapper extends ReflectClass {
    private Context mContext = null;
    private static ToolbarWidgetWrapper mInstance = null;

    private Toolbar mToolbar = null;

    static {
        mInstance = new ToolbarWidgetWrapper();
    }

    public ToolbarWidgetWrapper() {
        super("android.support.v7.widget.ToolbarWidgetWrapper");
    }

    /**
     * Returns null only when the field is missing; a null field value still yields a wrapper.
     */
    private Toolbar getToolbar() {
        Toolbar toolbar = null;
        if (mInstance != null && mInstance.hasHiddenField("mToolbar")) {
            Object v = mInstance.getHiddenConstObject("mToolbar");
            toolbar = new Toolbar();
            toolbar.setRealObject(v);
            toolbar.setParentContext(mContext);
        }
        return toolbar;
    }

    public void setParentContext(Context mtx) {
        this.mContext = mtx;
    }

    @Override
    public void setRealObject(Object real_obj) {
        mInstance.mRealObject = real_obj;
    }

    public void updateToolbar() {
        if (mToolbar == null) {
            mToolbar = getToolbar();
        }
        if (mToolbar != null) {
            mToolbar.updateZuiStyle();
        }
    }
}
