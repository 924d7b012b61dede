/*
 * JSON body of a join message, holding the user id and free-form extra data; the getters return
 * empty strings in place of null.
 */
package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;
import com.google.gson.annotations.SerializedName;

public class ConferenceJoinContent extends Content {

    /**
     * In JSON this field is named enterCode, not userId.
     */
    @SerializedName(value = "enterCode")
    private String userId;// 用户id


    private String extra;// 自定义数据


    public String getUserId() {
        return userId == null?"":userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra == null?"":extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
