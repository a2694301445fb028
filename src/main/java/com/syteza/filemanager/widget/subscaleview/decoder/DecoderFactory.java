package com.syteza.filemanager.widget.subscaleview.decoder;

/**
 * Generic factory for decoder instances. Each make() call should return a fresh decoder of the
 * class the factory was built for.
 */
public interface DecoderFactory<T> {

    /**
     * Create a new instance of the decoder.
     * @return A new instance of your decoder class, which must match the class used during creation of the factory.
     * @throws IllegalAccessException If the method does not have access to the decoder.
     * @throws InstantiationException If the decoder cannot be instantiated, usually because it has no empty constructor.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
