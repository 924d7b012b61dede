/*
 * Holds one reported position for a user: latitude, longitude, a distance, two ids, a marker
 * payload and a report type. fromJsonObject reads the server keys and stamps time from the local
 * clock. toJsonObject writes a smaller object under different keys, id and uid rather than teid
 * and eventUid. It leaves out distance, report type, time and the deleted flag.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class LocationEntity implements Serializable {

    /**
     * Values held in reportType; fromJsonObject fills that field from the "locationType" key.
     */
    public static final int LOCATIONTYPE_IN_DISTANCE_OF_LOCATION = 1;
    public static final int LOCATIONTYPE_LOCATION_NOW = 2;

    /**
     * Source-type labels; no method in this class reads or writes them.
     */
    public static final String TYPE_GPS = "gps";
    public static final String TYPE_NETWORK = "network";
    public static final String TYPE_WEBLOCATION = "web";
    /**
     * 每次修改本类一定要修改这个字段，否则旧的缓存可以反序列化成功，只是部分数据会为空
     */
    private static final long serialVersionUID = -5704383175629431432L;
    private Double distanceMeters;
    private Double la;
    private Double lo;
    private String teId;
    private String userId;
    private String obj;//这个对象如果当前用户需要显示定位，则此字段忽略 否则为用户头像信息userIcon；eventMessage(8)；eventUid(THE ID OF T_EU_CP)有此关系以下字段忽略
    private Long time;
    private int reportType;//1 距离内 2任何位置（定位请求，手机判断定位变化，上报服务器）
    /**
     * Neither JSON method touches this flag; only its accessors set and read it.
     */
    private Boolean deleted;

    public void fromJsonObject(JsonObject json) {
        if (null == json) {
            return;
        }
        // A key that is absent leaves the matching field unchanged.
        JsonElement eleDistance = json.get("distanceMeters");
        if (eleDistance != null) {
            distanceMeters = eleDistance.getAsDouble();
        }
        JsonElement eleLatitude = json.get("la");
        if (eleLatitude != null) {
            la = eleLatitude.getAsDouble();
        }
        JsonElement eleLongitude = json.get("lo");
        if (eleLongitude != null) {
            lo = eleLongitude.getAsDouble();
        }
        JsonElement eleTeId = json.get("teid");
        if (eleTeId != null) {
            teId = eleTeId.getAsString();
        }
        JsonElement eleUserId = json.get("eventUid");

        if (eleUserId != null) {
            userId = eleUserId.getAsString();
        }

        JsonElement eleReportType = json.get("locationType");

        if (eleReportType != null) {
            reportType = eleReportType.getAsInt();
        }

        JsonElement eleMarker = json.get("obj");
        if (eleMarker != null) {
            obj = eleMarker.getAsString();
        }
        // time records when this object was parsed, not any time sent in the JSON, and each call
        // overwrites it.
        time = System.currentTimeMillis();
    }

    public JsonObject toJsonObject() {
        JsonObject ret = new JsonObject();
        if (la != null) {
            ret.addProperty("la", la);
        }
        if (lo != null) {
            ret.addProperty("lo", lo);
        }
        // The id read from "teid" is written as "id", and the user id read from "eventUid" is
        // written as "uid".
        if (teId != null) {
            ret.addProperty("id", teId);
        }
        if (userId != null) {
            ret.addProperty("uid", userId);
        }
        if (obj != null) {
            ret.addProperty("obj", obj);
        }
        return ret;
    }

    public double getDistanceMeters() {
        // An unset distance reads as 0 instead of failing on unboxing.
        return distanceMeters == null ? 0 : distanceMeters;
    }

    public void setDistanceMeters(double distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public double getLa() {
        // Unboxes la, so calling this before la is set throws NullPointerException. getLo behaves
        // the same way for lo.
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
