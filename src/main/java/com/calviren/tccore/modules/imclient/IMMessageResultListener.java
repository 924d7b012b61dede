/*
 * Callback that is handed one IMResult per call.
 */
package com.calviren.tccore.modules.imclient;

import com.calviren.tccore.modules.imclient.data.IMResult;

public interface IMMessageResultListener {
    public void onResult(IMResult resultMessage);
}
