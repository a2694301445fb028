/*
 * Wraps android.content.res.Resources by reflection, calling getCompatibilityInfo and getFloat on
 * the object given to setRealObject, which is stored on the shared static instance. In this
 * package the name Resources means this class unless the framework class is imported, as
 * CommonUtils does.
 */
package zui.util;

public class Resources extends ReflectClass {
    private static Resources mInstance = new Resources();

    public Resources() {
        super("android.content.res.Resources");
    }

    public float getApplicationScale() {
        if (mInstance == null) {
            return 0.0f;
        }
        Object compatibility = mInstance.invokeInstanceMethod("getCompatibilityInfo", new Class[0],
                CompatibilityInfo.class);
        if (compatibility != null) {
            // The returned framework object is handed to this package's CompatibilityInfo wrapper
            // to read its applicationScale.
            CompatibilityInfo compatibilityInfo = new CompatibilityInfo();
            compatibilityInfo.setRealObject(compatibility);
            return compatibilityInfo.getApplicationScale();
        }
        return 0.0f;
    }

    public float getFloat(int id) {
        try {
            // A null result from the reflective call makes the unboxing throw
            // NullPointerException, which is caught and turned into 0.
            return ((Float) mInstance.invokeInstanceMethod("getFloat", new Class[]{Integer.TYPE},
                    Float.TYPE, Integer.valueOf(id))).floatValue();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    @Override
    public void setRealObject(Object real) {
        mInstance.mRealObject = real;
    }
}
