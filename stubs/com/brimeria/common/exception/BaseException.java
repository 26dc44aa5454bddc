package com.brimeria.common.exception;

/**
 * Stand-in for the maker's common library, which can't be had here: an unchecked exception that
 * carries an HTTP-like status code.
 */
public class BaseException extends RuntimeException {

    private final int code;

    public BaseException(int code, String format, Object... args) {
        super(String.format(format, args));
        this.code = code;
    }

    public BaseException(Throwable cause, String message) {
        super(message, cause);
        this.code = 500;
    }

    public int getCode() {
        return code;
    }
}
