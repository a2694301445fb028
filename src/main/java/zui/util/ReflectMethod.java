/*
 * Wraps a java.lang.reflect.Method with a stored argument array. setInvokeParams sets the
 * arguments and returns this for chaining; invoke calls the method on a receiver.
 */
package zui.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectMethod {
    private Object[] mMethodInvokeParams;
    private ReflectClass mMethodOwner;
    private Method mRealMethod;

    public ReflectMethod(ReflectClass msg, Method realMethod) {
        this.mMethodOwner = msg;
        this.mRealMethod = realMethod;
    }

    /**
     * Returns null when no Method is held, on an access or target exception, or on a
     * NullPointerException such as a null receiver for an instance method. cls is never checked,
     * so a wrong T fails only at the caller's cast.
     */
    public <T> T invoke(Object obj, Class<T> cls) {
        try {
            if (this.mRealMethod != null) {
                if (this.mMethodInvokeParams == null) {
                    return (T) this.mRealMethod.invoke(obj, new Object[0]);
                }
                return (T) this.mRealMethod.invoke(obj, this.mMethodInvokeParams);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NullPointerException e3) {
            e3.printStackTrace();
        }
        return null;
    }

    public ReflectMethod setInvokeParams(Object... params) {
        this.mMethodInvokeParams = params;
        return this;
    }
}
