/*
 * Immutable request body naming the caller, the cancel type and the conference to cancel; the
 * values are set once in the constructor and exposed only through toString.
 */
package com.calviren.http;

public class CancelRequest {

    private String callerId;
    private int cancelType;
    private String conferenceId;

    public CancelRequest(String  callerId, int cancelType, String conferenceId) {
        this.callerId = callerId;
        this.cancelType = cancelType;
        this.conferenceId = conferenceId;
    }


    @Override
    public String toString() {
        return "CancelRequest{" +
                "callerId='" + callerId + '\'' +
                ", cancelType=" + cancelType +
                ", conferenceId='" + conferenceId + '\'' +
                '}';
    }
}
