/*
 * Holds one user's marker for shared location: an action code, a coordinate pair, the user's id,
 * name and icon reference, an in-memory bitmap and a loading flag. It is filled either through the
 * full constructor, or by creating it empty and calling fromjsonObject. fromjsonObject maps the
 * short keys act, id, name, icon, la and lo onto the fields. No method writes it back to JSON.
 */
package com.lornevo.data;

import android.graphics.Bitmap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class MarkerUser implements Serializable {
    /**
     * These are the JSON keys that fromjsonObject reads.
     */
    public static final String FIELD_ACTION = "act";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_LA = "la";
    public static final String FIELD_LO = "lo";

    private static final long serialVersionUID = 1L;
    /**
     * Codes for the action field; no method in this class branches on them.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_DELETE = 3;

    private int action;
    private double latitude;
    private double longitude;
    private String userId;
    private String userIcon;
    private String userName;
    /**
     * Transient, so Java serialization drops the bitmap and it reads back as null. isLoading, by
     * contrast, is serialized.
     */
    private transient Bitmap mBitmap;
    private boolean isLoading;


    /**
     * @param action    0：开始共享，1：加入共享，2：位置更新，3：删除
     * @param latitude  纬度
     * @param longitude 经度
     * @param userId    用户id
     * @param userIcon  用户头像
     * @param userName  用户名
     */
    public MarkerUser(int action, double latitude, double longitude, String userId, String userIcon, String userName) {
        this.action = action;
        this.latitude = latitude;
        this.longitude = longitude;
        this.userId = userId;
        this.userIcon = userIcon;
        this.userName = userName;
    }

    /**
     * Leaves numbers at zero and strings at null. A marker parsed from JSON without "act"
     * therefore ends up with ACTION_START, and one without "la" or "lo" stays at 0.0.
     */
    public MarkerUser() {
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void fromjsonObject(JsonObject json) {
        // Every key is optional, and an absent key keeps the field's previous value. That value is
        // the default only on a newly constructed instance.
        if (json != null && json.isJsonObject()) {
            JsonElement elAct = json.get(FIELD_ACTION);
            if (elAct != null) {
                action = elAct.getAsInt();
            }
            JsonElement elId = json.get(FIELD_ID);
            if (elId != null) {
                userId = elId.getAsString();
            }
            JsonElement elName = json.get(FIELD_NAME);
            if (elName != null) {
                userName = elName.getAsString();
            }
            JsonElement elIcon = json.get(FIELD_ICON);
            if (elIcon != null) {
                userIcon = elIcon.getAsString();
            }
            // Latitude comes from "la" and longitude from "lo", the same key pair that
            // LocationEntity and LocationNode use.
            JsonElement elLa = json.get(FIELD_LA);
            if (elLa != null) {
                latitude = elLa.getAsDouble();
            }
            JsonElement elLo = json.get(FIELD_LO);
            if (elLo != null) {
                longitude = elLo.getAsDouble();
            }
        }
    }
}
