/*
 * Checked exception carrying only a message, with static factories that each return a new instance
 * for a missing breakpoint file, an expired breakpoint file or an unknown error.
 */
package com.syteza.net.exception;

public class CommonException extends Exception {

    private static final long serialVersionUID = -8641198158155821498L;

    public CommonException(String message) {
        super(message);
    }

    public static CommonException BREAKPOINT_NOT_EXIST() {
        return new CommonException("breakpoint file does not exist!");
    }

    public static CommonException BREAKPOINT_EXPIRED() {
        return new CommonException("breakpoint file has expired!");
    }

    public static CommonException UNKNOWN(){
        return new CommonException("unknown exception!");
    }
}
