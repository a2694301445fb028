/*
 * Wraps a framework android.content.res.CompatibilityInfo by reflection and reads its
 * applicationScale, giving 0 when the field is absent. setRealObject writes to the shared static
 * instance, so every CompatibilityInfo reads the last object set.
 */
package zui.util;

public class CompatibilityInfo extends ReflectClass {
    private static CompatibilityInfo mInstance = new CompatibilityInfo();

    public CompatibilityInfo() {
        super("android.content.res.CompatibilityInfo");
    }

    public float getApplicationScale() {
        if (mInstance == null || !mInstance.hasField("applicationScale")) {
            return 0.0f;
        }
        return mInstance.getConstFloat("applicationScale");
    }

    @Override
    public void setRealObject(Object real) {
        mInstance.mRealObject = real;
    }
}
