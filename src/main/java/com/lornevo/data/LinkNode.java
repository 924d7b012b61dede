/*
 * Models a shared web link as a Node with four text fields: icon, title, target address and
 * description. toJsonObject and fromJsonObject add and read these under the same keys the Gson
 * annotations name, on top of Node's own fields. toNodePageJson builds a new entry that holds only
 * the type and the link fields that are not null.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 链接node数据模型
 */
public class LinkNode extends Node {
    /**
     * These constants are the JSON keys on every path into and out of this class. Renaming one
     * changes the Gson mapping, the toJsonObject form and the page entry together.
     */
    public static final String FIELD_LINK_ICON = "icon";
    public static final String FIELD_LINK_TITLE = "title";
    public static final String FIELD_LINK_DETAIL = "link";
    public static final String FIELD_LINK_DESC = "desp";

    /**
     * 每次修改本类一定要修改这个字段，否则旧的缓存可以反序列化成功，只是部分数据会为空
     */
    private static final long serialVersionUID = -4675713548454142629L;
    // 连接的图标
    @SerializedName(FIELD_LINK_ICON)
    private String linkIcon;
    // 连接的标题
    @SerializedName(FIELD_LINK_TITLE)
    private String linkTitle;
    // 连接的内容（地址）
    @SerializedName(FIELD_LINK_DETAIL)
    private String linkDetail;
    // 连接的内容描述
    @SerializedName(FIELD_LINK_DESC)
    private String linkDesc;

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkDetail() {
        return linkDetail;
    }

    public void setLinkDetail(String linkDetail) {
        this.linkDetail = linkDetail;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public void setLinkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject ret = super.toJsonObject();
        // Null fields are still written, as JSON nulls; toNodePageJson leaves them out instead.
        ret.addProperty(FIELD_LINK_ICON, linkIcon);
        ret.addProperty(FIELD_LINK_TITLE, linkTitle);
        ret.addProperty(FIELD_LINK_DETAIL, linkDetail);
        ret.addProperty(FIELD_LINK_DESC, linkDesc);
        return ret;
    }

    @Override
    public void fromJsonObject(JsonObject json) {
        // A key that is absent or JSON null keeps the field's current value rather than clearing
        // it.
        if (json != null && json instanceof JsonObject) {
            super.fromJsonObject(json);
            JsonElement jsonLinkIcon = json.get(FIELD_LINK_ICON);
            if (jsonLinkIcon != null && !jsonLinkIcon.isJsonNull()) {
                linkIcon = jsonLinkIcon.getAsString();
            }

            JsonElement jsonLinkTitle = json.get(FIELD_LINK_TITLE);
            if (jsonLinkTitle != null && !jsonLinkTitle.isJsonNull()) {
                linkTitle = jsonLinkTitle.getAsString();
            }

            JsonElement jsonLinkDetail = json.get(FIELD_LINK_DETAIL);
            if (jsonLinkDetail != null && !jsonLinkDetail.isJsonNull()) {
                linkDetail = jsonLinkDetail.getAsString();
            }

            JsonElement jsonLinkDesc = json.get(FIELD_LINK_DESC);
            if (jsonLinkDesc != null && !jsonLinkDesc.isJsonNull()) {
                linkDesc = jsonLinkDesc.getAsString();
            }
        }
    }

    public JsonObject toNodePageJson() {
        // Starts from an empty object instead of super.toJsonObject, so type is the only Node
        // field that reaches the page entry.
        JsonObject entry = new JsonObject();
        if (type != null) {
            entry.addProperty("type", type);
        }

        // Example: when only linkTitle and linkDetail are set, the entry holds type (if set),
        // title and link, with no icon or desp keys.
        if (linkIcon != null) {
            entry.addProperty(FIELD_LINK_ICON, linkIcon);
        }

        if (linkTitle != null) {
            entry.addProperty(FIELD_LINK_TITLE, linkTitle);
        }

        if (linkDetail != null) {
            entry.addProperty(FIELD_LINK_DETAIL, linkDetail);
        }

        if (linkDesc != null) {
            entry.addProperty(FIELD_LINK_DESC, linkDesc);
        }

        return entry;
    }

}
