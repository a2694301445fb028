/*
 * Implements Factory by calling the stored class's no-argument constructor through
 * Class.newInstance, so that class must be instantiable and accessible.
 */
package thumbnail.decode;

import androidx.annotation.NonNull;

public class InstanceFactory<T> implements Factory<T> {
    private Class<? extends T> type;

    public InstanceFactory(@NonNull Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
