/*
 * Builds a compact record of a cached entity, either a topic or a URL, and serializes it with
 * short keys. The fromTopicEntity and fromUrlEntity methods fill the fields from database entities
 * and set entityType to the matching constant. toJsonObject then writes only the fields that are
 * set. rstime is written only when it is positive, and mcseq never appears in the JSON.
 */
package com.lornevo.data;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonObject;

/**
 * 通用数据（缓存数据模板）
 */

public class EntityData {
    public static final  String FIELD_ENTITYDATA_ENTITYID= "eid";
    public static final  String FIELD_ENTITYDATA_UPDATETIME= "utime";
    public static final  String FIELD_ENTITYDATA_SEQUENCE= "seq";
    public static final  String FIELD_ENTITYDATA_CURSEQUENCE= "cseq";
    public static final  String FIELD_ENTITYDATA_ENTITYTYPE= "type";
    public static final  String FIELD_ENTITYDATA_RSTIME= "rstime";

    /**
     * Copied from a topic entity but not included in toJsonObject. It is available only through
     * its getter.
     */
    private long mcseq;

    private String entityId;

    private Long updateTime;

    private Long sequence;

    private Long curSequence;

    /**
     * Refresh timestamp
     */
    private Long rstime;

    /**
     * 10:URL 20:TOPIC
     * @see EntityData#ENTITYTYPE_URL
     * @see EntityData#ENTITYTYPE_TOPIC
     */
    private Integer entityType;

    public static final int ENTITYTYPE_URL = 10;

    /**
     * 主题
     */
    public static final int ENTITYTYPE_TOPIC = 20;


    public long getMcseq() {
        return mcseq;
    }

    public void setMcseq(long mcseq) {
        this.mcseq = mcseq;
    }

    /**
     * Fills every field, including mcseq, from the topic entity. A null entity leaves the object
     * unchanged.
     */
    public void fromTopicEntity(TopicEntity daoEntity) {
        if(daoEntity != null) {
            entityId = daoEntity.getId();
            updateTime = daoEntity.getUpdateTime();
            sequence =  daoEntity.getLastestSequence();
            curSequence = daoEntity.getCurrentSequence();
            entityType = EntityData.ENTITYTYPE_TOPIC;
            rstime = daoEntity.getRstime();
            mcseq = daoEntity.getMcseq();
        }
    }

    /**
     * Sets only id, update time and type. Sequence, current sequence, rstime and mcseq keep
     * whatever they held before, so a reused instance still carries a previous topic's values into
     * toJsonObject.
     */
    public void fromUrlEntity(UrlEntity daoEntity) {
        if(daoEntity != null) {
            entityId = daoEntity.getId();
            updateTime = daoEntity.getUpdateTime();
            entityType = EntityData.ENTITYTYPE_URL;
        }
    }

    /**
     * Each nullable field is written only when it is set. With entityType 20, sequence 5 and
     * nothing else set, the result is {"seq":5,"type":20}.
     */
    public JsonObject toJsonObject() {
        JsonObject msgObject = new JsonObject();

        if(entityId != null)
            msgObject.addProperty(FIELD_ENTITYDATA_ENTITYID, entityId);
        if(updateTime != null)
            msgObject.addProperty(FIELD_ENTITYDATA_UPDATETIME, updateTime);
        if(sequence != null)
            msgObject.addProperty(FIELD_ENTITYDATA_SEQUENCE, sequence);
        if(curSequence != null)
            msgObject.addProperty(FIELD_ENTITYDATA_CURSEQUENCE, curSequence);
        if(entityType != null)
            msgObject.addProperty(FIELD_ENTITYDATA_ENTITYTYPE, entityType);

        if(rstime!=null)
        {
            // A refresh time of 0 or less is treated as absent. For example, rstime 0 adds no
            // "rstime" key.
            if(rstime>0) {
                msgObject.addProperty(FIELD_ENTITYDATA_RSTIME, rstime);
            }

        }

        return msgObject;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public void setEntityType(Integer entityType) {
        this.entityType = entityType;
    }

    public Long getCurSequence() {
        return curSequence;
    }

    public void setCurSequence(Long curSequence) {
        this.curSequence = curSequence;
    }

    public Long getRstime() {
        return rstime;
    }

    public void setRstime(Long rstime) {
        this.rstime = rstime;
    }

}
