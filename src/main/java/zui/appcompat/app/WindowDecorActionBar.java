/*
 * Wraps the AppCompat decor action bar by reflection and restyles its toolbar: setRealObject
 * stores the target on the shared static instance, and updateToolbar reads that target's decor
 * toolbar field, wraps it with this instance's context and caches the wrapper. Because the target
 * lives on the static instance, every instance reads the same one.
 */
package zui.appcompat.app;

import android.content.Context;

import zui.appcompat.widget.ToolbarWidgetWrapper;
import zui.util.ReflectClass;

/**
 * 通过反射从WindowDecorActionBar中取出toolbar并更新它的样式。
 */
public class WindowDecorActionBar extends ReflectClass {
    private Context mContext;
    private ToolbarWidgetWrapper mToolbarWrapper;

    private static WindowDecorActionBar mInstance = new WindowDecorActionBar();

    public WindowDecorActionBar() {
        super("androidx.appcompat.app.WindowDecorActionBar");
    }

    private ToolbarWidgetWrapper getDecorToolbar(){
        if (mInstance != null &&
            mInstance.hasHiddenField("mDecorToolbar")){
            Object toolbar = mInstance.getHiddenConstObject("mDecorToolbar");
            ToolbarWidgetWrapper wrapper = new ToolbarWidgetWrapper();
            wrapper.setRealObject(toolbar);
            wrapper.setParentContext(mContext);

            return wrapper;
        }
        return null;
    }

    public void setParentContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void setRealObject(Object obj) {
        mInstance.mRealObject = obj;
    }

    public void updateToolbar(){
        // The wrapper is built once and reused; a later setRealObject call does not rebuild it.
        if (mToolbarWrapper == null){
            mToolbarWrapper = getDecorToolbar();
        }
        if (mToolbarWrapper != null){
            mToolbarWrapper.updateToolbar();
        }
    }
}
