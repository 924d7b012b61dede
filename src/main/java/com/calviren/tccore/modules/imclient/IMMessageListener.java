/*
 * Callback that is handed one IMMessage per call.
 */
package com.calviren.tccore.modules.imclient;

import com.calviren.tccore.modules.imclient.data.IMMessage;

public interface IMMessageListener {
    public void onMessage(IMMessage message);
}
