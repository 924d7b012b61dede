/*
 * Represents a contact user or group as an object that can be shown in lists, embedded as a
 * colored span in editable text, and passed in a Parcel. The class extends ForegroundColorSpan
 * with one fixed color, and isDirty compares the text under the span with name. The type field
 * acts as a view type (VIEWTYPE_ constants), while ugType holds the group kind (TYPE_USERGROUP_
 * constants). JSON goes through Gson annotations or through the manual fromJsonObject and
 * toJsonObject pair. Equality and hashing depend only on id, so a set or a span lookup treats
 * entries with the same id as the same entry.
 */
package com.lornevo.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.iyao.eastat.span.DataBindingSpan;
import com.iyao.eastat.span.DirtySpan;

/**
 * 联系人用户组
 */

public class ContactUserGroup extends ForegroundColorSpan implements DataBindingSpan, DirtySpan, Parcelable {
    private static final long serialVersionUID = 1856684901878329326L;
    public static final int TYPE_USERGROUP_PRIVATE = 0;
    public static final int TYPE_USERGROUP_PUBLIC = 1;

    /**
     * Has the same numeric value, 10, as VIEWTYPE_USER. ContactUser.toContactUserGroup stores this
     * constant in type, which makes such groups count as users.
     */
    public static final int TYPE_USERGROUP_AUTOCREATED = 10;

    public static final int VIEWTYPE_USER = 10;
    public static final int VIEWTYPE_USERGROUP = 20;
    //Local add status.
    public static final int VIEWTYPE_LOCAL_ADD = 40;
    public static final int VIEWTYPE_LOCAL_DELETE = 41;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("account")
    private String account;

    @SerializedName("desp")
    private String desp;

    @SerializedName("icon")
    private String icon;

    @SerializedName("updateTime")
    private Long updateTime;

    @SerializedName("gender")
    private Integer gender;

    /**
     * Group kind, compared against the TYPE_USERGROUP_ constants. It is kept separate from type,
     * which holds the view type.
     */
    @SerializedName("ugtype")
    private int ugType;

    /**
     * 标识此为ViewType
     */
    @SerializedName(value = "type",alternate = { "vtype" })
    private int type;

    /**
     * Gson reflection accepts either "type" or "vtype" for this field. The manual fromJsonObject
     * reads only "type".
     */
    @SerializedName("cr")
    private String companyRelation;

    /**
     * Selection state for the UI. It is carried in the Parcel but is never read from or written to
     * JSON.
     */
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    private static final String FIELD_ID = "id";

    private static final String FIELD_NAME = "name";

    private static final String FIELD_ACCOUNT = "account";

    private static final String FIELD_ICON = "icon";

    private static final String FIELD_UPDATETIME = "updateTime";

    private static final String FIELD_GENDER = "gender";

    private static final String FIELD_COMPANY_RELATION = "cr";

    private static final String FIELD_DESP = "desp";

    private static final String FIELD_UGTYPE = "ugtype";

    private static final String FIELD_TYPE = "type";

    /**
     * Each instance is a span with the same fixed foreground color. The color string is parsed on
     * every construction.
     */
    public ContactUserGroup() {
        super(Color.parseColor("#13a5d2"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. updateTime and gender are each
     * preceded by a presence byte, where 0 means null and no value follows, so any change of order
     * or a new field must be made in both methods.
     */
    protected ContactUserGroup(Parcel in) {
        super(Color.parseColor("#13a5d2"));
        id = in.readString();
        name = in.readString();
        account = in.readString();
        desp = in.readString();
        icon = in.readString();
        if (in.readByte() == 0) {
            updateTime = null;
        } else {
            updateTime = in.readLong();
        }
        if (in.readByte() == 0) {
            gender = null;
        } else {
            gender = in.readInt();
        }
        ugType = in.readInt();
        type = in.readInt();
        companyRelation = in.readString();
        isSelect = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel. Its method and
     * field names are required by the Parcelable contract.
     */
    public static final Creator<ContactUserGroup> CREATOR = new Creator<ContactUserGroup>() {
        @Override
        public ContactUserGroup createFromParcel(Parcel in) {
            return new ContactUserGroup(in);
        }

        @Override
        public ContactUserGroup[] newArray(int size) {
            return new ContactUserGroup[size];
        }
    };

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

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }


    public int getUgType() {
        return ugType;
    }

    public void setUgType(int ugType) {
        this.ugType = ugType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getCompanyRelation() {
        return companyRelation;
    }

    public void setCompanyRelation(String companyRelation) {
        this.companyRelation = companyRelation;
    }

    /**
     * Each key that is present overwrites its field. Absent keys leave earlier values, isSelect is
     * never touched, and the alternate "vtype" key is not consulted.
     */
    public void fromJsonObject(JsonObject jsonUserGroup) {
        if (jsonUserGroup != null && jsonUserGroup.isJsonObject()) {


            JsonElement id_e = jsonUserGroup.get(FIELD_ID);
            if (id_e != null) {
                id = id_e.getAsString();
            }

            JsonElement name_e = jsonUserGroup.get(FIELD_NAME);
            if (name_e != null) {
                name = name_e.getAsString();
            }

            JsonElement account_e = jsonUserGroup.get(FIELD_ACCOUNT);
            if (account_e != null) {
                account = account_e.getAsString();
            }


            JsonElement desp_e = jsonUserGroup.get(FIELD_DESP);
            if (desp_e != null) {
                desp = desp_e.getAsString();
            }


            JsonElement icon_e = jsonUserGroup.get(FIELD_ICON);
            if (icon_e != null) {
                icon = icon_e.getAsString();
            }

            JsonElement upTime_e = jsonUserGroup.get(FIELD_UPDATETIME);
            if (upTime_e != null) {
                updateTime = upTime_e.getAsLong();
            }

            JsonElement gender_e = jsonUserGroup.get(FIELD_GENDER);
            if (gender_e != null) {
                gender = gender_e.getAsInt();
            }


            JsonElement ugType_e = jsonUserGroup.get(FIELD_UGTYPE);
            if (ugType_e != null) {
                ugType = ugType_e.getAsInt();
            }

            JsonElement type_e = jsonUserGroup.get(FIELD_TYPE);
            if (type_e != null) {
                type =type_e.getAsInt();
            }

            JsonElement companyRelation_e = jsonUserGroup.get(FIELD_COMPANY_RELATION);
            if (companyRelation_e != null) {
                companyRelation = companyRelation_e.getAsString();
            }

        }
    }

    /**
     * Writes all ten keys even when values are null, and Gson stores those nulls as JSON null.
     * isSelect is not included.
     */
    public JsonObject toJsonObject() {
        JsonObject msgObject = new JsonObject();



        msgObject.addProperty(FIELD_ID, id);

        msgObject.addProperty(FIELD_NAME, name);

        msgObject.addProperty(FIELD_DESP, desp);

        msgObject.addProperty(FIELD_ICON, icon);

        msgObject.addProperty(FIELD_UGTYPE, ugType);

        msgObject.addProperty(FIELD_TYPE, type);

        msgObject.addProperty(FIELD_ACCOUNT, account);

        msgObject.addProperty(FIELD_UPDATETIME, updateTime);

        msgObject.addProperty(FIELD_GENDER, gender);

        msgObject.addProperty(FIELD_COMPANY_RELATION, companyRelation);


        return msgObject;
    }

    // Only user entries convert to a SimpleUser; other types yield null.
    public SimpleUser toSimpleUser() {
        // Only view type 10 passes this check. That includes groups built by
        // ContactUser.toContactUserGroup, since their type is also 10. ugType, type and
        // companyRelation are not carried into the SimpleUser.
        if(type==ContactUserGroup.VIEWTYPE_USER){
            SimpleUser simpleUser = new SimpleUser();

            simpleUser.setId(id);

            simpleUser.setIcon(icon);

            simpleUser.setName(name);

            simpleUser.setAccount(account);

            simpleUser.setDescription(desp);

            simpleUser.setUpdateTime(updateTime);

            simpleUser.setGender(gender);

            return simpleUser;
        }
        return  null;

    }


    /**
     * getSpanStart and getSpanEnd return -1 when this span is not attached, and in that case the
     * result is false. When it is attached, editing "Ann" to "Anx" inside the span makes the
     * covered text differ from name, so the span reports itself dirty.
     */
    @Override
    public boolean isDirty(Spannable s) {
        int start = s.getSpanStart(this);

        int end = s.getSpanEnd(this);

        return start >= 0 && end >= 0 && !s.toString().substring(start, end).equals(name);
    }

    /**
     * Two entries count as equal when they have the same class and the same id, whatever their
     * names or types. A lookup by a fresh object with the right id therefore finds the stored one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ContactUserGroup ug = (ContactUserGroup) o;

        return id.equals(ug.id);
    }

    /**
     * Uses only id, to stay consistent with equals. A null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }


    @Override
    public String toString() {
        return "ContactUserGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", account='" + account + '\'' +
                ", desp='" + desp + '\'' +
                ", icon='" + icon + '\'' +
                ", updateTime=" + updateTime +
                ", gender=" + gender +
                ", ugType=" + ugType +
                ", type=" + type +
                ", companyRelation='" + companyRelation + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so the flags value is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the layout that the Parcel constructor reads, in the same order. For example, a null
     * updateTime writes a single 0 byte and no long, and the reader then sets the field to null
     * without consuming eight bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(account);
        dest.writeString(desp);
        dest.writeString(icon);
        if (updateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(updateTime);
        }
        if (gender == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(gender);
        }
        dest.writeInt(ugType);
        dest.writeInt(type);
        dest.writeString(companyRelation);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }
}
