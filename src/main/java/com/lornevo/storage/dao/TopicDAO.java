/*
 * Defines the SQLite table for topic records and names TopicDAOObject as its row mapper. init sets
 * the table name, builds a CREATE TABLE IF NOT EXISTS statement from the FIELD constants, logs it
 * and runs it. The JSONKEY constants are key names for JSON content, not columns in this schema.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

public class TopicDAO extends DAO
{
	public static final String			TABLE_ROOT							= "TOPIC";
	/**
	 * Private here, but it feeds the public TABLE_NAME TOPIC_V_6; changing it makes init create a
	 * separately named table.
	 */
	private static final String			TABLE_VERSION						= "V_6";
	public static final String			TABLE_NAME							= TABLE_ROOT + "_"
																					+ TABLE_VERSION;

	private static final String			TAG									= "TopicDAO";

	public static final String			FIELD_ID							= "ID";
	public static final String			FIELD_CONTENT						= "CONTENT";
	public static final String			FIELD_TYPE							= "TYPE";
	public static final String			FIELD_UTIME							= "UTIME";
	public static final String			FIELD_SEQUENCE						= "SEQ";
	/**
	 * The constant is spelt SENDDINGSEQ while the column text is SENDINGSEQ, so code should refer
	 * to the constant rather than retype the column name.
	 */
	public static final String			FIELD_SENDDINGSEQ					= "SENDINGSEQ";
	public static final String			FIELD_USERID						= "UID";
	public static final String			FIELD_SESSIONID						= "SID";
	public static final String			FIELD_REPLY_SEQ						= "REPLY_SEQ";
	public static final String			FIELD_CID							= "CID";
	public static final String			FIELD_TERMINAL						= "TERMINAL";
	public static final String			FIELD_PATH							= "PATH";
	public static final String			FIELD_LATITUDE						= "LA";
	public static final String			FIELD_LONGITUDE						= "LO";
	public static final String			FIELD_RECALLED						= "RECALLED";
	public static final String			FIELD_REPLYMSG						= "reply_msg";
	public static final String			FIELD_AT							= "at";
	public static final String			FIELD_RESERVE						= "RESERVE";
	
	/**
	 * These three keys are not used in the table definition; they name values inside JSON text.
	 */
	public static final String			JSONKEY_PATH						= "path";
	public static final String			JSONKEY_THUMBNAILPATH				= "tpath";
	public static final String			JSONKEY_COMPRESSEDPATH				= "cpPath";

	@Override
	public void init() throws DAOException
	{
		LogEx.d( TAG, "init()" );

		setTableName( TABLE_NAME );

		// ID is the only constraint. Times, sequences and coordinates are REAL, RECALLED is an
		// INTEGER flag, and REPLY_SEQ comes last in the column list.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID + " TEXT NOT NULL UNIQUE, "

		+ FIELD_CONTENT + " TEXT, " + FIELD_TYPE + " TEXT, " + FIELD_UTIME + " REAL, " + FIELD_SEQUENCE
				+ " REAL, " + FIELD_USERID + " TEXT, " + FIELD_SESSIONID + " TEXT, " + FIELD_CID + " TEXT, "
				+ FIELD_TERMINAL + " TEXT, " + FIELD_SENDDINGSEQ + " REAL, " + FIELD_LATITUDE + " REAL, "
				+ FIELD_LONGITUDE + " REAL, " + FIELD_PATH + " TEXT, " + FIELD_RECALLED + " INTEGER, "
				+ FIELD_REPLYMSG + " TEXT, " + FIELD_AT + " TEXT, " + FIELD_RESERVE + " TEXT, " + FIELD_REPLY_SEQ
				+ " REAL" + " );";

		// The full statement is logged before it runs, so the schema that was actually built can
		// be checked in debug output.
		LogEx.d( TAG, "init() sql= " + sql );
		getDb().execSQL( sql );
	}

	@Override
	public Class<? extends DAOObject> getDAOObjectClass()
	{
		return TopicDAOObject.class;
	}

}
