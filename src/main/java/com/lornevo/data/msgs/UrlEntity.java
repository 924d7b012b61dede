/*
 * Holds an entity with a title, url, type, timestamps, creator, participants, admins, a nested
 * Permission and latest-message details, and fills it from Gson JSON. fromJsonObject reads the
 * entity's own JSON. fromEventJsonObject reads an event wrapper whose "url" key holds that entity
 * JSON as a nested object, passes the nested part back to fromJsonObject, then reads the sequence
 * and latest-message keys. Both parsers overwrite a field only when its key is present, so a
 * reused instance keeps earlier values for absent keys; perm is the exception and is always
 * replaced.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * The base class's fromJsonObject runs first in both parsers, so base fields are read before this
 * class's own keys and can be overwritten by them.
 */
public class UrlEntity extends DataObject implements Serializable {
    private static final long serialVersionUID = 841414085007084496L;

    /**
     * These are possible string values of the type field; the parser stores whatever string the
     * JSON holds and never checks it against these constants.
     */
    public static final String TYPE_WEBSITE = "web";
    public static final String TYPE_SURVEY = "survey";
    public static final String TYPE_PAGE = "page";

    public static final String TYPE_EVENTURL="eventurl";

    /**
     * These are the keys of the event wrapper read by fromEventJsonObject.
     * FIELD_ADDTOPICENTITYEVENT_URLENTITY has the same text as FIELD_URL, but in the wrapper it
     * names a nested object, not a string.
     */
    public static final String FIELD_ADDTOPICENTITYEVENT_URLENTITY = "url";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE = "latestSeq";
    public static final String FIELD_ADDTOPICENTITYEVENT_ISADMIN = "admin";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE = "msg";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE = "msgtype";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME = "msgTime";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGEUSERID = "msgUid";
    public static final String FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE = "currentSeq";

    public static final String TEPE_CLICKER="clicker";
    public static final String TEPE_VEDIO="vedio";

    /**
     * These are the keys of the entity JSON read by fromJsonObject. FIELD_ADMINUSERIDS is read as
     * an array of full user objects, not of plain id strings.
     */
    final String FIELD_ID = "id";
    final String FIELD_TITLE = "title";
    final String FIELD_CREATETIME = "createTime";
    final String FIELD_ICON = "icon";
    final String FIELD_TYPE = "type";
    final String FIELD_UPDATETIME = "updateTime";
    final String FIELD_LAUNCHTIME = "launchTime";
    final String FIELD_URL = "url";
    final String FIELD_PERMISSION = "perm";
    final String FIELD_EVENTGROUPID = "eventGroupId";
    final String FIELD_CREATOR = "creator";
    final String FIELD_PARTICIPANTS = "participants";
    final String FIELD_ADMINUSERIDS = "adminUserIds";
    final String FIELD_READ="read";


    private String title;
    private String icon;
    private String type;
    /**
     * Timestamps are primitives, so an absent key leaves 0 on a fresh object; the unit is whatever
     * the JSON sends.
     */
    private long updateTime;
    private long launchTime;
    private long createTime;
    private String url;
    /**
     * Once fromJsonObject has run this is never null, because a default Permission is stored when
     * the perm key is missing.
     */
    private Permission perm;
    private String teId;
    private String eventGroupId;
    private Long currentSequence;
    private SimpleUser creator;
    /**
     * fromJsonObject gives this array one slot per JSON array element; slots for elements that are
     * not objects stay null.
     */
    private ContactUserGroup[] participants;
    private SimpleUser[] admins;
    private String badge;
    private int position;
    /**
     * This field, the next five and currentSequence use wrapper types and stay null until a parse
     * meets their key, so callers can tell a missing value from 0 or false. All except isRead are
     * filled only by fromEventJsonObject.
     */
    private Long lastestSequence;
    private Boolean isAdmin;
    private String latestTextMessage;
    private String latestMessageType;
    private Long latestMessageTime;
    private String latestMessageUserId;
    private Boolean isRead;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEventGroupId() {
        return eventGroupId;
    }

    public void setEventGroupId(String eventGroupId) {
        this.eventGroupId = eventGroupId;
    }

    public Long getCurrentSequence() {
        return currentSequence;
    }

    public void setCurrentSequence(Long currentSequence) {
        this.currentSequence = currentSequence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public Permission getPerm() {
        return perm;
    }

    public void setPerm(Permission perm) {
        this.perm = perm;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    /**
     * A null creator is lazily replaced with the default user and kept, so later calls return that
     * same object. After setCreator(null), the next call stores a default again.
     */
    public SimpleUser getCreator() {
        if(creator==null){
            creator= SimpleUser.getDefaultSimpleUser();
        }
        return this.creator;
    }

    public void setCreator(SimpleUser creator) {
        this.creator = creator;
    }

    public ContactUserGroup[] getParticipants() {
        return participants;
    }

    public void setParticipants(ContactUserGroup[] participants) {
        this.participants = participants;
    }

    public SimpleUser[] getAdmins() {
        return admins;
    }

    public void setAdmins(SimpleUser[] admins) {
        this.admins = admins;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Long getLastestSequence() {
        return lastestSequence;
    }

    public void setLastestSequence(Long lastestSequence) {
        this.lastestSequence = lastestSequence;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean admin) {
        isAdmin = admin;
    }

    public String getLatestTextMessage() {
        return latestTextMessage;
    }

    public void setLatestTextMessage(String latestTextMessage) {
        this.latestTextMessage = latestTextMessage;
    }

    public String getLatestMessageType() {
        return latestMessageType;
    }

    public void setLatestMessageType(String latestMessageType) {
        this.latestMessageType = latestMessageType;
    }

    public Long getLatestMessageTime() {
        return latestMessageTime;
    }

    public void setLatestMessageTime(Long latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    public String getLatestMessageUserId() {
        return latestMessageUserId;
    }

    public void setLatestMessageUserId(String latestMessageUserId) {
        this.latestMessageUserId = latestMessageUserId;
    }

    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    @Override
    public void fromJsonObject(JsonObject object) {
        // Null input leaves every field unchanged. Otherwise base-class fields are read first,
        // then each key below overwrites its field only when present.
        if (object != null) {
            if (object.isJsonObject()) {
                super.fromJsonObject(object);
                JsonElement jeTitle = object.get(FIELD_TITLE);
                // A key present with a JSON null value yields a JsonNull, which passes these null
                // checks and makes the getAs call throw.
                if (jeTitle != null) {
                    this.title = jeTitle.getAsString();
                }
                JsonElement jeCreateTime = object.get(FIELD_CREATETIME);
                // getAsLong accepts a number or a numeric string, so either 42 or "42" stores 42L.
                if (jeCreateTime != null) {
                    this.createTime = jeCreateTime.getAsLong();
                }
                JsonElement jeLaunchTime = object.get(FIELD_LAUNCHTIME);
                if (jeLaunchTime != null) {
                    this.launchTime = jeLaunchTime.getAsLong();
                }
                JsonElement jeIcon = object.get(FIELD_ICON);
                if (jeIcon != null) {
                    this.icon = jeIcon.getAsString();
                }
                JsonElement jeType = object.get(FIELD_TYPE);
                if (jeType != null) {
                    this.type = jeType.getAsString();
                }
                JsonElement jeUpdateTime = object.get(FIELD_UPDATETIME);
                if (jeUpdateTime != null) {
                    this.updateTime = jeUpdateTime.getAsLong();
                }
                JsonElement jeCreator = object.get(FIELD_CREATOR);
                // The creator is replaced only when the key holds an object. Otherwise the earlier
                // creator, or null, stays, and getCreator later substitutes the default.
                if (jeCreator != null && jeCreator.isJsonObject()) {
                    SimpleUser simpleUser = new SimpleUser();
                    simpleUser.fromJsonObject(jeCreator.getAsJsonObject());
                    this.creator = simpleUser;
                }
                JsonElement jeParticipants = object.get(FIELD_PARTICIPANTS);
                if (jeParticipants != null && jeParticipants.isJsonArray()) {
                    JsonArray jaParticipants = jeParticipants.getAsJsonArray();
                    // A fresh array sized to the JSON array replaces any earlier one. With three
                    // elements where the second is a string, the result is [group, null, group].
                    participants = new ContactUserGroup[jaParticipants.size()];
                    for (int i = 0; i < jaParticipants.size(); i++) {
                        JsonElement je = jaParticipants.get(i);
                        if (je != null && je.isJsonObject()) {
                            ContactUserGroup cug = new ContactUserGroup();
                            cug.setType(10);
                            cug.fromJsonObject(je.getAsJsonObject());
                            participants[i] = cug;
                        }
                    }
                }
                JsonElement jeAdmins = object.get(FIELD_ADMINUSERIDS);
                if (jeAdmins != null && jeAdmins.isJsonArray()) {
                    JsonArray jaAdmins = jeAdmins.getAsJsonArray();
                    // Unlike participants, every element goes through getAsJsonObject, so the
                    // array must hold only objects or Gson throws IllegalStateException.
                    admins = new SimpleUser[jaAdmins.size()];
                    for (int i = 0; i < jaAdmins.size(); i++) {
                        JsonElement je = jaAdmins.get(i);
                        SimpleUser simpleUser = new SimpleUser();
                        simpleUser.fromJsonObject(je.getAsJsonObject());
                        admins[i] = simpleUser;
                    }
                }
                JsonElement jeUrl = object.get(FIELD_URL);
                if (jeUrl != null) {
                    this.url = jeUrl.getAsString();
                }
                JsonElement jePerm = object.get(FIELD_PERMISSION);
                // A new Permission starts from its field defaults. When the perm key is absent
                // those defaults are stored as they are; when it is present its value must be a
                // JSON object.
                Permission permission = new Permission();
                if (jePerm != null) {
                    permission.fromJsonObject(jePerm.getAsJsonObject());
                    this.perm = permission;
                }else{
                    this.perm=permission;
                }
                JsonElement jeEventGroupId = object.get(FIELD_EVENTGROUPID);
                if (jeEventGroupId != null) {
                    this.eventGroupId = jeEventGroupId.getAsString();
                }
                JsonElement jeRead=object.get(FIELD_READ);
                // For a string value, getAsBoolean gives true only for "true" in any letter case,
                // so "TRUE" gives true and "yes" gives false.
                if(jeRead!=null){
                    this.isRead=jeRead.getAsBoolean();
                }
            }
        }
    }

    /*生成事件的时候，需要从获取的信息中生成UrlEntity*/
    public void fromEventJsonObject(JsonObject object) {
        // Base fields are read from the wrapper first. If "url" is present, its object goes
        // through fromJsonObject, which reads base fields again from the nested object, so nested
        // values win over wrapper values for the same keys. The "url" value must be an object,
        // because a plain string makes getAsJsonObject throw.
        if (object != null) {
            if (object instanceof JsonObject) {
                super.fromJsonObject(object);
                JsonElement je = object.get(FIELD_ADDTOPICENTITYEVENT_URLENTITY);
                if (je != null) {
                    UrlEntity.this.fromJsonObject(je.getAsJsonObject());
                }
                // These keys are read after the nested entity, so they are set whatever it
                // contained; absent keys leave their fields as they were.
                JsonElement latestSeq = object.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
                if (latestSeq != null) {
                    this.lastestSequence = latestSeq.getAsLong();
                }
                JsonElement admin = object.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
                if (admin != null) {
                    this.isAdmin = admin.getAsBoolean();
                }
                JsonElement msg = object.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
                if (msg != null) {
                    this.latestTextMessage = msg.getAsString();
                }
                JsonElement msgtype = object.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
                if (msgtype != null) {
                    this.latestMessageType = msgtype.getAsString();
                }
                JsonElement msgTime = object.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
                if (msgTime != null) {
                    this.latestMessageTime = msgTime.getAsLong();
                }
                JsonElement msgUid = object.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGEUSERID);
                if (msgUid != null) {
                    this.latestMessageUserId = msgUid.getAsString();
                }
                JsonElement currentSeq = object.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
                if (currentSeq != null) {
                    this.currentSequence = currentSeq.getAsLong();
                }
            }
        }
    }

    /**
     * Holds permission flags as integers. Each starts at its declared default and is overwritten
     * only by keys present in the perm object.
     */
    public static class Permission implements Serializable {
        private static final long serialVersionUID = -6133516640081200830L;

        /**
         * The parser does not limit any flag to its listed constants, so any integer in the JSON
         * is stored as it is.
         */
        public static final int DELETE_DENNY = 0;
        public static final int DELETE_ALLOW = 1;
        public static final int DELETE_TERMINATE = 3;

        public static final int UPDATE_DENY = 0;
        public static final int UPDATE_ALLOW = 1;

        public static final int VIEW_PREVIEW = 0;
        public static final int VIEW_AVAILABLE = 1;
        public static final int VIEW_SURVEYREPORT = 2;

        public static final int VIEWSURVEYREPORT_DENY = 0;
        public static final int VIEWSURVEYREPORT_ALLOW = 1;

        public static final String FIELD_PERMISSION_ADDTOSPRINGBOARD = "spbd";
        public static final int ADDTOSPRINGBOARD_DENNY = 0;
        public static final int ADDTOSPRINGBOARD_ALLOW = 1;
        public static final int ADDTOSPRINGBOARD_FORCE = 2;

        public static final String FIELD_PERMISSION_ADDADMINS = "adm";
        public static final int ADDADMINS_DENNY = 0;
        public static final int ADDADMINS_ALLOW = 1;


        public static final String FIELD_URLENTITY_PERMISSION_CANDELETE = "del";
        public static final String FIELD_URLENTITY_PERMISSION_CANUPDATE = "upd";
        public static final String FIELD_URLENTITY_PERMISSION_CANVIEWSURVEYREPORT = "svy";
        public static final String FIELD_URLENTITY_PERMISSION_VIEW = "view";

        /**
         * This key has the same text, "adm", as FIELD_PERMISSION_ADDADMINS. Parsing one perm
         * object therefore sets both addAdmins and addadmin from that single value.
         */
        public static final String FIELD_URLENTITY_PERMISSION_ADDADMINS = "adm";
        public static final int ADDADMIN_DENY = 0;
        public static final int ADDADMIN_ALLOW = 1;

        public static final String FIELD_URLENTITY_PERMISSION_EDITPARTICIPANTS = "par";
        public static final int EDITPARTICIPANTS_DENNY = 0;
        public static final int EDITPARTICIPANTS_ALLOW = 1;

        public static final String FIELD_URLENTITY_PERMISSION_VIEWPARTICIPANTS = "vpar";
        public static final int VIEWPARTICIPANTS_DENNY = 0;
        public static final int VIEWPARTICIPANTS_ALLOW = 1;

        /**
         * These four flags are boxed, so setters accept null, and toJsonObject then writes a JSON
         * null under that key.
         */
        private Integer delete = 1;//默认值为1
        private Integer update = 0;//默认值为0
        private Integer viewSurveyReport = 0;//默认值为0
        private Integer view = 1;//默认值为1

        /**
         * These flags are primitive ints, so unlike the four boxed ones above they can never be
         * null or be written as JSON null.
         */
        private int addAdmins=ADDADMINS_DENNY;//默认值为0
        private int editParticipants=EDITPARTICIPANTS_DENNY;//默认值为0
        private int viewParticipants=VIEWPARTICIPANTS_ALLOW;//默认值为1
        private int addToSpringboard=ADDTOSPRINGBOARD_ALLOW;//默认值为1
        private int addadmin=ADDADMIN_DENY;//默认值为0

        /**
         * A null object keeps all defaults. Each flag is read with getAsInt, so a numeric string
         * such as "1" parses to 1 and a number such as 1.7 is truncated to 1.
         */
        public void fromJsonObject(JsonObject object) {
            if (object != null && object.isJsonObject()) {
                JsonElement jeCandelete = object.get(FIELD_URLENTITY_PERMISSION_CANDELETE);
                if (jeCandelete != null) {
                    this.delete = jeCandelete.getAsInt();
                }
                JsonElement jeCanupdate = object.get(FIELD_URLENTITY_PERMISSION_CANUPDATE);
                if (jeCanupdate != null) {
                    this.update = jeCanupdate.getAsInt();
                }
                JsonElement jeCanviewsurveyreport = object.get(FIELD_URLENTITY_PERMISSION_CANVIEWSURVEYREPORT);
                if (jeCanviewsurveyreport != null) {
                    this.viewSurveyReport = jeCanviewsurveyreport.getAsInt();
                }
                JsonElement jeView = object.get(FIELD_URLENTITY_PERMISSION_VIEW);
                if (jeView != null) {
                    this.view = jeView.getAsInt();
                }
                JsonElement jeAddToSpringboard=object.get(FIELD_PERMISSION_ADDTOSPRINGBOARD);
                if(jeAddToSpringboard!=null){
                    this.addToSpringboard= jeAddToSpringboard.getAsInt();
                }
                JsonElement jeAddAdmins=object.get(FIELD_PERMISSION_ADDADMINS);
                if(jeAddAdmins!=null){
                    this.addAdmins=jeAddAdmins.getAsInt();
                }
                JsonElement jeEditParticipants=object.get(FIELD_URLENTITY_PERMISSION_EDITPARTICIPANTS);
                if(jeEditParticipants!=null){
                    this.editParticipants=jeEditParticipants.getAsInt();
                }
                JsonElement jeViewParticipants=object.get(FIELD_URLENTITY_PERMISSION_VIEWPARTICIPANTS);
                if(jeViewParticipants!=null){
                    this.viewParticipants=jeViewParticipants.getAsInt();
                }
                // This read uses the same "adm" key as the addAdmins read above, so both fields
                // end up with the same value.
                JsonElement jeAddAdmin=object.get(FIELD_URLENTITY_PERMISSION_ADDADMINS);
                if(jeAddAdmin!=null){
                    this.addadmin=jeAddAdmin.getAsInt();
                }

            }
        }

        /**
         * Every flag is written under its key, so the output has a value for each key even when
         * the parsed input lacked it. Two flags share the "adm" key, so the later write, addadmin,
         * is the value that ends up under it.
         */
        public JsonObject toJsonObject() {
            JsonObject object = new JsonObject();
            object.addProperty(FIELD_URLENTITY_PERMISSION_CANDELETE, this.delete);
            object.addProperty(FIELD_URLENTITY_PERMISSION_CANUPDATE, this.update);
            object.addProperty(FIELD_URLENTITY_PERMISSION_CANVIEWSURVEYREPORT, this.viewSurveyReport);
            object.addProperty(FIELD_URLENTITY_PERMISSION_VIEW, this.view);
            object.addProperty(FIELD_URLENTITY_PERMISSION_ADDADMINS,this.addAdmins);
            object.addProperty(FIELD_URLENTITY_PERMISSION_EDITPARTICIPANTS, this.editParticipants);
            object.addProperty(FIELD_URLENTITY_PERMISSION_VIEWPARTICIPANTS, this.viewParticipants);
            object.addProperty(FIELD_PERMISSION_ADDTOSPRINGBOARD, this.addToSpringboard);
            object.addProperty(FIELD_PERMISSION_ADDADMINS, this.addadmin);
            return object;
        }

        public Integer getDelete() {
            return delete;
        }

        public void setDelete(Integer delete) {
            this.delete = delete;
        }

        public Integer getUpdate() {
            return update;
        }

        public void setUpdate(Integer update) {
            this.update = update;
        }

        public Integer getViewSurveyReport() {
            return viewSurveyReport;
        }

        public void setViewSurveyReport(Integer viewSurveyReport) {
            this.viewSurveyReport = viewSurveyReport;
        }

        public Integer getView() {
            return view;
        }

        public void setView(Integer view) {
            this.view = view;
        }

        public int getAddToSpringboard() {
            return addToSpringboard;
        }

        public void setAddToSpringboard(int addToSpringboard) {
            this.addToSpringboard = addToSpringboard;
        }

        public int getAddAdmins() {
            return addAdmins;
        }

        public void setAddAdmins(int addAdmins) {
            this.addAdmins = addAdmins;
        }

        public int getEditParticipants() {
            return editParticipants;
        }

        public void setEditParticipants(int editParticipants) {
            this.editParticipants = editParticipants;
        }

        public int getViewParticipants() {
            return viewParticipants;
        }

        public void setViewParticipants(int viewParticipants) {
            this.viewParticipants = viewParticipants;
        }

        public int getAddadmin() {
            return addadmin;
        }

        public void setAddadmin(int addadmin) {
            this.addadmin = addadmin;
        }
    }
}
