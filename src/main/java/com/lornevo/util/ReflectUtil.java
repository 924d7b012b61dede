package com.lornevo.util;

/**
 * The push token that is sent to the chat server.
 */
public class ReflectUtil {

    private ReflectUtil() {
    }

    /** The latest push token, as ConfUtil keeps it (falls back to the device token). */
    public static String getLatestUpdatedAcuToken() {
        return ConfUtil.getLatestUpdatedAcuToken();
    }
}
