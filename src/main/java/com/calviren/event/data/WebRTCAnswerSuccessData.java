/*
 * Immutable Parcelable result of a successful answer, carrying an enter code and a url; there are
 * no setters, so the values come only from the constructor or from a parcel.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCAnswerSuccessData implements Parcelable {
    private String enterCode;
    private String url;

    public WebRTCAnswerSuccessData(String enterCode, String url) {
        this.enterCode = enterCode;
        this.url = url;
    }

    /**
     * Must mirror writeToParcel: enterCode is read first, then url.
     */
    protected WebRTCAnswerSuccessData(Parcel in) {
        enterCode = in.readString();
        url = in.readString();
    }

    /**
     * Both getters map a null field to an empty string, while toString prints the raw value, so a
     * null shows as null there.
     */
    public String getEnterCode() {
        return enterCode == null ? "" : enterCode;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    @Override
    public String toString() {
        return "WebRTCAnswerSuccessData{" +
                "enterCode='" + enterCode + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public static final Creator<WebRTCAnswerSuccessData> CREATOR = new Creator<WebRTCAnswerSuccessData>() {
        @Override
        public WebRTCAnswerSuccessData createFromParcel(Parcel in) {
            return new WebRTCAnswerSuccessData(in);
        }

        @Override
        public WebRTCAnswerSuccessData[] newArray(int size) {
            return new WebRTCAnswerSuccessData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(enterCode);
        dest.writeString(url);
    }
}
