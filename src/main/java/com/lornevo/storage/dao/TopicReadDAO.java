/*
 * Defines the SQLite table TOPICREAD_V_1, which records a sequence number for each user and topic
 * entity, and names TopicReadDAOObject as its row mapper. init sets the table name and creates the
 * table if it is absent.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

public class TopicReadDAO extends DAO
{
	public static final String	TABLE_ROOT				= "TOPICREAD";
	public static final String	TABLE_VERSION			= "V_1";
	public static final String	TABLE_NAME				= TABLE_ROOT + "_" + TABLE_VERSION;

	private static final String	TAG						= "TopicReadDAO";

	public static final String	FIELD_ID				= "ID";
	public static final String	FIELD_USERID			= "UID";
	public static final String	FIELD_TOPICENTITYID		= "TEID";
	public static final String	FIELD_SEQUENCE			= "SEQ";

	@Override
	public void init() throws DAOException
	{
		LogEx.d( TAG, "init()" );

		setTableName( TABLE_NAME );

		// ID is unique. TopicReadDAOObject fills it with topic entity id + "_" + user id, so each
		// user has at most one row per topic.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID + " TEXT NOT NULL UNIQUE,"
				+ FIELD_USERID + " TEXT," + FIELD_TOPICENTITYID + " TEXT," + FIELD_SEQUENCE + " REAL" + ");";

		getDb().execSQL( sql );
	}

	@Override
	public Class<? extends DAOObject> getDAOObjectClass()
	{
		return TopicReadDAOObject.class;
	}

}
