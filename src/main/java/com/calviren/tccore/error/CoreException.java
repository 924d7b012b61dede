package com.calviren.tccore.error;

/**
 * An error with a numeric code, such as the SignalErrors codes.
 */
public class CoreException extends Exception {

    private final int code;

    public CoreException(int code) {
        this(code, "error " + code);
    }

    public CoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
