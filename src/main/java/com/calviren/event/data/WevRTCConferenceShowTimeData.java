/*
 * Parcelable payload carrying a single long time value for the show-time event, written and read
 * as one long.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WevRTCConferenceShowTimeData implements Parcelable {
    private long time;

    /**
     * The value is stored as given; no unit or range is enforced here.
     */
    public WevRTCConferenceShowTimeData(long time) {
        this.time = time;
    }

    protected WevRTCConferenceShowTimeData(Parcel in) {
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(time);
    }

    public static final Creator<WevRTCConferenceShowTimeData> CREATOR = new Creator<WevRTCConferenceShowTimeData>() {
        @Override
        public WevRTCConferenceShowTimeData createFromParcel(Parcel in) {
            return new WevRTCConferenceShowTimeData(in);
        }

        @Override
        public WevRTCConferenceShowTimeData[] newArray(int size) {
            return new WevRTCConferenceShowTimeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The log label reads WevRTCConferenceShowTimeEvent rather than the class name, so search
        // logs by that label.
        return "WevRTCConferenceShowTimeEvent{" +
                "time=" + time +
                '}';
    }
}
