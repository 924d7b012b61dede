/*
 * Maps a TopicReadCount between the model and a database row. fromTopicReadCount derives the row
 * key as teId + "_" + seq, and getTopicReadCount rebuilds the key the same way from the fields
 * instead of using the stored ID.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.TopicReadCount;

public class TopicReadCountDAOObject extends DAOObject
{
    private String teId;
    private Long seq;
    private Integer count;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        // TopicReadDAO.FIELD_ID has the same text, "ID", as TopicReadCountDAO.FIELD_ID, so it
        // names this table's key column here, in fromCursor and in getIdField.
        values.put(TopicReadDAO.FIELD_ID, getId());

        if (teId != null)
            values.put(TopicReadCountDAO.FIELD_TEID, teId);

        if (seq != null)
            values.put(TopicReadCountDAO.FIELD_SEQ, seq);

        if (count != null)
            values.put(TopicReadCountDAO.FIELD_COUNT, count);

        return values;
    }

    @Override
    public void fromCursor(Cursor cursor)
    {
        setId(cursor.getString(cursor.getColumnIndex(TopicReadDAO.FIELD_ID)));
        teId = cursor.getString(cursor.getColumnIndex(TopicReadCountDAO.FIELD_TEID));
        seq = cursor.getLong(cursor.getColumnIndex(TopicReadCountDAO.FIELD_SEQ));
        count = cursor.getInt(cursor.getColumnIndex(TopicReadCountDAO.FIELD_COUNT));
    }

    public void fromTopicReadCount(TopicReadCount trc)
    {
        // For example, teId "t9" and seq 42 give the id "t9_42", so there is one row per topic and
        // sequence.
        setId(trc.getTeId() + "_" + trc.getSeq());
        setTeId(trc.getTeId());
        setSeq(trc.getSeq());
        setCount(trc.getCount());
    }

    public TopicReadCount getTopicReadCount()
    {
        TopicReadCount trc = new TopicReadCount();

        trc.setId(teId + "_" + seq);
        trc.setTeId(teId);
        trc.setSeq(seq);
        trc.setCount(count);

        return trc;
    }

    public String getTeId()
    {
        return teId;
    }

    public void setTeId(String teId)
    {
        this.teId = teId;
    }

    /**
     * getSeq and getCount unbox the stored Long and Integer, so seq and count must be set, by a
     * setter or by fromCursor, before these getters are called.
     */
    public long getSeq()
    {
        return seq;
    }

    public void setSeq(long seq)
    {
        this.seq = seq;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    @Override
    public String getNullField()
    {
        return TopicReadCountDAO.FIELD_COUNT;
    }

    @Override
    public String getIdField()
    {
        return TopicReadDAO.FIELD_ID;
    }
}
