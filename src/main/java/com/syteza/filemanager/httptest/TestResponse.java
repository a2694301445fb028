/*
 * Serializable generic envelope pairing an error flag with a typed results payload.
 */
package com.syteza.filemanager.httptest;

import java.io.Serializable;

public class TestResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;

    public boolean error;
    public T results;
}
