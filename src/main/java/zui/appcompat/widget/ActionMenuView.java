/*
 * Wraps a support-library ActionMenuView through reflection and pulls out its mPresenter as an
 * ActionMenuPresenter wrapper. A caller sets the context and the wrapped object, then calls
 * updateZuiStyle, which builds and caches the presenter wrapper on first use.
 */
package zui.appcompat.widget;

import android.content.Context;

import zui.util.ReflectClass;

public class ActionMenuView extends ReflectClass {
    private Context mContext = null;
    private static ActionMenuView mInstance = null;

    private ActionMenuPresenter mPresenter = null;

    static {
        mInstance = new ActionMenuView();
    }

    public ActionMenuView() {
        super("android.support.v7.widget.ActionMenuView");
    }

    /**
     * Returns null when the field is absent; otherwise a wrapper is built around the field's value
     * even if that value is null.
     */
    private ActionMenuPresenter getMenuPresenter() {
        ActionMenuPresenter presenter = null;
        if (mInstance != null && mInstance.hasHiddenField("mPresenter")) {
            Object v = mInstance.getHiddenConstObject("mPresenter");
            presenter = new ActionMenuPresenter();
            presenter.setRealObject(v);
            presenter.setParentContext(mContext);
        }
        return presenter;
    }

    public void setParentContext(Context mtx) {
        this.mContext = mtx;
    }

    @Override
    public void setRealObject(Object real_obj) {
        mInstance.mRealObject = real_obj;
    }

    public void updateZuiStyle() {
        if (mPresenter == null) {
            mPresenter = getMenuPresenter();
        }
    }
}
