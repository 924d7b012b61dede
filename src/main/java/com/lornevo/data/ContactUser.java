/*
 * Models a contact user and converts it into three other shapes: a manual JsonObject, a
 * SimpleUser, and a ContactUserGroup. fromJsonObject and toJsonObject use the FIELD_ keys, and
 * neither of them touches the type field. The two conversion methods copy fields one by one, so a
 * field added here has to be added to each method that should carry it. The description field has
 * two JSON names: Gson reflection maps it to "desp" through the annotation, while the manual
 * methods use "description".
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 联系人用户
 */

public class ContactUser {

    private String id;

    private String name;

    private String account;

    /**
     * 描述
     */
    @SerializedName("desp")
    private String description;

    private String icon;

    private Long updateTime;

    private Integer gender;

    /**
     * Held only in memory. It is not read from or written to JSON, and it is not copied into a
     * SimpleUser or ContactUserGroup.
     */
    private int type;

    private static final String FIELD_ID = "id";

    private static final String FIELD_NAME = "name";

    private static final String FIELD_ACCOUNT = "account";

    private static final String FIELD_ICON = "icon";

    private static final String FIELD_UPDATETIME = "updateTime";

    private static final String FIELD_GENDER = "gender";

    /**
     * The manual reader and writer use this key, which differs from the "desp" name that Gson
     * reflection uses for the same field.
     */
    private static final String FIELD_DESCRIPTION = "description";


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A key that is present is converted with getAsString, getAsInt or getAsLong. An absent key
     * leaves the field unchanged, so calling this on a reused object merges the new data into the
     * old values.
     */
    public void fromJsonObject(JsonObject jsonUser) {
        if (jsonUser != null && jsonUser.isJsonObject()) {
            JsonElement id_e = jsonUser.get(FIELD_ID);
            if (id_e != null) {
                id = id_e.getAsString();
            }

            JsonElement name_e = jsonUser.get(FIELD_NAME);
            if (name_e != null) {
                name = name_e.getAsString();
            }

            JsonElement icon_e = jsonUser.get(FIELD_ICON);
            if (icon_e != null) {
               icon = icon_e.getAsString();
            }

            JsonElement account_e = jsonUser.get(FIELD_ACCOUNT);
            if (account_e != null) {
                account = account_e.getAsString();
            }

            JsonElement desp_e = jsonUser.get(FIELD_DESCRIPTION);
            if (desp_e != null) {
                description = desp_e.getAsString();
            }

            JsonElement gender_e = jsonUser.get(FIELD_GENDER);
            if (gender_e != null) {
                gender = gender_e.getAsInt();
            }

            JsonElement upTime_e = jsonUser.get(FIELD_UPDATETIME);
            if (upTime_e != null) {
                updateTime = upTime_e.getAsLong();
            }
        }
    }

    /**
     * Leaves out every null field rather than writing it as JSON null. A user with only id "7" set
     * becomes {"id":"7"}, and fromJsonObject then keeps the missing fields as they are.
     */
    public  JsonObject toJsonObject() {
        JsonObject msgObject = new JsonObject();
        if(id != null)
            msgObject.addProperty(FIELD_ID, id);
        if(name != null)
            msgObject.addProperty(FIELD_NAME, name);
        if(icon != null)
            msgObject.addProperty(FIELD_ICON, icon);
        if(account != null)
            msgObject.addProperty(FIELD_ACCOUNT, account);
        if(description != null)
            msgObject.addProperty(FIELD_DESCRIPTION, description);
        if(gender != null)
            msgObject.addProperty(FIELD_GENDER, gender);
        if(updateTime != null)
            msgObject.addProperty(FIELD_UPDATETIME, updateTime);
        return msgObject;

    }


    /**
     * Copies the seven identity and profile fields but not type.
     */
    public SimpleUser toSimpleUser(){
        SimpleUser simpleUser = new SimpleUser();
        simpleUser.setId(id);
        simpleUser.setIcon(icon);
        simpleUser.setName(name);
        simpleUser.setAccount(account);
        simpleUser.setDescription(description);
        simpleUser.setUpdateTime(updateTime);
        simpleUser.setGender(gender);
        return simpleUser;
    }

    @Override
    public String toString() {
        return "ContactUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", account='" + account + '\'' +
                ", updateTime=" + updateTime +
                ", gender=" + gender +
                ", description='" + description + '\'' +
                ", type=" + type +
                '}';
    }
    /**
     * Sets the group's type field, which is the view-type slot, to 10. Because VIEWTYPE_USER is
     * also 10, calling ContactUserGroup.toSimpleUser on the result returns a user rather than
     * null. Gender is not copied across.
     */
    public  ContactUserGroup toContactUserGroup(){
        ContactUserGroup usg = new ContactUserGroup();
        usg.setType(ContactUserGroup.TYPE_USERGROUP_AUTOCREATED);
        usg.setId(id);
        usg.setIcon(icon);
        usg.setName(name);
        usg.setAccount(account);
        usg.setDesp(description);
        usg.setUpdateTime(updateTime);
        return usg;
    }
}
