/*
 * Abstraction for producing a T, letting reflective instantiation exceptions propagate to callers.
 */
package thumbnail.decode;

public interface Factory<T> {

    T create() throws IllegalAccessException, InstantiationException;
}
