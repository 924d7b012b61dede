/*
 * Parcelable payload listing the member ids of a running conference, together with a separately
 * stored member count. The ids go first and the count second, both when writing and when reading.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WebRTCAddMemData implements Parcelable {
    //进行中会议的人员id
    private List<String> ids;
    //会议人员数量
    private int size;

    /**
     * Stores the list reference and the count as given; size is not derived from ids, so a two-id
     * list with size 5 keeps 5.
     */
    public WebRTCAddMemData(List<String> ids, int size) {
        this.ids = ids;
        this.size = size;
    }

    protected WebRTCAddMemData(Parcel in) {
        ids = in.createStringArrayList();
        size = in.readInt();
    }

    @Override
    public String toString() {
        return "WebRTCAddMemData{" +
                "ids=" + ids +
                ", size=" + size +
                '}';
    }

    public static final Creator<WebRTCAddMemData> CREATOR = new Creator<WebRTCAddMemData>() {
        @Override
        public WebRTCAddMemData createFromParcel(Parcel in) {
            return new WebRTCAddMemData(in);
        }

        @Override
        public WebRTCAddMemData[] newArray(int size) {
            return new WebRTCAddMemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(ids);
        dest.writeInt(size);
    }

    public List<String> getIds() {
        // Returns a fresh empty list when ids is null, so items added to that result are not kept.
        return ids == null ? new ArrayList<>() : ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
