/*
 * Represents a user with a name, icon, description, gender, update time and account, built on the
 * DataObject base. It maps these to and from Gson JsonObjects, using key names equal to the field
 * names. fromJsonObject hands the object to the superclass first and then reads each key that is
 * present. toJsonObject writes only non-null fields. getDefaultSimpleUser builds a placeholder
 * user, and toContactUserGroup copies the fields into a ContactUserGroup.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class SimpleUser extends SimpleObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Codes stored in gender, which is read from the "gender" key with getAsInt.
     */
    public static final Integer GENDER_MALE = 1;
    public static final Integer GENDER_FEMALE = 2;
    public static final Integer GENDER_OTHER = 0;

    @SerializedName("name")
    private String name;
    /**
     * Neither JSON method reads or writes this field. Only setType changes it, and toString leaves
     * it out.
     */
    private int type;
    @SerializedName("icon")
    private String icon;
    private String description;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("updateTime")
    private Long updateTime;
    @SerializedName("account")
    private String account;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        super.fromJsonObject(jsonObject);
        if (jsonObject != null) {
            // Each key is optional, and an absent key keeps the current value.
            JsonElement userNameElement = jsonObject.get("name");
            if (userNameElement != null) {
                name = userNameElement.getAsString();
            }
            userNameElement = jsonObject.get("description");
            if (userNameElement != null) {
                description = userNameElement.getAsString();
            }
            userNameElement = jsonObject.get("icon");
            if (userNameElement != null) {
                icon = userNameElement.getAsString();
            }
            userNameElement = jsonObject.get("gender");
            if (userNameElement != null) {
                gender = userNameElement.getAsInt();
            }
            userNameElement = jsonObject.get("updateTime");
            if (userNameElement != null) {
                updateTime = userNameElement.getAsLong();
            }
            userNameElement = jsonObject.get("account");
            if (userNameElement != null) {
                account = userNameElement.getAsString();
            }
        }
    }

    @Override
    public JsonObject toJsonObject() {
        // The returned object holds only the keys added below. Nothing from the super call is
        // merged in, so id is not part of the output.
        super.toJsonObject();
        JsonObject userObject = new JsonObject();
        if (name != null) {
            userObject.addProperty("name", name);
        }
        if (icon != null) {
            userObject.addProperty("icon", icon);
        }
        if (description != null) {
            userObject.addProperty("description", description);
        }
        if (gender != null) {
            userObject.addProperty("gender", gender);
        }
        if (updateTime != null) {
            userObject.addProperty("updateTime", updateTime);
        }
        if (account != null) {
            userObject.addProperty("account", account);
        }
        return userObject;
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

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Each call builds a new placeholder with a random UUID as its id, so two placeholders get
     * distinct ids. gender and icon stay null, and updateTime is the current time in epoch
     * milliseconds.
     */
    public static SimpleUser getDefaultSimpleUser() {
        SimpleUser simpleUser = new SimpleUser();
        simpleUser.setId(UUID.randomUUID().toString());
        simpleUser.setAccount("Unknown");
        simpleUser.setDescription("Unknown");
        simpleUser.setName("Unknown");
        simpleUser.setUpdateTime(System.currentTimeMillis());
        return simpleUser;
    }

    /**
     * The group's type is fixed at 10 instead of being copied from this user. gender is not
     * carried over, and description is passed on as desp.
     */
    public ContactUserGroup toContactUserGroup() {
        ContactUserGroup userGroup = new ContactUserGroup();
        userGroup.setType(10);
        userGroup.setId(id);
        userGroup.setAccount(account);
        userGroup.setDesp(description);
        userGroup.setIcon(icon);
        userGroup.setName(name);
        userGroup.setUpdateTime(updateTime);
        return userGroup;
    }

    @Override
    public String toString() {
        return "SimpleUser{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", description='" + description + '\'' +
                ", updateTime=" + updateTime +
                ", gender=" + gender +
                ", account='" + account + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
