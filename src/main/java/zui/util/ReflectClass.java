package zui.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the reflection wrappers: binds a class by name and reads, writes and invokes members of
 * the object handed to setRealObject (or of the class itself for static calls). A class or member
 * that is not there makes the call do nothing and return null, false or 0.
 */
public abstract class ReflectClass {
    protected Object mRealObject;
    protected Class<?> mRealClass;

    public ReflectClass(String className) {
        try {
            mRealClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            mRealClass = null;
        }
    }

    public abstract void setRealObject(Object realObject);

    private Field findField(Class<?> cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | SecurityException e) {
            return null;
        }
    }

    private Class<?> ownerClass() {
        if (mRealObject != null) {
            return mRealObject.getClass();
        }
        return mRealClass;
    }

    /**
     * True when the bound class declares a public field of that name.
     */
    public boolean hasField(String name) {
        Class<?> cls = ownerClass();
        if (cls == null) {
            return false;
        }
        try {
            cls.getField(name);
            return true;
        } catch (NoSuchFieldException | SecurityException e) {
            return false;
        }
    }

    /**
     * True when the bound class itself declares a field of that name, whatever its access.
     */
    public boolean hasHiddenField(String name) {
        return findField(ownerClass(), name) != null;
    }

    public float getConstFloat(String name) {
        Field field = findField(ownerClass(), name);
        if (field == null) {
            return 0.0f;
        }
        try {
            return field.getFloat(mRealObject);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public Object getHiddenConstObject(String name) {
        Field field = findField(ownerClass(), name);
        if (field == null) {
            return null;
        }
        try {
            return field.get(mRealObject);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setFieldValue(Field field, Object value) {
        if (field == null) {
            return;
        }
        try {
            Class<?> type = field.getType();
            if (value instanceof Number) {
                Number number = (Number) value;
                if (type == Integer.TYPE) {
                    field.setInt(mRealObject, number.intValue());
                    return;
                } else if (type == Float.TYPE) {
                    field.setFloat(mRealObject, number.floatValue());
                    return;
                } else if (type == Long.TYPE) {
                    field.setLong(mRealObject, number.longValue());
                    return;
                }
            }
            field.set(mRealObject, value);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setHiddenConstValue(String name, Object value) {
        setFieldValue(findField(ownerClass(), name), value);
    }

    /**
     * Writes a field declared by one of the superclasses of the bound object's class.
     */
    public void setSupperClassConstValue(String name, Object value) {
        Class<?> cls = ownerClass();
        Field field = null;
        while (cls != null && field == null) {
            cls = cls.getSuperclass();
            field = findField(cls, name);
        }
        setFieldValue(field, value);
    }

    private Method findMethod(String name, Class<?>[] paramTypes) {
        Class<?> cls = ownerClass();
        while (cls != null) {
            try {
                Method method = cls.getDeclaredMethod(name, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | SecurityException e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public <T> T invokeInstanceMethod(String name, Class<?>[] paramTypes, Class<T> returnType, Object... args) {
        if (mRealObject == null) {
            return null;
        }
        return invoke(findMethod(name, paramTypes), mRealObject, args);
    }

    public <T> T invokeStaticMethod(String name, Class<?>[] paramTypes, Class<T> returnType, Object... args) {
        return invoke(findMethod(name, paramTypes), null, args);
    }

    @SuppressWarnings("unchecked")
    private <T> T invoke(Method method, Object receiver, Object[] args) {
        if (method == null) {
            return null;
        }
        try {
            return (T) method.invoke(receiver, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
