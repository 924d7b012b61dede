/*
 * Status listener whose codes rise in steps of five from inited to closed. Subclasses must
 * implement onStatusChanged, and disconnected does nothing unless overridden.
 */
package com.calviren.tccore.modules.imclient;

public abstract class IMStatusListener {
    public static final int STATUS_INITED = 1;
    public static final int STATUS_CONNECTING = 5;
    public static final int STATUS_CONNECTED = 10;
    public static final int STATUS_DISCONNECTED = 15;
    public static final int STATUS_CLOSED = 20;
    public abstract void onStatusChanged(int status);
    public void disconnected(int status, String errorMessage) {

    }
}
