/*
 * Holds a user group's name, icon and description on top of the DataObject base, and fills them
 * from a Gson JsonObject. The group id is the inherited id field, exposed again through
 * getUserGroupId and setUserGroupId.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SimpleUserGroup extends SimpleObject {
    private static final long serialVersionUID = -2134409824331546271L;
    private String name;
    private String icon;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the inherited id. Both setUserGroupId and the targetId key in fromJsonObject write
     * that same field.
     */
    public String getUserGroupId() {
        return id;
    }

    public void setUserGroupId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public JsonObject toJsonObject() {
        return null;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        super.fromJsonObject(jsonObject);
        if (jsonObject != null && jsonObject instanceof JsonObject) {
            JsonElement userGroupNameElement = jsonObject.get("name");
            if (userGroupNameElement != null) {
                name = userGroupNameElement.getAsString();
            }
            // When targetId is present it overwrites any id the superclass read. description comes
            // from the "value" key, not from "description".
            userGroupNameElement = jsonObject.get("targetId");
            if (userGroupNameElement != null) {
                id = userGroupNameElement.getAsString();
            }
            userGroupNameElement = jsonObject.get("value");
            if (userGroupNameElement != null) {
                description = userGroupNameElement.getAsString();
            }

            userGroupNameElement = jsonObject.get("icon");
            if (userGroupNameElement != null) {
                icon = userGroupNameElement.getAsString();
            }

        }
    }

    @Override
    public String toString() {
        return "SimpleUserGroup{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
