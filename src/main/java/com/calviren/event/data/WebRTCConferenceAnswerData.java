/*
 * Parcelable payload for answering a conference, holding just the conference id; it is written as
 * a single string and read back by CREATOR through the Parcel constructor.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCConferenceAnswerData implements Parcelable {
    private String conferenceId;//会议id

    public WebRTCConferenceAnswerData(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    protected WebRTCConferenceAnswerData(Parcel in) {
        conferenceId = in.readString();
    }

    public static final Creator<WebRTCConferenceAnswerData> CREATOR = new Creator<WebRTCConferenceAnswerData>() {
        @Override
        public WebRTCConferenceAnswerData createFromParcel(Parcel in) {
            return new WebRTCConferenceAnswerData(in);
        }

        @Override
        public WebRTCConferenceAnswerData[] newArray(int size) {
            return new WebRTCConferenceAnswerData[size];
        }
    };

    public String getConferenceId() {
        // Returns an empty string for a null id, so an answer built with null still yields a
        // usable, though empty, id.
        return conferenceId == null ? "" : conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    @Override
    public String toString() {
        // Prints the raw field, so a missing id appears as null in logs rather than as an empty
        // string.
        return "WebRTCConferenceAnswerData{" +
                "conferenceId='" + conferenceId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conferenceId);
    }
}
