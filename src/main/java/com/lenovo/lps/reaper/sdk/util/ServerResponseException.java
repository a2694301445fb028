package com.lenovo.lps.reaper.sdk.util;

import java.io.IOException;

/**
 * The server answered, but not with success.
 */
public class ServerResponseException extends IOException {

    public ServerResponseException(String message) {
        super(message);
    }

    public ServerResponseException(Throwable cause) {
        super(cause);
    }
}
