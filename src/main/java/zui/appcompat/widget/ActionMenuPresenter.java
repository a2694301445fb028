/*
 * Wraps a support-library ActionMenuPresenter through reflection so its item layout can be
 * switched to the ZUI one. setRealObject attaches the wrapped object to the single static
 * instance, and updateZuiStyle then overwrites its mItemLayoutRes through the inherited reflective
 * setter.
 */
package zui.appcompat.widget;

import android.content.Context;

import zui.platform.R;
import zui.util.ReflectClass;

public class ActionMenuPresenter extends ReflectClass {
    private Context mContext = null;
    private static ActionMenuPresenter mInstance = null;

    static {
        mInstance = new ActionMenuPresenter();
    }

    public ActionMenuPresenter() {
        super("android.support.v7.widget.ActionMenuPresenter");
    }

    public void setParentContext(Context mtx) {
        this.mContext = mtx;
    }

    @Override
    public void setRealObject(Object real_obj) {
        mInstance.mRealObject = real_obj;
    }

    public void updateZuiStyle() {
        if (mInstance != null) {
            mInstance.setSupperClassConstValue("mItemLayoutRes", R.layout.action_menu_item_layout_zui);
        }
    }
}
