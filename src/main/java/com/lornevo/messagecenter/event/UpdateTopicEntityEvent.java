/*
 * Carries a partial update to one topic entity. fromJsonObject copies whichever keys are present
 * into nullable fields, and updateNewParame later writes each set field onto a TopicEntity whose
 * id equals teId. A null field, or -1 for shareLocation, means the value was not sent, so an
 * update changes only the properties it carries. Participant and category arrays come from a
 * nested "obj" object. The two methods share state only through the fields, so parsing has to
 * happen before the merge.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.TopicEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UpdateTopicEntityEvent extends Event {
    public static final String FIELD_UPDATETOPICENTITYEVENT_TOPICENTITYID = "teid";

    public static final String FIELD_UPDATETOPICENTITYEVENT_TITLE = "title";
    public static final String FIELD_UPDATETOPICENTITYEVENT_UPDATETIME = "updateTime";
    public static final String FIELD_UPDATETOPICENTITYEVENT_ICON = "icon";
    public static final String FIELD_UPDATETOPICENTITYEVENT_ISADMIN = "admin";
    public static final String FIELD_UPDATETOPICENTITYEVENT_CURRENTSEQUENCE = "currentSeq";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTSEQUENCE = "latestSeq";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGE = "msg";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETYPE = "msgType";
    private static final String FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGEUSER = "msgUser";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGEUSERID = "msgUid";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETIME = "msgTime";
    private static final String FIELD_UPDATETOPICENTITYEVENT_PERMISSION = "perm";
    private static final String FIELD_UPDATETOPICENTITYEVENT_MUTE = "mute";
    private static final String FIELD_SHARELOCATION = "shareLocation";

    private static final long serialVersionUID = 7077369305114951219L;
    private Category[] categories;
    /**
     * These public fields can be filled by parsing or assigned directly by callers, and
     * updateNewParame treats null as "leave unchanged".
     */
    public Long createTime;
    public Long currentSequence;
    public String icon;
    public Boolean isAdmin;

    /**
     * Read from the literal key "latestRedDotSeq". Being primitive, it stays zero when the key is
     * absent, and it is reachable only through its getter and setter, not through the merge.
     */
    private long latestRedDotSeq;

    /**
     * Filled from the "latestSeq" key, and it stays null when that key is absent so the merge can
     * skip it.
     */
    public Long  lastestSequence;
    public SimpleUser latesMsgUser;
    public Long  latestMessageTime;
    public String latestMessageType;
    public String latestMessageUserId;
    public String latestTextMessage;
    public Long  updateTime;
    public Boolean mute;
    /**
     * Parallel to pIds: slot i of pIds holds the id of participants[i].
     */
    private ContactUserGroup participants[];
    public TopicEntity.Permission perm;
    private String pIds[];
    public String teId;
    public String title;
    public String type;
    public String url;
    public int shareLocation = -1;// 记录out位置共享总人数

    public UpdateTopicEntityEvent()
    {
    }
    
    /**
     * Each top-level key is read independently, and an absent key leaves its field untouched.
     * Filling the same instance twice therefore keeps values that the second payload omits.
     */
    @Override
    public void fromJsonObject(JsonObject event) {
        if (event != null && event instanceof JsonObject) {
            super.fromJsonObject(event);
            JsonObject object = event;
            JsonElement e = object.get(FIELD_UPDATETOPICENTITYEVENT_TOPICENTITYID);
            if (e != null)
                teId = e.getAsString();
            
            e = object.get("latestRedDotSeq");
            if (e != null)
                latestRedDotSeq = e.getAsLong();
            
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_TITLE);
            if (e != null)
                title = e.getAsString();
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_UPDATETIME);
            if (e != null)
                updateTime = e.getAsLong();
           e = object.get(FIELD_UPDATETOPICENTITYEVENT_ICON);
            if (e != null)
                icon = e.getAsString();
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_ISADMIN);
            if (e != null)
                isAdmin = Boolean.valueOf(e.getAsBoolean());

            // cs[0] feeds lastestSequence and cs[1] feeds currentSequence.
            String cs[] = { 
                    FIELD_UPDATETOPICENTITYEVENT_LATESTSEQUENCE, FIELD_UPDATETOPICENTITYEVENT_CURRENTSEQUENCE
            };
            e = object.get(cs[0]);
            if (e != null)
                lastestSequence = Long.valueOf(e.getAsLong());
            e = object.get(cs[1]);
            if (e != null)
                currentSequence = Long.valueOf(e.getAsLong());
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGE);
            if (e != null)
                latestTextMessage = e.getAsString();
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETYPE);
            if (e != null)
                latestMessageType = e.getAsString();
            
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGEUSERID);
            if (e != null)
                latestMessageUserId = e.getAsString();
            // "msgUser" is read after "msgUid" and overwrites latestMessageUserId with the
            // embedded user's id. For example, msgUid "a" together with a msgUser whose id is "b"
            // leaves "b".
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
            if (e != null && e.isJsonObject())
            {
                SimpleUser u = new SimpleUser();
                u.fromJsonObject(e.getAsJsonObject());
                latesMsgUser = u;
                latestMessageUserId = u.getId();
            }
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETIME);
            if (e != null)
                latestMessageTime = e.getAsLong();
            // A present "perm" must be a JSON object, or getAsJsonObject throws.
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_PERMISSION);
            if (e != null)
            {
                TopicEntity.Permission p = new TopicEntity.Permission();
                p.fromJsonObject(e.getAsJsonObject());
                perm = p;
            }
            e = object.get(FIELD_UPDATETOPICENTITYEVENT_MUTE);
            if (e != null)
                mute = e.getAsBoolean();
            e = object.get(FIELD_SHARELOCATION);
            if (e != null)
                shareLocation = e.getAsInt();
            // Nested arrays live under "obj". An array value there is skipped, and any other
            // non-object value makes getAsJsonObject throw.
            e = object.get("obj");
            if (e != null && !e.isJsonArray())
            {
                JsonObject objObject = e.getAsJsonObject();
                e = objObject.get("participants");
                if (e != null && e.isJsonArray())
                {
                    JsonArray a = e.getAsJsonArray();
                    // Both arrays are sized from the JSON array. A three-element array gives
                    // length 3 even when some elements are not objects; those slots stay null in
                    // both arrays.
                    participants = new ContactUserGroup[a.size()];
                    pIds = new String[a.size()];
                    for (int i = 0; i < a.size(); i++)
                        if ((e = a.get(i)) != null && e.isJsonObject())
                        {
                            ContactUserGroup cu = new ContactUserGroup();
                            cu.fromJsonObject(e.getAsJsonObject());
                            participants[i] = cu;
                            pIds[i] = cu.getId();
                        }

                }
                // Unlike participants, this accepts any non-null value and calls getAsJsonArray,
                // which throws if the value is not an array. Null elements leave their slot null.
                e = objObject.get("categories");
                if (e != null && !e.isJsonNull())
                {
                    JsonArray a = e.getAsJsonArray();
                    categories = new Category[a.size()];
                    for (int i = 0; i < a.size(); i++)
                        if ((e = a.get(i)) != null && !e.isJsonNull())
                        {
                            Category c = new Category();
                            c.fromJsonObject(e.getAsJsonObject());
                            categories[i] = c;
                        }

                }
            }
        }
    }
    
    public long getLatestRedDotSeq() {
    	return latestRedDotSeq;
    }
    
    public void setLatestRedDotSeq(long latestRedDotSeq) {
    	this.latestRedDotSeq = latestRedDotSeq;
    }
    
    
    
    /**
     * Merges this event into topicEntity only when the entity's id equals teId, and does nothing
     * otherwise. Each field is copied only if it was set, so properties not sent keep their stored
     * values. topicEntity and its id must be non-null, or the first check throws.
     */
    public void updateNewParame(TopicEntity topicEntity)
    {
        if (!topicEntity.getId().equals(teId))
            return;
        if (title != null)
            topicEntity.setTitle(title);
        if (icon != null)
            topicEntity.setIcon(icon);
        if (type != null)
            topicEntity.setType(type);
        if (url != null)
            topicEntity.setUrl(url);
        if (createTime != null)
            topicEntity.setCreateTime(createTime);

        if (updateTime != null)
            topicEntity.setUpdateTime(updateTime);
        if(perm != null)
            topicEntity.setPerm(perm);
        if(lastestSequence != null)
            topicEntity.setLastestSequence(lastestSequence);
        // currentSequence only moves forward. With a stored value of 10, an incoming 8 is ignored
        // and an incoming 12 is applied. A null stored value takes any incoming one.
        if(currentSequence != null)
        {
            Long masCurrSeq = topicEntity.getCurrentSequence();
            if(null == masCurrSeq || currentSequence > masCurrSeq)
            {
                topicEntity.setCurrentSequence(currentSequence);
            }
        }
        if(isAdmin != null)
        {
            topicEntity.setIsAdmin(isAdmin);
        }
        if (latestTextMessage != null)
            topicEntity.setLatestTextMessage(latestTextMessage);
        if (latestMessageType != null)
            topicEntity.setLatestMessageType(latestMessageType);
        if(latestMessageTime != null)
            topicEntity.setLatestMessageTime(latestMessageTime);
        if( latestMessageUserId != null)
            topicEntity.setLatestMessageUserId(latestMessageUserId);
        if (latesMsgUser != null)
            topicEntity.setLatesMsgUser(latesMsgUser);  
        // An empty participants array still replaces the entity's participants with an empty
        // array, but pIds is left alone because of the length check.
        if(pIds != null 
                && pIds.length > 0)
            topicEntity.setpIds(pIds);
        if (participants != null)
            topicEntity.setParticipants(participants);
        if (categories != null)
            topicEntity.setCategories(categories);
        if(mute != null)
            topicEntity.setMute(mute);
        // An absent key leaves -1, which this check skips, so the stored count stays.
        if(shareLocation >= 0)
            topicEntity.setShareLocation(shareLocation);
    }
    
}
