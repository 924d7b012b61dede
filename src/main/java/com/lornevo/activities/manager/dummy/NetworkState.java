/*
 * Pairs a NetStatus with an optional message. LOADED and LOADING are shared instances, and error
 * builds a FAILED one.
 */
package com.lornevo.activities.manager.dummy;

public class NetworkState {
    /**
     * These are shared by every user, so calling the setters on them changes the state everywhere
     * they are used.
     */
    public static NetworkState LOADED = new NetworkState(NetStatus.SUCCESS);
    public static NetworkState LOADING = new NetworkState(NetStatus.RUNNING);
    private String msg;
    private NetStatus mNetStatus;

    public String getMsg() {
        // Never returns null, since a missing message comes back as an empty string.
        if (msg != null) {
            return msg;
        } else {
            return "";
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public NetStatus getNetStatus() {
        return mNetStatus;
    }

    public void setNetStatus(NetStatus netStatus) {
        mNetStatus = netStatus;
    }

    private NetworkState(NetStatus networkState) {
        mNetStatus = networkState;
    }
    private NetworkState(String msg,NetStatus networkState) {
        this.msg  = msg;
        mNetStatus = networkState;
    }

    public static NetworkState error(String msg) {
        return new NetworkState(msg, NetStatus.FAILED);
    }

}
