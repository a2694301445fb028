package com.syteza.net.exception;

/**
 * A failed exchange with the server.
 */
public class HttpException extends RuntimeException {

    private static final long serialVersionUID = 8773734741709178425L;

    public HttpException(String message) {
        super(message);
    }

    /**
     * Each call returns a new instance, so callers can throw it without sharing stack traces.
     */
    public static HttpException NET_ERROR() {
        return new HttpException("network error! http response code is 404 or 5xx!");
    }
}
