/*
 * Callbacks for a connection's outcome: success, failure with its cause, and close.
 */
package com.lornevo.new_im;

public interface ConnectListener {

    void connectSuccess();

    void connectFailed(Throwable error);

    void doClose();
}
