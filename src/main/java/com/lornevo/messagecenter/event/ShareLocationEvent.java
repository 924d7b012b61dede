/*
 * Reads a location-sharing update from a JSON event object. After the base event fields are
 * parsed, it takes the topic entity id, the total number of sharers and an array of users, and
 * parses each user into a MarkerUser. Callers read the results through the getters, and only the
 * count and the id have setters.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.MarkerUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ShareLocationEvent extends Event {

    public static final String FIELD_SHARELOCATIONEVENT_USERS = "users";
    public static final String FIELD_SHARELOCATIONEVENT_USERCOUNT = "userCount";
    public static final String FIELD_SHARELOCATIONEVENT_TEID = "teid";
    private static final long serialVersionUID = 7077369305114951219L;
    private List<MarkerUser> list;
    private int shareLocationNum;// 记录out位置共享总人数
    private String teId;// 记录更新的topicentityid

    /**
     * Every key is optional, and a missing key leaves its field as it was (null, zero or an
     * earlier list). The list is replaced only when "users" is a JSON array. Each element must be
     * an object, or getAsJsonObject throws. Order is kept, so an array of three users yields a
     * list of three in the same order.
     */
    @Override
    public void fromJsonObject(JsonObject event) {
        if (event != null && event instanceof JsonObject) {
            super.fromJsonObject(event);

            JsonObject object = event;
            JsonElement e = object.get(FIELD_SHARELOCATIONEVENT_TEID);
            if (e != null) {
                teId = e.getAsString();
            }
            e = object.get(FIELD_SHARELOCATIONEVENT_USERCOUNT);
            if (e != null) {
                shareLocationNum = e.getAsInt();
            }
            e = object.get(FIELD_SHARELOCATIONEVENT_USERS);
            if (e != null && e.isJsonArray()) {
                list = new ArrayList<MarkerUser>();
                JsonArray array = e.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    MarkerUser markerUser = new MarkerUser();
                    markerUser.fromjsonObject(array.get(i).getAsJsonObject());
                    list.add(markerUser);
                }
            }

        }
    }

    public int getShareLocationNum() {
        return shareLocationNum;
    }

    public void setShareLocationNum(int shareLocationNum) {
        this.shareLocationNum = shareLocationNum;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    /**
     * Returns null until a users array has been parsed.
     */
    public List<MarkerUser> getList() {
        return list;
    }

}
