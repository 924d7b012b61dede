/*
 * Parcelable payload for rejecting a conference call, pairing the conference id with the caller
 * id. CREATOR rebuilds it through the Parcel constructor, which must read the two strings in the
 * order writeToParcel writes them.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCConferenceRejectData implements Parcelable {
    private String conferenceId;//会议id
    private String callerId;//呼叫者id

    public WebRTCConferenceRejectData(String conferenceId, String callerId) {
        this.conferenceId = conferenceId;
        this.callerId = callerId;
    }

    /**
     * Order matters: conferenceId, then callerId; swapping either side would silently exchange the
     * two ids, since both are strings.
     */
    protected WebRTCConferenceRejectData(Parcel in) {
        conferenceId = in.readString();
        callerId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(conferenceId);
        dest.writeString(callerId);
    }

    public static final Creator<WebRTCConferenceRejectData> CREATOR = new Creator<WebRTCConferenceRejectData>() {
        @Override
        public WebRTCConferenceRejectData createFromParcel(Parcel in) {
            return new WebRTCConferenceRejectData(in);
        }

        @Override
        public WebRTCConferenceRejectData[] newArray(int size) {
            return new WebRTCConferenceRejectData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints the raw values, showing null where the getters would return empty strings.
        return "WebRTCConferenceRejectData{" +
                "conferenceId='" + conferenceId + '\'' +
                ", callerId='" + callerId + '\'' +
                '}';
    }

    /**
     * Both getters return an empty string in place of null; the setters accept null and store it
     * unchanged.
     */
    public String getConferenceId() {
        return conferenceId == null ? "" : conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getCallerId() {
        return callerId == null ? "" : callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }
}
