/*
 * Models one conversation entry and fills it from a Gson JsonObject. Top-level keys give the time,
 * title, type, origin and author; a nested content object gives icon, site and desp; and the first
 * element of the perm array becomes a nested Permission. Permission turns numeric flags into
 * booleans, and toJsonObject turns them back, with defaults for any flag the JSON omits. Sessions
 * sort newest first by time through compareTo, with untimed ones last. fromJsonObject only
 * overwrites fields whose keys are present, so repeated calls merge data into the same object.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * The natural order is by time rather than identity, so sorting a list of sessions with this order
 * puts the latest activity first.
 */
public class Session extends DataObject implements Comparable<Session>, Serializable {
    private static final long serialVersionUID = 3422054412680254622L;

    /**
     * Integer codes for the type field, which fromJsonObject fills from the "type" key with
     * getAsInt.
     */
    public static Integer TYPE_SINGLECHAT = 1;                  //单聊
    public static Integer TYPE_GROUPCHAT_FREE = 2;          //讨论组
    public static Integer TYPE_GROUPCHAT_ADMIN = 3;         //一般群聊
    public static Integer TYPE_GROUPCHAT_EVENT = 4;         //事件群聊
    public static Integer TYPE_GROUPCHAT_REPO = 5;          //关于某个知识库消息的群聊

    /**
     * JSON keys. fromJsonObject reads utime, title, content, type, from, uid_Info and perm at the
     * top level, and reads icon, site and desp only inside the content object.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CTIME = "ctime";
    public static final String FIELD_UTIME = "utime";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_CTYPE = "ctype";
    public static final String FIELD_AFFI = "affi";
    public static final String FIELD_PERM = "perm";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_SITE = "site";
    public static final String FIELD_DESP = "desp";
    public static final String FIELD_FROM = "from";
    public static final String FIELD_UID_INFO = "uid_Info";

    /**
     * Role codes are Strings, the same type Permission stores from its "roleId" key.
     */
    public static final String ROLEID_ANY = "*";
    public static final String ROLEID_ADMIN = "0";
    public static final String ROLEID_SUBADMIN = "1";
    public static final String ROLEID_USER = "2";

    private String title;                   // 最近会话名称
    /**
     * Filled from "utime", not "ctime". It stays null when that key is absent, and compareTo then
     * sorts the session after all timed ones.
     */
    private Long time;                      // 最近会话时间
    /**
     * fromJsonObject never writes lastWord, unread or lastSpeaker; only their setters change them.
     */
    private String lastWord;                // 最近会话信息
    private Integer type;                   // 最近会话类型
    private int unread;                     // 会话未读数
    /**
     * Null on a new Session until fromJsonObject runs; see the perm rules there for when it stays
     * null.
     */
    private Permission permission;          // 我在该群组的权限
    /**
     * icon, site and desp come only from the nested content object, never from top-level keys.
     */
    private String icon;                    // 群组图标
    private SimpleUser lastSpeaker;         // 最近会话发言者
    private SimpleUser author;              // 该群组创建者
    private String site;                    //本组所在会议地点
    /**
     * Read from the "from" key.
     */
    private String comeFrom;                // 会话来源
    private String desp;                    //描述会议

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getLastWord() {
        return lastWord;
    }

    public void setLastWord(String lastWord) {
        this.lastWord = lastWord;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public SimpleUser getLastSpeaker() {
        return lastSpeaker;
    }

    public void setLastSpeaker(SimpleUser lastSpeaker) {
        this.lastSpeaker = lastSpeaker;
    }

    public SimpleUser getAuthor() {
        return author;
    }

    public void setAuthor(SimpleUser author) {
        this.author = author;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        // A null argument is ignored and leaves every field as it was.
        if (jsonObject != null && jsonObject.isJsonObject()) {
            // The superclass reads its own fields from the same object before this class reads its
            // keys.
            super.fromJsonObject(jsonObject);
            // Each key below is optional. An absent key keeps the current value, so calling this
            // on an existing Session merges new data instead of resetting it.
            JsonElement timeElement = jsonObject.get(FIELD_UTIME);
            if (timeElement != null) {
                time = timeElement.getAsLong();
            }
            JsonElement titleElement = jsonObject.get(FIELD_TITLE);
            if (titleElement != null) {
                title = titleElement.getAsString();
            }
            // If content is missing or is not an object, for example a plain string, then icon,
            // site and desp all keep their old values.
            JsonElement contentElement = jsonObject.get(FIELD_CONTENT);
            if (contentElement != null && contentElement.isJsonObject()) {
                JsonObject contentObject = contentElement.getAsJsonObject();
                JsonElement iconElement = contentObject.get(FIELD_ICON);
                if (iconElement != null) {
                    icon = iconElement.getAsString();
                }
                JsonElement siteElement = contentObject.get(FIELD_SITE);
                if (siteElement != null) {
                    site = siteElement.getAsString();
                }
                JsonElement despElement = contentObject.get(FIELD_DESP);
                if (despElement != null) {
                    desp = despElement.getAsString();                   //描述会议
                }

            }
            JsonElement typeElement = jsonObject.get(FIELD_TYPE);
            if (typeElement != null) {
                type = typeElement.getAsInt();
            }
            JsonElement fromElement = jsonObject.get(FIELD_FROM);
            if (fromElement != null) {
                comeFrom = fromElement.getAsString();
            }
            // uid_Info becomes a fresh SimpleUser that replaces the previous author rather than
            // updating it. A value that is not an object is ignored.
            JsonElement authorElement = jsonObject.get(FIELD_UID_INFO);
            if (authorElement != null && authorElement.isJsonObject()) {
                SimpleUser simpleUser = new SimpleUser();
                simpleUser.fromJsonObject(authorElement.getAsJsonObject());
                author = simpleUser;
            }
            // Only element 0 of perm is read. Example: perm [{"reply":1}] gives a Permission with
            // canReply false and every other flag at its default. A missing or non-array perm
            // assigns an all-default Permission. An empty array [] assigns nothing, so permission
            // keeps its old value, which is null on a new Session.
            JsonElement permissionElement = jsonObject.get(FIELD_PERM);
            Permission permission = new Permission();
            if (permissionElement != null && permissionElement.isJsonArray()) {
                JsonArray permJsonObject = permissionElement.getAsJsonArray();
                if (permJsonObject.size() > 0) {
                    permission.fromJsonObject(permJsonObject.get(0).getAsJsonObject());
                    this.permission = permission;
                }
            } else {
                this.permission = permission;
            }
        }
    }

    /**
     * Boolean permission flags. Each flag has a default that holds when its key is absent from the
     * JSON. On the wire most keys use 0 for true and any other number for false, but clist and
     * toall use 1 for true.
     */
    public static class Permission implements Serializable {
        private static final long serialVersionUID = -7613748985393712665L;

        /**
         * Defaults: eight flags start true, while toAll, forceAddToSpringboard and tempLeave start
         * false.
         */
        private boolean canLeave = true;
        private boolean hideMsisdn = true;
        private boolean showParticipants = true;
        private boolean canAddParticipants = true;
        private boolean toAll = false;
        private boolean enableWhispter = true;
        /**
         * Has no getter or setter. It is set only from "clist" and written back by toJsonObject.
         */
        private boolean showInContactList = true;
        private boolean canReply = true;
        private boolean canAddToSpringboard = true;
        private boolean forceAddToSpringboard = false;

        /**
         * Set only by leave code 2 or by setTempLeave. Leave codes 0 and 1 do not clear it.
         */
        private boolean tempLeave = false;

        /**
         * Stays null unless the roleId key is present and not JSON null.
         */
        private String roleId;

        private final String FIELD_CLIST = "clist";
        private final String FIELD_TOALL = "toall";
        private final String FIELD_LEAVE = "leave";
        private final String FIELD_ADDPAR = "addpar";
        private final String FIELD_WHISPER = "whisper";
        private final String FIELD_ADDSB = "addsb";
        private final String FIELD_NOMSISDN = "nomsisdn";
        private final String FIELD_CANREPLY = "reply";
        private final String FIELD_FORCEADDTOSPRINGBOARD = "syncsb";
        public final String FIELD_SHOWPARTICIPANTS = "partits";
        public final String FIELD_ROLEID = "roleId";

        public boolean isHideMsisdn() {
            return hideMsisdn;
        }

        public void setHideMsisdn(boolean hideMsisdn) {
            this.hideMsisdn = hideMsisdn;
        }

        public boolean isCanLeave() {
            return canLeave;
        }

        public void setCanLeave(boolean canLeave) {
            this.canLeave = canLeave;
        }

        public boolean isShowParticipants() {
            return showParticipants;
        }

        public void setShowParticipants(boolean showParticipants) {
            this.showParticipants = showParticipants;
        }

        public boolean isCanAddParticipants() {
            return canAddParticipants;
        }

        public void setCanAddParticipants(boolean canAddParticipants) {
            this.canAddParticipants = canAddParticipants;
        }

        public boolean isEnableWhispter() {
            return enableWhispter;
        }

        public void setEnableWhispter(boolean enableWhispter) {
            this.enableWhispter = enableWhispter;
        }

        public boolean isCanReply() {
            return canReply;
        }

        public void setCanReply(boolean canReply) {
            this.canReply = canReply;
        }

        public boolean isCanAddToSpringboard() {
            return canAddToSpringboard;
        }

        public void setCanAddToSpringboard(boolean canAddToSpringboard) {
            this.canAddToSpringboard = canAddToSpringboard;
        }

        public boolean isForceAddToSpringboard() {
            return forceAddToSpringboard;
        }

        public void setForceAddToSpringboard(boolean forceAddToSpringboard) {
            this.forceAddToSpringboard = forceAddToSpringboard;
        }

        public boolean isTempLeave() {
            return tempLeave;
        }

        public void setTempLeave(boolean tempLeave) {
            this.tempLeave = tempLeave;
        }

        public void fromJsonObject(JsonObject jsonObject) {
            if (jsonObject != null && jsonObject.isJsonObject()) {
                JsonElement permissionElement = jsonObject.get(FIELD_LEAVE);
                if (permissionElement != null) {
                    int leave = permissionElement.getAsInt();
                    // Leave codes: 0 allows leaving, 1 forbids it, and 2 forbids it and also sets
                    // tempLeave. Any other code changes nothing. Example: leave 2 gives canLeave
                    // false and tempLeave true.
                    switch (leave) {
                        case 1:
                            canLeave = false;
                            break;
                        case 2:// 临时退出的
                            tempLeave = true;
                            canLeave = false;
                            break;
                        case 0:
                            canLeave = true;
                            break;
                        default:
                            break;
                    }
                }
                // From addpar through nomsisdn, 0 means true and any other number means false.
                // Example: addpar 1 gives canAddParticipants false.
                permissionElement = jsonObject.get(FIELD_ADDPAR);
                if (permissionElement != null) {
                    canAddParticipants = permissionElement.getAsInt() == 0;
                }
                permissionElement = jsonObject.get(FIELD_ADDSB);
                if (permissionElement != null) {
                    canAddToSpringboard = permissionElement.getAsInt() == 0;
                }
                permissionElement = jsonObject.get(FIELD_CANREPLY);
                if (permissionElement != null) {
                    canReply = permissionElement.getAsInt() == 0;
                }
                permissionElement = jsonObject.get(FIELD_WHISPER);
                if (permissionElement != null) {
                    enableWhispter = permissionElement.getAsInt() == 0;
                }
                // The same rule applies here, so syncsb 0 turns forceAddToSpringboard on even
                // though it defaults to false.
                permissionElement = jsonObject.get(FIELD_FORCEADDTOSPRINGBOARD);
                if (permissionElement != null) {
                    forceAddToSpringboard = permissionElement.getAsInt() == 0;
                }
                permissionElement = jsonObject.get(FIELD_SHOWPARTICIPANTS);
                if (permissionElement != null) {
                    showParticipants = permissionElement.getAsInt() == 0;
                }
                permissionElement = jsonObject.get(FIELD_NOMSISDN);
                if (permissionElement != null) {
                    hideMsisdn = permissionElement.getAsInt() == 0;
                }
                permissionElement = jsonObject.get(FIELD_ROLEID);
                // Unlike the other keys, an explicit JSON null is skipped here and roleId keeps
                // its previous value.
                if (permissionElement != null && !permissionElement.isJsonNull()) {
                    setRoleId(permissionElement.getAsString());
                }
                permissionElement = jsonObject.get(FIELD_CLIST);
                // clist and toall reverse the rule: only 1 gives true. For example, clist 0 or
                // clist 2 gives showInContactList false.
                if (permissionElement != null) {
                    showInContactList = permissionElement.getAsInt() == 1;
                }
                permissionElement = jsonObject.get(FIELD_TOALL);
                if (permissionElement != null) {
                    toAll = permissionElement.getAsInt() == 1;
                }
            }
        }

        /**
         * Always writes ten keys, plus roleId when it is set, using the same number codes that
         * fromJsonObject reads.
         */
        public JsonObject toJsonObject() {
            JsonObject jsonObject = new JsonObject();
            // tempLeave takes priority: when it is set, leave is written as 2 whatever canLeave
            // holds. Reading that 2 back gives canLeave false.
            if (isTempLeave()) {
                jsonObject.addProperty(FIELD_LEAVE, 2);
            } else {
                jsonObject.addProperty(FIELD_LEAVE, !canLeave ? 1 : 0);
            }
            // An allowed flag is written as 0 and a denied one as 1. Example: canReply false
            // writes reply 1, which fromJsonObject reads back as false.
            jsonObject.addProperty(FIELD_ADDPAR, !canAddParticipants ? 1 : 0);
            jsonObject.addProperty(FIELD_ADDSB, !canAddToSpringboard ? 1 : 0);
            jsonObject.addProperty(FIELD_CANREPLY, !canReply ? 1 : 0);
            jsonObject.addProperty(FIELD_WHISPER, !enableWhispter ? 1 : 0);
            jsonObject.addProperty(FIELD_FORCEADDTOSPRINGBOARD, !forceAddToSpringboard ? 1 : 0);
            jsonObject.addProperty(FIELD_SHOWPARTICIPANTS, !showParticipants ? 1 : 0);
            jsonObject.addProperty(FIELD_NOMSISDN, !hideMsisdn ? 1 : 0);
            // The roleId key is omitted while roleId is null.
            if (roleId != null) {
                jsonObject.addProperty(FIELD_ROLEID, roleId);
            }
            // These two are written directly, with true as 1, matching how fromJsonObject reads
            // them.
            jsonObject.addProperty(FIELD_CLIST, showInContactList ? 1 : 0);
            jsonObject.addProperty(FIELD_TOALL, toAll ? 1 : 0);
            return jsonObject;
        }

        public boolean isToAll() {
            return toAll;
        }

        public void setToAll(boolean toAll) {
            this.toAll = toAll;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    /**
     * Descending by time: 200 against 100 gives -1, so 200 sorts first. A null time compares
     * as greater than any set time and goes to the end; two null times compare as equal. The
     * argument must not be null.
     */
    @Override
    public int compareTo(Session another) {
        if (this.time == null) {
            return another.time == null ? 0 : 1;
        } else if (another.time == null) {
            return -1;
        } else {
            // Long.compareTo yields only -1, 0 or 1, so negating it cannot overflow.
            return -(this.time.compareTo(another.time));
        }

    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }
}
