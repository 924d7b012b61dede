package com.lornevo.new_im.transport;

/**
 * Failure of the IM transport with a numeric code (for example 123 when a frame does not parse).
 */
public class CoreException extends Exception {
    private final int code;

    public CoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
