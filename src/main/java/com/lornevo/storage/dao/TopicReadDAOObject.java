/*
 * Wraps a TopicRead model as a database row instead of copying its fields. setTopicRead stores the
 * model and stamps its id from the topic entity id and the user id. toContentValues writes only
 * the non-null fields, and fromCursor builds a new model from a row.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.TopicRead;

public class TopicReadDAOObject extends DAOObject
{
    private TopicRead topicRead;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        // Every column is optional here, ID included, and topicRead must be set before this method
        // is called.
        if (topicRead.getSequence() != null)
        {
            values.put(TopicReadDAO.FIELD_SEQUENCE, topicRead.getSequence());
        }

        if (topicRead.getTopicEntityId() != null)
        {
            values.put(TopicReadDAO.FIELD_TOPICENTITYID, topicRead.getTopicEntityId());
        }

        if (topicRead.getUserId() != null)
        {
            values.put(TopicReadDAO.FIELD_USERID, topicRead.getUserId());
        }

        if (topicRead.getId() != null)
        {
            values.put(TopicReadDAO.FIELD_ID, topicRead.getId());
        }

        return values;
    }

    @Override
    public void fromCursor(Cursor cursor)
    {
        topicRead = new TopicRead();

        topicRead.setSequence(cursor.getLong(cursor.getColumnIndex(TopicReadDAO.FIELD_SEQUENCE)));

        topicRead.setTopicEntityId(cursor.getString(cursor.getColumnIndex(TopicReadDAO.FIELD_TOPICENTITYID)));

        topicRead.setUserId(cursor.getString(cursor.getColumnIndex(TopicReadDAO.FIELD_USERID)));

        topicRead.setId(cursor.getString(cursor.getColumnIndex(TopicReadDAO.FIELD_ID)));
    }

    @Override
    public String getNullField()
    {
        // Returns a string built from the model's ids, for example "t9_u1_nullfieldId", not a
        // column constant; topicRead must be set before this is called.
        return topicRead.getTopicEntityId() + "_" + topicRead.getUserId() + "_" + "nullfieldId";
    }

    @Override
    public String getIdField()
    {
        return TopicReadDAO.FIELD_ID;
    }

    public TopicRead getTopicRead()
    {
        return topicRead;
    }

    public void setTopicRead(TopicRead topicRead)
    {
        this.topicRead = topicRead;
        // Overwrites any id already on the model, setting it to null when the user id or the topic
        // entity id is missing.
        this.topicRead.setId(generateId());
    }


    private String generateId()
    {
        if (topicRead == null || topicRead.getUserId() == null || topicRead.getTopicEntityId() == null)
            return null;

        // For example, topic entity "t9" and user "u1" give "t9_u1".
        return topicRead.getTopicEntityId() + "_" + topicRead.getUserId();
    }
}
