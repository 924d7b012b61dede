/*
 * Base type for chat messages. It holds the fields that all message kinds share, reads them from a
 * Gson JsonObject in fromJsonObject, and writes them back in toJsonObject, which builds a nested
 * object by hand for a replied message. createInstanceByContentType maps a contentType string to a
 * factory and returns a new, empty subclass instance, or a TextTopic with a localized notice for
 * unknown types. toForwardTopic makes a blank copy of the same runtime class with fresh ids, and
 * subclasses extend it to copy their own fields. Keys missing from the JSON leave their fields
 * unchanged, so one object can be filled more than once.
 */
package com.lornevo.data.msgs;

import android.net.Uri;
import android.util.Log;

import com.lornevo.Json;
import com.lornevo.data.DataObject;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.factory.CancelCallFactory;
import com.lornevo.data.msgs.factory.ContactTopicFactory;
import com.lornevo.data.msgs.factory.EndCallFactory;
import com.lornevo.data.msgs.factory.ITopicFactory;
import com.lornevo.data.msgs.factory.LinkTopicFactory;
import com.lornevo.data.msgs.factory.LocationTopicFactory;
import com.lornevo.data.msgs.factory.MediaTopicFactory;
import com.lornevo.data.msgs.factory.MissCallFactory;
import com.lornevo.data.msgs.factory.RefuseCallFactory;
import com.lornevo.data.msgs.factory.ShareLocationTopicFactory;
import com.lornevo.data.msgs.factory.SortRichTopicFactory;
import com.lornevo.data.msgs.factory.StickeropicFactory;
import com.lornevo.data.msgs.factory.TCCCallTopicFactory;
import com.lornevo.data.msgs.factory.TcTopicFactory;
import com.lornevo.data.msgs.factory.TextTopicFactory;
import com.lornevo.data.msgs.factory.ThumbnailMediaTopicFactory;
import com.lornevo.data.msgs.factory.VoipTopicFactory;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class Topic extends DataObject {

    private static final long serialVersionUID = -472894951545938051L;

    private static final String TAG = "Topic";

    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_COMEFROM = "from";
    public static final String FIELD_CONTENTTYPE = "contentType";
    public static final String FIELD_CREATETIME = "createTime";
    public static final String FIELD_PARENTTOPICID = "teid";
    public static final String FIELD_USER = "user";
    public static final String FIELD_ORIGINAL = "original";
    public static final String FIELD_SMALL = "small";
    public static final String FIELD_BIG = "big";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_RECALLED = "recalled";
    public static final String FIELD_SEQUENCE = "seq";
    public static final String FIELD_RID = "rid";
    public static final String FIELD_LENGTH = "length";
    public static final String FIELD_TRID = "trid";
    public static final String FIELD_FILENAME = "filename";
    public static final String FIELD_LATITUDE = "la";
    public static final String FIELD_LONGITUDE = "lo";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DURATION = "duration";

    public static final String FIELD_SEARCH_TETITLE = "title";
    public static final String FIELD_SEARCH_TEICON = "icon";
    public static final String FIELD_SEARCH_DELETED = "deleted";
    public static final String FIELD_CID = "cid";
    public static final String FIELD_AT = "at";
    public static final String FIELD_REPLIED_MSG = "rmsg";
    public static final String FIELD_CAPTION = "caption";

    /**
     * contentType values that createInstanceByContentType switches on to choose a factory. Several
     * values share one factory, such as image and video.
     */
    public static final String CONTENTTYPE_AUDIO = "audio";
    public static final String CONTENTTYPE_AUDIOCALL = "audiocall";
    public static final String CONTENTTYPE_ASSISTANT = "tccall";
    public static final String CONTENTTYPE_VIDEOCALL = "videocall";
    public static final String CONTENTTYPE_VOICECALL = "voicecall";
    public static final String CONTENTTYPE_PTTCALL = "pttcall";
    public static final String CONTENTTYPE_VIDEOCHAT = "videochat";
    public static final String CONTENTTYPE_FILE = "file";
    public static final String CONTENTTYPE_IMAGE = "image";
    public static final String CONTENTTYPE_LOCATION = "location";
    public static final String CONTENTTYPE_CONTACT = "contact";
    public static final String CONTENTTYPE_SYSTEM = "system";
    public static final String CONTENTTYPE_TEXT = "text";
    public static final String CONTENTTYPE_VIDEO = "video";
    public static final String CONTENTTYPE_HTML = "html";
    public static final String CONTENTTYPE_RICHTEXT = "rich";
    public static final String CONTENTTYPE_LINK = "link";
    public static final String CONTENTTYPE_SORTRICH = "sortrich";
    public static final String CONTENTTYPE_STICKER = "sticker";
    public static final String CONTENTTYPE_SHARELOCATION = "sharelocation";

    /**
     * Call-event contentType values, each mapped to its own factory in
     * createInstanceByContentType.
     */
    public static final String CONTENT_TYPE_CALL = "call";
    public static final String CONTENT_TYPE_MISS_CALL = "misscall";
    public static final String CONTENT_TYPE_REFUSE_CALL = "refusecall";
    public static final String CONTENT_TYPE_END_CALL = "endcall";
    public static final String CONTENT_TYPE_CANCEL_CALL = "cancelcall";

    private Uri mUri;
    private long createTime;
    /**
     * toJsonObject writes content as a plain string, but fromJsonObject never reads it.
     * fromJsonObject only reads content.filename, and only when content is an object.
     */
    private String content;
    private String terminal;
    protected String contentType;
    /**
     * Holds the JSON text of the ats list, for example ["u1","u2"]. It is set by fromJsonObject
     * and by toAtsJsonObject, never by setAts.
     */
    private String at;
    /**
     * rmsg keeps the raw replied-message value from JSON. rmsgL is its numeric form and is set
     * only when rmsg parses as a long.
     */
    private String rmsg;
    private Long rmsgL;
    @SerializedName(Topic.FIELD_PARENTTOPICID)
    private String topicEntityId;
    @SerializedName(Topic.FIELD_SEQUENCE)
    private Long sequence;
    /**
     * Neither read nor written by the JSON methods; it moves only through its getter and setter.
     */
    private Long sendingSeq;
    /**
     * fromJsonObject copies this from user.getId() when it parses a user object, and toJsonObject
     * writes it under the user key.
     */
    private String userId;
    private Double la;
    private Double lo;
    /**
     * Set only through setRepliedMsg. fromJsonObject keeps just the reply reference in rmsg, while
     * toJsonObject serializes this object under rmsg.
     */
    private RepliedMsg mRepliedMsg;
    @SerializedName(Topic.FIELD_USER)
    private SimpleUser user;

    /**
     * fromJsonObject reads these from the title, icon and deleted keys, but toJsonObject does not
     * write them back.
     */
    private String searchTeTitle;
    private String searchTeIcon;
    private boolean searchDeleted;
    private String cid;
    private String fileName;
    private boolean recalled;
    /**
     * Arrives in JSON as a string that holds JSON text and is parsed into a Reserve.
     * toReserveString turns it back into such text, while toJsonObject leaves it out.
     */
    private Reserve reserve;

    public Long getRmsgL() {
        return rmsgL;
    }

    public void setRmsgL(Long rmsgL) {
        this.rmsgL = rmsgL;
    }

    public String getRmsg() {
        return rmsg;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public String getAt() {
        return at;
    }

    public RepliedMsg getRepliedMsg() {
        return mRepliedMsg;
    }

    public void setRepliedMsg(RepliedMsg msg) {
        this.mRepliedMsg = msg;
    }

    /**
     * Any id that is null or not exactly 24 characters long counts as locally assigned. A UUID
     * from toForwardTopic has 36 characters, so forwarded copies count as local.
     */
    public boolean isLocalID() {
        if (this.id == null || this.id.length() != 24) {
            return true;
        }
        return false;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTopicEntityId() {
        return topicEntityId;
    }

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Long getSendingSeq() {
        return sendingSeq;
    }

    public void setSendingSeq(Long sendingSeq) {
        this.sendingSeq = sendingSeq;
    }

    public Double getLa() {
        return la;
    }

    public void setLa(Double la) {
        this.la = la;
    }

    public Double getLo() {
        return lo;
    }

    public void setLo(Double lo) {
        this.lo = lo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isRecalled() {
        return recalled;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change what toJsonObject
     * writes. It is null until ats are parsed or set.
     */
    public List<String> getAts() {
        return ats;
    }

    public Reserve getReserve() {
        return reserve;
    }

    public void setReserve(Reserve reserve) {
        this.reserve = reserve;
    }

    public String toReserveString() {
        return reserve != null ? Json.getInstance().toJson(reserve) : null;
    }

    @Override
    public void fromJsonObject(JsonObject jobj) {
        // Null or non-object input leaves every field untouched. Only the keys that are present
        // change their fields.
        if (null != jobj && jobj.isJsonObject()) {
            super.fromJsonObject(jobj);

            JsonElement jele = jobj.get(FIELD_COMEFROM);
            if (null != jele) {
                terminal = jele.getAsString();
            }

            // The reply reference is kept as text and, where numeric, as a long. No RepliedMsg
            // object is rebuilt here.
            jele = jobj.get(FIELD_REPLIED_MSG);
            if (null != jele) {
                processReplyMsg(jele);
            }

            // Only a primitive reserve is parsed, its string being JSON text for Reserve. An
            // object or array under this key is skipped.
            jele = jobj.get("reserve");
            if (null != jele && jele.isJsonPrimitive() && !jele.isJsonNull()) {
                String reserveString = jele.getAsString();
                reserve = Json.getInstance().fromJson(reserveString, Reserve.class);
            }

            // at must be a JSON array, because Gson's getAsJsonArray throws IllegalStateException
            // otherwise. Each element is read as a string into a new ats list that replaces any
            // earlier one, and at keeps the array's JSON text.
            jele = jobj.get("at");
            if (null != jele) {
                JsonArray jarray = jele.getAsJsonArray();
                if (null != jarray) {
                    at = jarray.toString();
                    ats = new ArrayList<>();
                    for (int i = 0; i < jarray.size(); i++) {
                        ats.add(jarray.get(i).getAsString());
                    }
                }
            }

            // fileName is taken from the filename key inside an object content. A string content
            // leaves fileName unchanged.
            jele = jobj.get(FIELD_CONTENT);
            if (null != jele && jele.isJsonObject()) {
                JsonObject jcon = jele.getAsJsonObject();
                if (null != jcon) {
                    jele = jcon.get(FIELD_FILENAME);
                    if (null != jele) {
                        fileName = jele.getAsString();
                    }
                }
            }

            jele = jobj.get(FIELD_CONTENTTYPE);
            if (null != jele) {
                contentType = jele.getAsString();
            }

            jele = jobj.get(FIELD_CREATETIME);
            if (null != jele) {
                createTime = jele.getAsLong();
            }

            jele = jobj.get(FIELD_PARENTTOPICID);
            if (null != jele) {
                topicEntityId = jele.getAsString();
            }

            jele = jobj.get(FIELD_SEQUENCE);
            if (null != jele) {
                sequence = jele.getAsLong();
            }

            // A user object builds a new SimpleUser and copies its id into userId. A user given as
            // a bare string is ignored here.
            jele = jobj.get(FIELD_USER);
            if (null != jele && jele.isJsonObject()) {
                JsonObject juser = jele.getAsJsonObject();
                user = new SimpleUser();
                user.fromJsonObject(juser);
                userId = user.getId();
            }

            jele = jobj.get(FIELD_LATITUDE);
            if (null != jele) {
                la = jele.getAsDouble();
            }
            jele = jobj.get(FIELD_LONGITUDE);
            if (null != jele) {
                lo = jele.getAsDouble();
            }

            jele = jobj.get(FIELD_SEARCH_TETITLE);
            if (null != jele) {
                searchTeTitle = jele.getAsString();
            }
            jele = jobj.get(FIELD_SEARCH_TEICON);
            if (null != jele) {
                searchTeIcon = jele.getAsString();
            }
            jele = jobj.get(FIELD_SEARCH_DELETED);
            if (null != jele) {
                searchDeleted = jele.getAsBoolean();
            }
            jele = jobj.get(FIELD_CID);
            if (null != jele) {
                cid = jele.getAsString();
            }
            jele = jobj.get(FIELD_RECALLED);
            if (null != jele) {
                recalled = jele.getAsBoolean();
            }
        }
    }

    private void processReplyMsg(JsonElement jele) {
        // rmsg always takes the new text, but rmsgL changes only when that text parses as a long.
        // For example, "1024" gives 1024L, while "abc" throws NumberFormatException, which is
        // logged and leaves rmsgL at its previous value.
        this.rmsg = jele.getAsString();
        try {
            rmsgL = Long.valueOf(this.rmsg);
        } catch (Exception e) {
            Log.e(TAG, "processReplyMsg: ", e);
        }
    }

    @Override
    public JsonObject toJsonObject() {
        // Optional fields are written only when set: null references and a createTime of 0 are
        // left out, while recalled is written every time.
        JsonObject rs = super.toJsonObject();
        if (null != content) {
            rs.addProperty(FIELD_CONTENT, content);
        }
        if (null != terminal) {
            rs.addProperty(FIELD_COMEFROM, terminal);
        }
        if (null != contentType) {
            rs.addProperty(FIELD_CONTENTTYPE, contentType);
        }
        if (createTime != 0L) {
            rs.addProperty(FIELD_CREATETIME, createTime);
        }
        if (null != topicEntityId) {
            rs.addProperty(FIELD_PARENTTOPICID, topicEntityId);
        }
        if (null != sequence) {
            rs.addProperty(FIELD_SEQUENCE, sequence);
        }
        // Only the id string goes under user, not the whole object that fromJsonObject reads under
        // the same key.
        if (null != userId) {
            rs.addProperty(FIELD_USER, userId);
        }
        // A non-null but empty ats still writes an empty array here, unlike toAtsJsonObject, which
        // returns null for an empty list.
        if (null != ats) {
            JsonArray jarray = new JsonArray();
            for (String at : ats) {
                jarray.add(at);
            }
            rs.add("at", jarray);
        }
        // The replied message becomes a nested object holding the common fields and the user, plus
        // content chosen by its runtime type. Image content is a nested object and text content is
        // a plain string. Location, file, link and video content are JSON text stored as a string.
        if (mRepliedMsg != null) {
            JsonObject jobj = new JsonObject();
            jobj.addProperty("contentType", mRepliedMsg.getContentType());
            jobj.addProperty("createTime", mRepliedMsg.getCreateTime());
            jobj.addProperty("id", mRepliedMsg.getId());
            jobj.addProperty("seq", mRepliedMsg.getSeq());
            jobj.addProperty("teid", mRepliedMsg.getTeid());

            JsonObject juser = new JsonObject();
            // The user key is added only when the replied message has a user.
            if (null != mRepliedMsg.getUser()) {
                juser.addProperty("id", mRepliedMsg.getUser().getId());
                juser.addProperty("icon", mRepliedMsg.getUser().getIcon());
                juser.addProperty("name", mRepliedMsg.getUser().getName());
                jobj.add("user", juser);
            }

            if (mRepliedMsg instanceof ImageRepliedMsg) {
                JsonObject jcontent = new JsonObject();
                ImageRepliedMsg.ImageReplyContent irmc = ((ImageRepliedMsg) mRepliedMsg).getContent();
                if (null != irmc) {
                    jcontent.addProperty(FIELD_LENGTH, irmc.getLength());
                    jcontent.addProperty(FIELD_NAME, irmc.getName());
                    jcontent.addProperty(FIELD_RID, irmc.getRid());
                    jcontent.addProperty(FIELD_TRID, irmc.getTrid());
                    JsonArray jbig = new JsonArray();
                    // big is written only when it has exactly two entries. Each Integer becomes a
                    // JSON number by parsing its decimal text, so {640, 480} gives [640,480], and
                    // a null entry parses to JSON null.
                    Integer[] bigs = irmc.getBig();
                    JsonParser jparser = new JsonParser();
                    if (null != bigs && bigs.length == 2) {
                        for (int i = 0; i < 2; i++) {
                            jbig.add(jparser.parse(bigs[i] + ""));
                        }
                        jcontent.add(FIELD_BIG, jbig);
                    }
                    Integer[] smalls = irmc.getSmall();
                    // small is written whenever it is non-null but is filled only when it has
                    // exactly two entries, so a three-entry array is written as [].
                    if (null != smalls) {
                        JsonArray jsmall = new JsonArray();
                        if (smalls.length == 2) {
                            for (int i = 0; i < 2; i++) {
                                jsmall.add(jparser.parse(smalls[i] + ""));
                            }
                        }
                        jcontent.add(FIELD_SMALL, jsmall);
                    }
                }
                // Added even when the image content is null, in which case it is an empty object.
                jobj.add(FIELD_CONTENT, jcontent);
            }

            if ((mRepliedMsg instanceof TextReplyMsg)) {
                jobj.addProperty(FIELD_CONTENT, ((TextReplyMsg) mRepliedMsg).getContent());
            }

            if ((mRepliedMsg instanceof LocationReplyMsg)) {
                LocationReplyMsg.LocationReplyContent irmc = ((LocationReplyMsg) mRepliedMsg).getContent();
                jobj.addProperty(FIELD_CONTENT, Json.getInstance().toJson(irmc));
            }

            if ((mRepliedMsg instanceof FileReplyMsg)) {
                FileReplyMsg.FileReplyContent irmc = ((FileReplyMsg) mRepliedMsg).getContent();
                jobj.addProperty(FIELD_CONTENT, Json.getInstance().toJson(irmc));
            }

            if ((mRepliedMsg instanceof LinkReplyMsg)) {
                LinkReplyMsg.LinkReplyContent irmc = ((LinkReplyMsg) mRepliedMsg).getContent();
                jobj.addProperty(FIELD_CONTENT, Json.getInstance().toJson(irmc));
            }

            if ((mRepliedMsg instanceof VideoReplyMsg)) {
                VideoReplyContent irmc = ((VideoReplyMsg) mRepliedMsg).getContent();
                jobj.addProperty(FIELD_CONTENT, Json.getInstance().toJson(irmc));
            }

            rs.add(FIELD_REPLIED_MSG, jobj);
        }
        if (null != la) {
            rs.addProperty(FIELD_LATITUDE, la);
        }
        if (null != lo) {
            rs.addProperty(FIELD_LONGITUDE, lo);
        }
        if (null != cid) {
            rs.addProperty(FIELD_CID, cid);
        }

        rs.addProperty(FIELD_RECALLED, this.recalled);
        return rs;
    }

    /**
     * Mentioned user entries, filled by fromJsonObject or setAts. The at string mirrors them only
     * after fromJsonObject or toAtsJsonObject runs.
     */
    private List<String> ats;

    /**
     * Returns null for a null or empty list, and otherwise a new array of the entries. As a side
     * effect it refreshes at with that array's JSON text.
     */
    public JsonArray toAtsJsonObject() {
        JsonArray jarray = null;
        if (null != ats && ats.size() > 0) {
            jarray = new JsonArray();
            for (String at : ats) {
                jarray.add(at);
            }
            this.at = jarray.toString();
        }
        return jarray;
    }

    /**
     * Returns the numeric reply reference as text, or null when rmsg never parsed as a long. For
     * example, rmsg "0042" gives rmsgL 42 and a result of "42".
     */
    public String toReplyMsgSeq() {
        if (rmsgL == null) {
            return null;
        }
        return String.valueOf(rmsgL);
    }

    /**
     * Serializes the whole RepliedMsg through the shared Json instance, unlike the hand-built
     * nested object in toJsonObject. Returns null when there is no replied message.
     */
    public String toReplyMsg() {
        return mRepliedMsg != null ? Json.getInstance().toJson(mRepliedMsg) : null;
    }

    /**
     * The base type has no typed content, so this returns an empty object and
     * fromContentJsonElement does nothing.
     */
    public JsonElement toContentJsonElement() {
        return new JsonObject();
    }

    public void fromContentJsonElement(JsonElement elem) {

    }

    /**
     * Creates a blank object of the same runtime class by reflection, which needs an accessible
     * no-argument constructor; on failure it prints the stack trace and returns null. Only
     * contentType is copied, and one fresh random UUID serves as both id and cid.
     */
    public Topic toForwardTopic() {
        Topic rs = null;
        try {
            rs = this.getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        rs.setContentType(this.contentType);
        String newid = UUID.randomUUID().toString();
        rs.setId(newid);
        rs.setCid(newid);
        return rs;
    }

    /**
     * Maps a contentType to a factory and returns that factory's new, empty topic. ct must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    public static Topic createInstanceByContentType(String ct) {
        ITopicFactory factory = null;
        switch (ct) {
            case CONTENTTYPE_TEXT:
                factory = new TextTopicFactory();
                break;
            // Image and video share the thumbnail-media factory and audio and file share the plain
            // media factory. All five call types below share VoipTopicFactory, and system messages
            // reuse the text factory.
            case CONTENTTYPE_IMAGE:
            case CONTENTTYPE_VIDEO:
                factory = new ThumbnailMediaTopicFactory();
                break;
            case CONTENTTYPE_AUDIO:
            case CONTENTTYPE_FILE:
                //same.
                factory = new MediaTopicFactory();
                break;
            case CONTENTTYPE_CONTACT:
                factory = new ContactTopicFactory();
                break;
            case CONTENTTYPE_LOCATION:
                factory = new LocationTopicFactory();
                break;
            case CONTENTTYPE_LINK:
                factory = new LinkTopicFactory();
                break;
            case CONTENTTYPE_SYSTEM:
                factory = new TextTopicFactory();
                break;
            case CONTENTTYPE_SORTRICH:
                factory = new SortRichTopicFactory();
                break;
            case CONTENTTYPE_SHARELOCATION:
                factory = new ShareLocationTopicFactory();
                break;
            case CONTENTTYPE_STICKER:
                factory = new StickeropicFactory();
                break;
            case CONTENTTYPE_VOICECALL:
            case CONTENTTYPE_AUDIOCALL:
            case CONTENTTYPE_VIDEOCALL:
            case CONTENTTYPE_PTTCALL:
            case CONTENTTYPE_VIDEOCHAT:
                factory = new VoipTopicFactory();
                break;
            case CONTENTTYPE_ASSISTANT:
                factory = new TcTopicFactory();
                break;
            case CONTENT_TYPE_MISS_CALL:
                factory = new MissCallFactory();
                break;
            case CONTENT_TYPE_REFUSE_CALL:
                factory = new RefuseCallFactory();
                break;
            case CONTENT_TYPE_END_CALL:
                factory = new EndCallFactory();
                break;
            case CONTENT_TYPE_CANCEL_CALL:
                factory = new CancelCallFactory();
                break;
            case CONTENT_TYPE_CALL:
                factory = new TCCCallTopicFactory();
                break;
        }

        if (factory != null) {
            return factory.createTopic();
        } else {
            // Any unlisted type yields a text topic with a notice in English. The notice is
            // replaced by a Chinese one when the runtime language starts with "zh", such as
            // "zh-CN".
            TextTopic unsupportedContentTopic = (TextTopic) new TextTopicFactory().createTopic();
            unsupportedContentTopic.setText("Unsupported message type for current version.");
            if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null && com.lornevo.runtime.Runtime.getInstance().getCurLanguage().startsWith("zh")) {
                unsupportedContentTopic.setText("当前版本不支持该类型的消息。");
            }
            return unsupportedContentTopic;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A null user is replaced by SimpleUser.getDefaultSimpleUser() and stored, so later calls
     * return that same object.
     */
    public SimpleUser getUser() {
        if (user == null) {
            user = SimpleUser.getDefaultSimpleUser();
        }
        return user;
    }

    public void setUser(SimpleUser user) {
        this.user = user;
    }

    public String getSearchTeTitle() {
        return searchTeTitle;
    }

    public void setSearchTeTitle(String searchTeTitle) {
        this.searchTeTitle = searchTeTitle;
    }

    public String getSearchTeIcon() {
        return searchTeIcon;
    }

    public void setSearchTeIcon(String searchTeIcon) {
        this.searchTeIcon = searchTeIcon;
    }

    public boolean isSearchDeleted() {
        return searchDeleted;
    }

    public void setSearchIsDeleted(boolean isDeleted) {
        this.searchDeleted = isDeleted;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setAts(List<String> ats) {
        this.ats = ats;
    }

    @Override
    public String toString() {
        // Lists every field declared here except mUri; inherited fields such as id are not
        // included.
        return "Topic{" +
                "rmsg='" + rmsg + '\'' +
                ", rmsgL=" + rmsgL +
                ", reserve=" + reserve +
                ", content='" + content + '\'' +
                ", terminal='" + terminal + '\'' +
                ", contentType='" + contentType + '\'' +
                ", createTime=" + createTime +
                ", fileName='" + fileName + '\'' +
                ", ats=" + ats +
                ", at='" + at + '\'' +
                ", topicEntityId='" + topicEntityId + '\'' +
                ", sequence=" + sequence +
                ", sendingSeq=" + sendingSeq +
                ", userId='" + userId + '\'' +
                ", la=" + la +
                ", lo=" + lo +
                ", mRepliedMsg=" + mRepliedMsg +
                ", user=" + user +
                ", searchTeTitle='" + searchTeTitle + '\'' +
                ", searchTeIcon='" + searchTeIcon + '\'' +
                ", searchDeleted=" + searchDeleted +
                ", cid='" + cid + '\'' +
                ", recalled=" + recalled +
                '}';
    }
}
