package com.lornevo.util;

/**
 * Shared values of the chat server connection: the push connection state shown in the title,
 * the service flags and the default values of a message that is still being sent.
 */
public class AcuServerConstant {
    /** Latitude and longitude of a message that carries no position. */
    public static final Double DEFAULT_LA = 0d;
    public static final Double DEFAULT_LO = 0d;
    /** Sending sequence of a message that the server has accepted. */
    public static final Long DEFAULT_SENDINGSEQ = -1L;
    /** Read-count sequence of a chat that has no read count limit. */
    public static final Long MAX_MYREADCOUNTSEQ = Long.MAX_VALUE;

    /** Push connection state: 10 disconnected, 11 connecting, 12 connected. */
    public static volatile int connet_state = 11;
    public static volatile boolean isServiceDestroy = false;
    public static volatile boolean mIsConnected = false;

    private AcuServerConstant() {
    }
}
