/*
 * Holds one ICE server URI with optional credentials and makes it Parcelable so it can be passed
 * between Android components. The one-argument constructor fills username and password with empty
 * strings.
 */
package com.lornevo.webrtc_conference;

import android.os.Parcel;
import android.os.Parcelable;

public class MyIceServer implements Parcelable {
    public final String uri;
    public final String username;
    public final String password;

    public MyIceServer(String uri) {
        this(uri, "", "");
    }

    public MyIceServer(String uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them (uri, username, password),
     * or the values end up in the wrong fields.
     */
    protected MyIceServer(Parcel in) {
        uri = in.readString();
        username = in.readString();
        password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(username);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyIceServer> CREATOR = new Creator<MyIceServer>() {
        @Override
        public MyIceServer createFromParcel(Parcel in) {
            return new MyIceServer(in);
        }

        @Override
        public MyIceServer[] newArray(int size) {
            return new MyIceServer[size];
        }
    };
}
