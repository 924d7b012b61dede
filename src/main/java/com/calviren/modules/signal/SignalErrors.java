/*
 * Integer codes for signalling outcomes, numbered consecutively from 1000 to 1004.
 */
package com.calviren.modules.signal;

public interface SignalErrors {
    int JOIN_FAILED = 1000;
    int KICKED = 1001;
    int BYE = 1002;
    int DISCONNECTED = 1003;
    int CONNECTED = 1004;
}
