package com.lornevo.data.msgs;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AcuServerUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class TopicEntity extends DataObject implements Serializable {
    public static final String ENTITYTYPE_SYSTEMCHAT = "systemchat";

    public static final String ENTITYTYPE_ADMINCHAT = "adminchat";
    public static final String ENTITYTYPE_EVENTCHAT = "event";
    public static final String ENTITYTYPE_SINGLECHAT = "singlechat";
    public static final String ENTITYTYPE_FREECHAT = "freechat";
    public static final String ENTITYTYPE_LOCATIONALERT = "locationalert";
    public static final String ENTITYTYPE_ASSISTANT = "assistant";
    public static final String ENTITYTYPE_ROBOTPOST_WALLBOARD = "robotpost.wallboard";
    public static final String RELATETYPE_LOCATION = "location";
    public static final String RELATETYPE_DESTRUCT = "destruct";
    private static final long serialVersionUID = 3588224177841928144L;
    public static final int UPATEDSEQUENCESTATUS_FAILED = -1;
    public static final int UPATEDSEQUENCESTATUS_SYNCED = 1;
    public static final int UPATEDSEQUENCESTATUS_PENDING = 0;
    @SerializedName("title")
    private String title;
    @SerializedName("createTime")
    private Long createTime;
    @SerializedName("icon")
    private String icon;
    @SerializedName("type")
    private String type;
    @SerializedName("updateTime")
    private Long updateTime;
    @SerializedName("url")
    private String url;
    @SerializedName("perm")
    private Permission perm;
    private Long lastestSequence;
    private Long currentSequence;
    private Boolean isAdmin;
    private String latestTextMessage;
    private String latestMessageType;
    private Long latestMessageTime;
    private String latestMessageUserId;
    private Boolean mute;
    private SimpleUser latesMsgUser;
    private String relateType;
    private String relateTeId;
    @SerializedName("creator")
    private String creatorUId;
    private SimpleUser[] admins;
    private Long updatedCurrentSequence;
    private Integer updatedSequenceStatus;
    @SerializedName("participants")
    private String[] pIds;
    private ContactUserGroup[] participants;
    private Category[] categories;
    private int unread;//unread=lastestSequence-currentSequence, calculated in getUnread()
    private int tempUnread;
    private boolean isNeedNotify = true;

    public String getAtContent() {
        return atContent;
    }

    public void setAtContent(String atContent) {
        this.atContent = atContent;
    }

    private String atContent;

    public boolean isNeedNotify() {
        return isNeedNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        isNeedNotify = needNotify;
    }

    private int shareLocation;

    private long mcseq;

    public int getUnread() {
        if (lastestSequence != null && currentSequence != null) {
            unread = (int) (lastestSequence - currentSequence);
        } else if (lastestSequence != null) { // As a fallback calculation
            unread = lastestSequence.intValue();
        } else {
            unread = 0;
        }
        return unread;
    }

    private long latestRedDotSeq;        //used to decide whether to show the red dot
    private Long rstime = 0L;
    public boolean isShowUnreadUseForAssistant;//used to show unread for the assistant topicEntity

    public boolean isShowUnreadUseForAssistant() {
        return isShowUnreadUseForAssistant;
    }

    public void setShowUnreadUseForAssistant(boolean showUnreadUseForAssistant) {
        isShowUnreadUseForAssistant = showUnreadUseForAssistant;
    }

    public boolean isShowAsisstantUnread() {
        if (currentSequence == null) {
            currentSequence = Long.valueOf(0);
        }
        return latestRedDotSeq > currentSequence || isShowUnreadUseForAssistant;
    }

    public long getMcseq() {
        return mcseq;
    }

    public void setMcseq(long mcseq) {
        this.mcseq = mcseq;
    }

    public int getTempUnread() {
        return Math.max(tempUnread, 0);
    }

    public void setTempUnread(int unread) {
        this.tempUnread = unread;
    }

    private final String FIELD_TITLE = "title";
    private final String FIELD_CREATETIME = "createTime";
    private final String FIELD_ICON = "icon";
    private final String FIELD_TYPE = "type";
    private final String FIELD_UPDATETIME = "updateTime";
    private final String FIELD_URL = "url";
    private final String FIELD_PERMISSION = "perm";
    final String FIELD_ID = "id";
    private final String FIELD_OBJ = "obj";
    private static final String FIELD_ADDTOPICENTITYEVENT_TOPICENTITY = "te";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE = "latestSeq";
    private static final String FIELD_ADDTOPICENTITYEVENT_ISADMIN = "admin";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE = "msg";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGEUSERID = "msgUid";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE = "msgtype";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME = "msgTime";
    private static final String FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE = "currentSeq";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER = "msgUser";
    private static final String FIELD_ADDTOPICENTITYEVENT_MUTE = "mute";
    private final String FIELD_PARTICIPANTS = "participants";
    private final String FIELD_ADMINUSERIDS = "adminUserIds";
    private final String FIELD_CATEGORIES = "categories";
    private final String FIELD_ADMINCHATREQUEST_RELATETOTOPICENTITYID = "relate";
    private final String FIELD_ADMINCHATREQUEST_RELATETYPE = "rtype";
    private final String FIELD_CREATOR = "creator";
    private final String FIELD_SHARELOCATION = "shareLocation";
    final String FIELD_RSTIME = "rstime";

    public SimpleUser getLatesMsgUser() {
        return latesMsgUser;
    }

    public void setLatesMsgUser(SimpleUser latesMsgUser) {
        this.latesMsgUser = latesMsgUser == null ? SimpleUser.getDefaultSimpleUser() : latesMsgUser;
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
        return type == null ? "" : type;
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

    public Long getCreateTime() {
        return createTime;
    }

    public String getCreatorUId() {
        return creatorUId;
    }

    public void setCreatorUId(String creatorUId) {
        this.creatorUId = creatorUId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime == null ? 0 : updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Permission getPerm() {
        return perm;
    }

    public void setPerm(Permission perm) {
        this.perm = perm;
    }

    public Long getLastestSequence() {
        return lastestSequence;
    }

    public void setLastestSequence(Long lastestSequence) {
        this.lastestSequence = lastestSequence;
    }

    public Long getCurrentSequence() {
        return currentSequence;
    }

    public void setCurrentSequence(Long currentSequence) {
        this.currentSequence = currentSequence;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getLatestTextMessage() {
        return latestTextMessage;
    }

    public void setLatestTextMessage(String latestTextMessage) {
        this.latestTextMessage = AcuServerUtils.getShortLatestText(latestTextMessage);
    }

    public String getLatestMessageType() {
        return latestMessageType;
    }

    public void setLatestMessageType(String latestMessageType) {
        this.latestMessageType = latestMessageType;
    }

    public Long getLatestMessageTime() {
        return latestMessageTime == null ? 0 : latestMessageTime;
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

    public Boolean getMute() {
        return mute;
    }

    public int getShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(int shareLocation) {
        this.shareLocation = shareLocation;
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }

    public ContactUserGroup[] getParticipants() {
        return participants;
    }

    public SimpleUser[] getAdmins() {
        return admins;
    }

    public void setAdmins(SimpleUser[] admins) {
        this.admins = admins;
    }

    public void setParticipants(ContactUserGroup[] participants) {
        this.participants = participants;
    }

    public String getRelateType() {
        return relateType;
    }

    public void setRelateType(String relateType) {
        this.relateType = relateType;
    }

    public String getRelateTeId() {
        return relateTeId;
    }

    public void setRelateTeId(String relteTeId) {
        this.relateTeId = relteTeId;
    }

    public String[] getpIds() {
        return pIds;
    }

    public void setpIds(String[] pIds) {
        this.pIds = pIds;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public Long getRstime() {
        return rstime;
    }

    public void setRstime(Long rstime) {
        this.rstime = rstime;
    }

    public long getLatestRedDotSeq() {
        return latestRedDotSeq;
    }

    public void setLatestRedDotSeq(long redDotSeq) {
        this.latestRedDotSeq = redDotSeq;
    }

    @Override
    public void fromJsonObject(JsonObject jobj) {
        if (jobj == null || !jobj.isJsonObject()) {
            return;
        }
        super.fromJsonObject(jobj);
        JsonElement jtitle = jobj.get(FIELD_TITLE);
        if (jtitle != null) {
            title = jtitle.getAsString();
        }
        JsonElement jcreateTime = jobj.get(FIELD_CREATETIME);
        if (jcreateTime != null) {
            createTime = jcreateTime.getAsLong();
        }
        JsonElement jicon = jobj.get(FIELD_ICON);
        if (jicon != null) {
            icon = jicon.getAsString();
        }

        JsonElement jtype = jobj.get(FIELD_TYPE);
        if (jtype != null) {
            type = jtype.getAsString();
        }
        JsonElement jupdateTime = jobj.get(FIELD_UPDATETIME);
        if (jupdateTime != null) {
            updateTime = jupdateTime.getAsLong();
        }
        JsonElement jurl = jobj.get(FIELD_URL);
        if (jurl != null) {
            url = jurl.getAsString();
        }

        JsonElement jcreator = jobj.get(FIELD_CREATOR);
        if (jcreator != null && jcreator.isJsonObject()) {
            SimpleUser user = new SimpleUser();
            user.fromJsonObject(jcreator.getAsJsonObject());
            creatorUId = user.getId();
        }
        JsonElement jperm = jobj.get(FIELD_PERMISSION);
        Permission curPerm = new Permission();
        if (jperm != null) {
            curPerm.fromJsonObject(jperm.getAsJsonObject());
            perm = curPerm;
        } else {
            perm = curPerm;
        }
        JsonElement jadmins = jobj.get(FIELD_ADMINUSERIDS);
        if (jadmins != null && jadmins.isJsonArray()) {
            JsonArray jarray = jadmins.getAsJsonArray();
            admins = new SimpleUser[jarray.size()];
            for (int i = 0; i < jarray.size(); i++) {
                JsonElement jcli = jarray.get(i);
                SimpleUser cli = new SimpleUser();
                cli.fromJsonObject(jcli.getAsJsonObject());
                admins[i] = cli;
            }
        }
        JsonElement jparticipants = jobj.get(FIELD_PARTICIPANTS);
        if (jparticipants != null && jparticipants.isJsonArray()) {
            JsonArray jarray = jparticipants.getAsJsonArray();
            participants = new ContactUserGroup[jarray.size()];
            pIds = new String[jarray.size()];
            for (int i = 0; i < jarray.size(); i++) {
                JsonElement jcli = jarray.get(i);
                if (jcli == null || !jcli.isJsonObject()) {
                    continue;
                }
                ContactUserGroup cli = new ContactUserGroup();
                cli.setType(10);
                cli.fromJsonObject(jcli.getAsJsonObject());
                participants[i] = cli;
                pIds[i] = cli.getId();
            }
        }

        JsonElement jobj2 = jobj.get(FIELD_OBJ);

        if (jobj2 == null) return;

        if (jobj2.isJsonArray()) {
            // the array form of "obj" is not handled
            return;
        }
        JsonObject jobj3 = jobj2.getAsJsonObject();

        JsonElement jparticipants2 = jobj3.get(FIELD_PARTICIPANTS);
        if (jparticipants2 != null && jparticipants2.isJsonArray()) {
            JsonArray jarray = jparticipants2.getAsJsonArray();
            participants = new ContactUserGroup[jarray.size()];
            pIds = new String[jarray.size()];
            for (int i = 0; i < jarray.size(); i++) {
                JsonElement jcli = jarray.get(i);
                if (jcli == null || !jcli.isJsonObject()) {
                    continue;
                }
                ContactUserGroup cli = new ContactUserGroup();
                cli.setType(10);
                cli.fromJsonObject(jcli.getAsJsonObject());
                participants[i] = cli;
                pIds[i] = cli.getId();
            }
        }

        JsonElement jcategories = jobj3.get(FIELD_CATEGORIES);
        if (jcategories != null && !jcategories.isJsonNull()) {
            JsonArray jarray = jcategories.getAsJsonArray();
            categories = new Category[jarray.size()];
            for (int i = 0; i < jarray.size(); i++) {
                JsonElement jcategory = jarray.get(i);
                if (jcategory != null && !jcategory.isJsonNull()) {
                    Category category = new Category();
                    category.fromJsonObject(jcategory.getAsJsonObject());
                    categories[i] = category;
                }
            }
        }

        JsonElement jrelate = jobj3.get(FIELD_ADMINCHATREQUEST_RELATETOTOPICENTITYID);
        if (jrelate != null && !jrelate.isJsonNull()) {
            relateTeId = jrelate.getAsString();
        }
        JsonElement jrltype = jobj3.get(FIELD_ADMINCHATREQUEST_RELATETYPE);
        if (jrltype != null && !jrltype.isJsonNull()) {
            relateType = jrltype.getAsString();
        }

    }

    public void fromEventJsonObjectHttpPreFetch(JsonObject jobj) {
        if (jobj == null) return;
        super.fromJsonObject(jobj);
        fromJsonObject(jobj);  //parse base obj data
        JsonElement jlastestSequence = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
        if (jlastestSequence != null) {
            lastestSequence = jlastestSequence.getAsLong();
        }

        JsonElement jisAdmin = jobj.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
        if (jisAdmin != null) {
            isAdmin = jisAdmin.getAsBoolean();
        }
        JsonElement jlatestTextMessage = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
        if (jlatestTextMessage != null) {
            latestTextMessage = jlatestTextMessage.getAsString();
        }
        JsonElement jlatestMessageType = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
        if (jlatestMessageType != null) {
            latestMessageType = jlatestMessageType.getAsString();
        }
        JsonElement jlatestMessageTime = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
        if (jlatestMessageTime != null) {
            latestMessageTime = jlatestMessageTime.getAsLong();
        }
        JsonElement jcurrentSequence = jobj.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
        if (jcurrentSequence != null) {
            currentSequence = jcurrentSequence.getAsLong();
        }
        JsonElement jlatestMessageUser = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
        if (jlatestMessageUser != null && jlatestMessageUser.isJsonObject()) {
            SimpleUser user = new SimpleUser();
            user.fromJsonObject(jlatestMessageUser.getAsJsonObject());
            latesMsgUser = user;
            latestMessageUserId = user.getId();
        }

        JsonElement jmute = jobj.get(FIELD_ADDTOPICENTITYEVENT_MUTE);
        if (jmute != null) {
            mute = jmute.getAsBoolean();
        }

        JsonElement jshareLocation = jobj.get(FIELD_SHARELOCATION); //是否分享了
        if (jshareLocation != null) {
            shareLocation = jshareLocation.getAsInt();
        }
    }


    public void fromEventJsonObject(JsonObject jobj) {
        if (jobj == null) return;
        super.fromJsonObject(jobj);

        JsonElement jte = jobj.get(FIELD_ADDTOPICENTITYEVENT_TOPICENTITY);
        if (jte != null) {
            fromJsonObject(jte.getAsJsonObject());
        }


        JsonElement jlastestSequence = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
        if (jlastestSequence != null) {
            lastestSequence = jlastestSequence.getAsLong();
        }

        JsonElement jisAdmin = jobj.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
        if (jisAdmin != null) {
            isAdmin = jisAdmin.getAsBoolean();
        }
        JsonElement jlatestTextMessage = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
        if (jlatestTextMessage != null) {
            latestTextMessage = jlatestTextMessage.getAsString();
        }
        JsonElement jlatestMessageType = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
        if (jlatestMessageType != null) {
            latestMessageType = jlatestMessageType.getAsString();
        }
        JsonElement jlatestMessageTime = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
        if (jlatestMessageTime != null) {
            latestMessageTime = jlatestMessageTime.getAsLong();
        }
        JsonElement jcurrentSequence = jobj.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
        if (jcurrentSequence != null) {
            currentSequence = jcurrentSequence.getAsLong();
        }

        JsonElement jlatestMessageUser = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
        if (jlatestMessageUser != null && jlatestMessageUser.isJsonObject()) {
            SimpleUser user = new SimpleUser();
            user.fromJsonObject(jlatestMessageUser.getAsJsonObject());
            latesMsgUser = user;
            latestMessageUserId = user.getId();
        }

        JsonElement jmute = jobj.get(FIELD_ADDTOPICENTITYEVENT_MUTE);
        if (jmute != null) {
            mute = jmute.getAsBoolean();
        }

        JsonElement jshareLocation = jobj.get(FIELD_SHARELOCATION); //是否分享了
        if (jshareLocation != null) {
            shareLocation = jshareLocation.getAsInt();
        }
    }

    public void fromSearchTopicJsonObject(JsonObject jobj) {
        if (jobj == null) return;

        fromJsonObject(jobj);

        JsonElement jlastestSequence = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
        if (jlastestSequence != null) {
            lastestSequence = jlastestSequence.getAsLong();
        }

        JsonElement jisAdmin = jobj.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
        if (jisAdmin != null) {
            isAdmin = jisAdmin.getAsBoolean();
        }
        JsonElement jlatestTextMessage = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
        if (jlatestTextMessage != null) {
            latestTextMessage = jlatestTextMessage.getAsString();
        }
        JsonElement jlatestMessageType = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
        if (jlatestMessageType != null) {
            latestMessageType = jlatestMessageType.getAsString();
        }
        JsonElement jlatestMessageTime = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
        if (jlatestMessageTime != null) {
            latestMessageTime = jlatestMessageTime.getAsLong();
        }
        JsonElement jcurrentSequence = jobj.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
        if (jcurrentSequence != null) {
            currentSequence = jcurrentSequence.getAsLong();
        }

        JsonElement jlatestMessageUser = jobj.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
        if (jlatestMessageUser != null && jlatestMessageUser.isJsonObject()) {
            SimpleUser user = new SimpleUser();
            user.fromJsonObject(jlatestMessageUser.getAsJsonObject());
            latesMsgUser = user;
            latestMessageUserId = user.getId();
        }
    }

    public UrlEntity toRelationUrlEntity() {
        UrlEntity urle = new UrlEntity();
        urle.setId(this.getId());
        urle.setTeId(this.getId());
        urle.setTitle(this.getTitle());
        urle.setIcon(this.getIcon());
        urle.setType(this.getType());
        urle.setCreateTime(System.currentTimeMillis());
        Permission permission = this.getPerm();
        if (permission != null) {
            UrlEntity.Permission urlPerm = new UrlEntity.Permission();
            urlPerm.setDelete(permission.getDelete());
            urlPerm.setAddToSpringboard(permission.getAddToSpringboard());
            urle.setPerm(urlPerm);
        }
        return urle;
    }

    public Long getUpdatedCurrentSequence() {
        return updatedCurrentSequence;
    }

    public void setUpdatedCurrentSequence(Long updatedCurrentSequence) {
        this.updatedCurrentSequence = updatedCurrentSequence;
    }

    public Integer getUpdatedSequenceStatus() {
        return updatedSequenceStatus;
    }

    public void setUpdatedSequenceStatus(Integer updatedSequenceStatus) {
        this.updatedSequenceStatus = updatedSequenceStatus;
    }


    private Long myReadCountSeq = AcuServerConstant.MAX_MYREADCOUNTSEQ;

    public Long getMyReadCountSeq() { return myReadCountSeq; }
    public void setMyReadCountSeq(Long readCountSeq) {
        myReadCountSeq = readCountSeq;
    }

    // whether the last user message was recalled
    private boolean isLastMsgRecalled = false;  // default value:false
    public boolean isLastMsgRecalled() {
        return isLastMsgRecalled;
    }
    public void setLastMsgRecalled(boolean bool) {
        isLastMsgRecalled = bool;
    }

    private Long recalledSequence = null; // default value:null
    public Long getRecalledSequence() { return recalledSequence; }
    public void setRecalledSequence(Long recalledSequece) {
        this.recalledSequence = recalledSequece;
    }

    @Override
    public String toString() {
        return "TopicEntity{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", perm=" + perm +
                ", pIds=" + Arrays.toString(pIds) +
                ", participants=" + Arrays.toString(participants) +
                ", categories=" + Arrays.toString(categories) +
                ", admins=" + Arrays.toString(admins) +
                ", mcseq=" + mcseq +
                ", relateType='" + relateType + '\'' +
                ", relateTeId='" + relateTeId + '\'' +
                ", creatorUId='" + creatorUId + '\'' +
                ", lastestSequence=" + lastestSequence +
                ", currentSequence=" + currentSequence +
                ", updatedCurrentSequence=" + updatedCurrentSequence +
                ", isLastMsgRecalled="+isLastMsgRecalled+
                ", recalledSequence="+recalledSequence+
                ", updatedSequenceStatus=" + updatedSequenceStatus +
                ", isAdmin=" + isAdmin +
                ", latestTextMessage='" + latestTextMessage + '\'' +
                ", latestMessageType='" + latestMessageType + '\'' +
                ", latestMessageTime=" + latestMessageTime +
                ", latestMessageUserId='" + latestMessageUserId + '\'' +
                ", mute=" + mute +
                ", shareLocation=" + shareLocation +
                ", latesMsgUser=" + latesMsgUser +
                ", unread=" + unread +
                ", tempUnread=" + tempUnread +
                ", myReadCountSeq=" + myReadCountSeq +
                ", rstime=" + rstime +
                ", id='" + id + '\'' +
                '}';
    }

    public static class Permission implements Serializable {
        private static final long serialVersionUID = -6133516640081200830L;
        public static final String FIELD_PERMISSION_DELETE = "del";
        public static final int DELETE_DENNY = 0;
        public static final int DELETE_LEAVEGROUP = 1;
        public static final int DELETE_CACHEONLY = 2;
        public static final int DELETE_TERMINATE = 3;
        @SerializedName("del")
        private int delete = 2;//0不能删除 1退出群组 2仅删除本地 3终止

        public static final String FIELD_PERMISSION_UPDATE = "upd";
        public static final int UPDATE_DENY = 0;
        public static final int UPDATE_ALLOW = 1;
        @SerializedName("upd")
        private int update = 1;//0不能更新 1可以更新
        public static final String FIELD_PERMISSION_SHOWPARTICIPANTS = "part";
        public static final int SHOWPARTICIPANTS_DENNY = 0;
        public static final int SHOWPARTICIPANTS_ALLOW = 1;
        @SerializedName("part")
        private int showParticipants = 1;//0不能展示参与者列表 1可以展示参与者列表
        public static final String FIELD_PERMISSION_ADDPARTICIPANTS = "add";
        public static final int ADDPARTICIPANTS_DENNY = 0;
        public static final int ADDPARTICIPANTS_ONLEYADD = 1;
        public static final int ADDPARTICIPANTS_TONEW = 2;
        @SerializedName("add")
        private int addParticipants = 1;//0不能添加参与者 1能添加参与者 2创建新组织
        public static final String FIELD_PERMISSION_DELETEPARTICIPANTS = "delp";
        public static final int DELETEPARTICIPANTS_DENY = 0;
        public static final int DELETEPARTICIPANTS_ALLOW = 1;
        @SerializedName("delp")
        private int deleteParticipants = 0;//0不能删除参与者 1可以删除参与者
        public static final String FIELD_PERMISSION_CHATINCHAT = "chat";
        public static final int CHATINCHAT_DENNY = 0;
        public static final int CHATINCHAT_ALLOW = 1;
        @SerializedName("chat")
        private int chatInChat = 1;//0不能发消息 1可以发消息
      
        public static final String FIELD_PERMISSION_REPLY = "re";
        public static final int REPLY_DENNY = 0;
        public static final int REPLY_ALLOW = 1;
        public static final int REPLY_TOADMINS = 2;
        @SerializedName("re")
        private int reply = 1;//0不能回复 1可以回复 2仅回复管理员

        public static final String FIELD_PERMISSION_ADDTOSPRINGBOARD = "spbd";
        public static final int ADDTOSPRINGBOARD_DENNY = 0;
        public static final int ADDTOSPRINGBOARD_ALLOW = 1;
        public static final int ADDTOSPRINGBOARD_FORCE = 200;
        @SerializedName("spbd")
        private int addToSpringboard = 1;//0不能添加到信息墙 1可以添加到信息墙 200强制添加到信息墙

        public static final String FIELD_PERMISSION_PARTICIPANTPROFILE = "prof";
        public static final int PARTICIPANTPROFILE_DENNY = 0;
        public static final int PARTICIPANTPROFILE_ALLOW = 1;
        @SerializedName("prof")
        private int participantProfile = 1;//0不能点击参与者查看资料 1可以

        public static final String FIELD_PERMISSION_CHATFEATURES = "func";
        public static final String CHATFEATURES_TEXT = "txt";
        public static final String CHATFEATURES_IMAGE = "img";
        public static final String CHATFEATURES_CONTACT = "con";
        public static final String CHATFEATURES_LOCATION = "loc";//发送位置
        public static final String CHATFEATURES_LOCATIONALERT = "lrt";
        public static final String CHATFEATURES_STICKER = "sti";
        public static final String CHATFEATURES_VIDEO = "vid";
        public static final String CHATFEATURES_REPLYTOLATESTSENDER = "bre";
        @SerializedName("func")
        private String[] chatFeatures = {
                CHATFEATURES_TEXT, CHATFEATURES_IMAGE, CHATFEATURES_CONTACT,
                CHATFEATURES_LOCATION, CHATFEATURES_STICKER, CHATFEATURES_VIDEO};

        public static final String FIELD_PERMISSION_DESTRUCTMESSAGE = "dmsg";
        public static final int DESTRUCTMESSAGE_DENY = 0;
        public static final int DESTRUCTMESSAGE_ALLOW = 1;
        @SerializedName("dmsg")
        private int destructMessage = 0;//0不能发送破坏messag, 1可以发送破坏messag

        public static final String FIELD_PERMISSION_REPORTLOCATION = "rloc";
        public static final int REPORTLOCATION_DENY = 0;
        public static final int REPORTLOCATION_ALLOW = 1;
        @SerializedName("rloc")
        private int reportLocation = 0;//0不能上报自己的位置, 1可以上报自己的位置

        public static final String FIELD_PERMISSION_NOTE = "nt";
        public static final int NOTE_NENY = 0;
        public static final int NOTE_ALLOW = 1;
        @SerializedName("nt")
        private int showNote = 1;//0不能 show 便签, 1可以 show 便签
        public static final String FIELD_PERMISSION_ADDNOTE = "ant";
        public static final int ADDNOTE_NENY = 0;
        public static final int ADDNOTE_ALLOW = 1;
        @SerializedName("ant")
        private int addNote = 1;//0不能 add note, 1可以 add note

        public static final String FIELD_PERMISSION_UPDATENOTE = "unt";
        public static final int UPDATENOTE_NONE = 0;
        public static final int UPDATENOTE_OWN = 1;
        public static final int UPDATENOTE_EVERYONE = 2;
        @SerializedName("unt")
        private int updNote = 1;//0不能 update note, 1只能 update note for you, 2可以 update note for everyone

        public static final String FIELD_PERMISSION_DELETENOTE = "dnt";
        public static final int DELETENOTE_NONE = 0;
        public static final int DELETENOTE_OWN = 1;
        public static final int DELETENOTE_EVERYONE = 2;
        @SerializedName("dnt")
        private int delNote = 1;//0不能 delete note, 1只能 delete note for you, 2可以 delete note for everyone

        public static final String FIELD_PERMISSION_DELETENOTECOMMENT = "dcmt";
        public static final int DELETECOMMENT_NONE = 0;
        public static final int DELETECOMMENT_OWN = 1;
        public static final int DELETECOMMENT_EVERYONE = 2;
        @SerializedName("dcmt")
        private int delComment = 1;//0不能 delete note comment, 1只能 delete note comment for you, 2可以 delete note comment for everyone
      
        public static final String FIELD_PERMISSION_ADDADMINS = "adm";
        public static final int ADDADMIN_DENY = 0;
        public static final int ADDADMIN_ALLOW = 1;
        @SerializedName("adm")
        private int addadmin = 0;         // 0不能添加Admin, 1可以添加Admin 

        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }

        public int getShowParticipants() {
            return showParticipants;
        }

        public void setShowParticipants(int showParticipants) {
            this.showParticipants = showParticipants;
        }

        public int getAddParticipants() {
            return addParticipants;
        }

        public void setAddParticipants(int addParticipants) {
            this.addParticipants = addParticipants;
        }

        public int getDeleteParticipants() {
            return deleteParticipants;
        }

        public void setDeleteParticipants(int deleteParticipants) {
            this.deleteParticipants = deleteParticipants;
        }

        public int getChatInChat() {
            return chatInChat;
        }

        public void setChatInChat(int chatInChat) {
            this.chatInChat = chatInChat;
        }

        public int getReply() {
            return reply;
        }

        public void setReply(int reply) {
            this.reply = reply;
        }

        public int getAddToSpringboard() {
            return addToSpringboard;
        }

        public void setAddToSpringboard(int addToSpringboard) {
            this.addToSpringboard = addToSpringboard;
        }

        public int getParticipantProfile() {
            return participantProfile;
        }

        public void setParticipantProfile(int participantProfile) {
            this.participantProfile = participantProfile;
        }

        public String[] getChatFeatures() {
            return chatFeatures;
        }

        public void setChatFeatures(String[] chatFeatures) {
            this.chatFeatures = chatFeatures;
        }

        public int getDestructMessage() { return destructMessage; }
        public void setDestructMessage(int destructMessage) { this.destructMessage = destructMessage; }
        public int getReportLocation() { return reportLocation; }
        public void setReportLocation(int reportLocation) { this.reportLocation = reportLocation; }
        public int getShowNote() { return showNote; }
        public void setShowNote(int showNote) { this.showNote = showNote; }
        public int getAddNote() { return addNote; }
        public void setAddNote(int addNote) { this.addNote = addNote; }
        public int getUpdNote() { return updNote; }
        public void setUpdNote(int updNote) { this.updNote = updNote; }
        public int getDelNote() { return delNote; }
        public void setDelNote(int delNote) { this.delNote = delNote; }
        public int getDelComment() { return delComment; }
        public void setDelComment(int delComment) { this.delComment = delComment; }
        public int getAddadmin() { return addadmin; }
        public void setAddadmin(int addadmin) { this.addadmin = addadmin; }

        public void fromJsonObject(JsonObject json) {
            if (json == null || !json.isJsonObject()) {
                return;
            }
            JsonElement jdel = json.get(FIELD_PERMISSION_DELETE);
            if (jdel != null) {
                delete = jdel.getAsInt();
            }
            JsonElement jupd = json.get(FIELD_PERMISSION_UPDATE);
            if (jupd != null) {
                update = jupd.getAsInt();
            }
            JsonElement jpart = json.get(FIELD_PERMISSION_SHOWPARTICIPANTS);
            if (jpart != null) {
                showParticipants = jpart.getAsInt();
            }
            JsonElement jadd = json.get(FIELD_PERMISSION_ADDPARTICIPANTS);
            if (jadd != null) {
                addParticipants = jadd.getAsInt();
            }
            JsonElement jdeletep = json.get(FIELD_PERMISSION_DELETEPARTICIPANTS);
            if (jdeletep != null) {
                deleteParticipants = jdeletep.getAsInt();
            }
            JsonElement jchat = json.get(FIELD_PERMISSION_CHATINCHAT);
            if (jchat != null) {
                chatInChat = jchat.getAsInt();
            }
            JsonElement jreply = json.get(FIELD_PERMISSION_REPLY);
            if (jreply != null) {
                reply = jreply.getAsInt();
            }
            JsonElement jspbd = json.get(FIELD_PERMISSION_ADDTOSPRINGBOARD);
            if (jspbd != null) {
                addToSpringboard = jspbd.getAsInt();
            }
            JsonElement jprof = json.get(FIELD_PERMISSION_PARTICIPANTPROFILE);
            if (jprof != null) {
                participantProfile = jprof.getAsInt();
            }
            JsonElement jfunc = json.get(FIELD_PERMISSION_CHATFEATURES);
            if (jfunc != null) {
                JsonArray jarr = jfunc.getAsJsonArray();
                if (jarr != null) {
                    chatFeatures = new String[jarr.size()];
                    for (int i = 0; i < jarr.size(); i++) {
                        chatFeatures[i] = jarr.get(i).getAsString();
                    }
                }
            }
            JsonElement jdmsg = json.get(FIELD_PERMISSION_DESTRUCTMESSAGE);
            if (jdmsg != null) {
                destructMessage = jdmsg.getAsInt();
            }
            JsonElement jrloc = json.get(FIELD_PERMISSION_REPORTLOCATION);
            if (jrloc != null) {
                reportLocation = jrloc.getAsInt();
            }
            JsonElement jnt = json.get(FIELD_PERMISSION_NOTE);
            if (jnt != null) {
                showNote = jnt.getAsInt();
            }
            JsonElement jant = json.get(FIELD_PERMISSION_ADDNOTE);
            if (jant != null) {
                addNote = jant.getAsInt();
            }
            JsonElement junt = json.get(FIELD_PERMISSION_UPDATENOTE);
            if (junt != null) {
                updNote = junt.getAsInt();
            }
            JsonElement jdnt = json.get(FIELD_PERMISSION_DELETENOTE);
            if (jdnt != null) {
                delNote = jdnt.getAsInt();
            }
            JsonElement jdcmt = json.get(FIELD_PERMISSION_DELETENOTECOMMENT);
            if (jdcmt != null) {
                delComment = jdcmt.getAsInt();
            }
            JsonElement jadm = json.get(FIELD_PERMISSION_ADDADMINS);
            if (jadm != null) {
                addadmin = jadm.getAsInt();
            }
        }

        public Object toJsonObject() {
            JsonObject json = new JsonObject();
            json.addProperty(FIELD_PERMISSION_DELETE, delete);
            json.addProperty(FIELD_PERMISSION_UPDATE, update);
            json.addProperty(FIELD_PERMISSION_SHOWPARTICIPANTS, showParticipants);
            json.addProperty(FIELD_PERMISSION_ADDPARTICIPANTS, addParticipants);
            json.addProperty(FIELD_PERMISSION_DELETEPARTICIPANTS, deleteParticipants);
            json.addProperty(FIELD_PERMISSION_CHATINCHAT, chatInChat);
            json.addProperty(FIELD_PERMISSION_REPLY, reply);
            json.addProperty(FIELD_PERMISSION_ADDTOSPRINGBOARD, addToSpringboard);
            json.addProperty(FIELD_PERMISSION_PARTICIPANTPROFILE, participantProfile);
            if (chatFeatures != null && chatFeatures.length > 0) {
                JsonArray jarr = new JsonArray();
                JsonParser parser = new JsonParser();
                for (String feature : chatFeatures) {
                    jarr.add(parser.parse(feature));
                }
                json.add(FIELD_PERMISSION_CHATFEATURES, jarr);
            }
            json.addProperty(FIELD_PERMISSION_DESTRUCTMESSAGE, destructMessage);
            json.addProperty(FIELD_PERMISSION_REPORTLOCATION, reportLocation);
            json.addProperty(FIELD_PERMISSION_NOTE, showNote);
            json.addProperty(FIELD_PERMISSION_ADDNOTE, addNote);
            json.addProperty(FIELD_PERMISSION_UPDATENOTE, updNote);
            json.addProperty(FIELD_PERMISSION_DELETENOTE, delNote);
            json.addProperty(FIELD_PERMISSION_DELETENOTECOMMENT, delComment);
            json.addProperty(FIELD_PERMISSION_ADDADMINS, addadmin);
            return json;
        }
    }
}
