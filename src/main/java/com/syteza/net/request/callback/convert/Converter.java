package com.syteza.net.request.callback.convert;

import okhttp3.Response;

/**
 * Turns a raw response into the value a request hands back.
 */
public interface Converter<T> {

    /**
     * Runs on the calling or network thread, never on the main thread.
     */
    T convertResponse(Response response) throws Throwable;
}
