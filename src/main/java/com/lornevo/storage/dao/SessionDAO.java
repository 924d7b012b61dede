/*
 * Defines the local SQLite table that holds one row per session, and the column-name constants
 * that SessionDAOObject uses to read and write those rows. init() records the table name and runs
 * the CREATE TABLE statement. getDAOObjectClass() links the table to SessionDAOObject as its row
 * type.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

/**
 * A local database storage for sessions.
 */
public class SessionDAO extends DAO{

	/**
	 * Tag passed to LogEx for this class's debug output.
	 */
	private static final String TAG="SessionDAO";
	
	/**
	 * Key strings for session JSON objects, kept apart from the column names below; for example
	 * the JSON key is "lastestSequence" while the matching column is LATESTSEQ.
	 */
	public static final String JSONKEY_CREATETIME = "createTime";
	public static final String JSONKEY_CREATORUID = "creatorUId";
	public static final String JSONKEY_CURRENTSEQUENCE = "currentSequence";
	public static final String JSONKEY_ICON = "icon";
	public static final String JSONKEY_ISADMIN = "isAdmin";
	public static final String JSONKEY_LASTESTSEQUENCE = "lastestSequence";
	public static final String JSONKEY_LATESTMESSAGETIME = "latestMessageTime";
	public static final String JSONKEY_LATESTMESSAGETYPE = "latestMessageType";
	public static final String JSONKEY_LATESTMESSAGEUSERID = "latestMessageUserId";
	public static final String JSONKEY_LATESTTEXTMESSAGE = "latestTextMessage";
	public static final String JSONKEY_TITLE = "title";
	public static final String JSONKEY_TYPE = "type";
	public static final String JSONKEY_UPDATETIME = "updateTime";
	public static final String JSONKEY_URL = "url";

	/**
	 * TABLE_NAME is built from root and version, giving "SESSION_V_7" here.
	 */
	public static final String TABLE_ROOT="SESSION";
	/**
	 * Changing this gives a new table name, so init's CREATE TABLE IF NOT EXISTS makes a fresh
	 * empty table instead of reusing the rows of the old one.
	 */
	public static final String TABLE_VERSION="V_7";
	public static final String TABLE_NAME=TABLE_ROOT+"_"+TABLE_VERSION;
	

	/**
	 * Declared NOT NULL UNIQUE in init, and SessionDAOObject.getIdField returns it as the row key.
	 */
	public static final String FIELD_ID="ID";
	public static final String FIELD_ICON="ICON";
	public static final String FIELD_TITLE="TITLE";
	public static final String FIELD_TYPE="TYPE";
	public static final String FIELD_URL="URL";
	public static final String FIELD_CREATORUID="CREATORUID";
	public static final String FIELD_CREATETIME="CREATETIME";
	public static final String FIELD_UPDATETIME="UPDATETIME";
	public static final String FIELD_TEMPUNREAD="TEMPUNREAD";
	public static final String FIELD_PERM="PERM";
	public static final String FIELD_PIDS="PIDS";
	public static final String FIELD_CURRENTSEQ="CURRENTSEQ";
	public static final String FIELD_UPDATEDCURRENTSEQUENCE="UPDCURRENTSEQ";
	public static final String FIELD_ISADMIN="ISADMIN";
	public static final String FIELD_LATESTMSGUID="LATESTMSGUID";
	public static final String FIELD_LATESTMSGTIME="LATESTMSGTIME";
	public static final String FIELD_LATESTMSGTYPE="LATESTMSGTYPE";
	public static final String FIELD_LATESTTEXTMSG="LATESTTEXTMSG";
	public static final String FIELD_LATESTSEQ="LATESTSEQ";
	public static final String FIELD_MYREADCOUNTSEQ="MYREADCOUNTSEQ";
	/**
	 * These three names are lowercase, unlike the rest; SQLite matches column names without regard
	 * to case, so reads by these constants still find them.
	 */
	public static final String FIELD_CATEGORIES="categories";
	public static final String FIELD_RELATETYPE="relateType";
	public static final String FIELD_RELATETEID="relateTeId";
	public static final String FIELD_SHARELOCATION="SHARELOCATION";
	public static final String FIELD_RSTIME="RSTIME";
	public static final String FIELD_LASESTMSGRECALLED="LASESTMSGRECALLED";
	public static final String FIELD_RECALLEDSEQ="RECALLEDSEQ";
	public static final String FIELD_RESERVE="RESERVE";
	public static final String FIELD_AT_CONTENT="AT_CONTENT";

	@Override
	public void init() throws DAOException {
		LogEx.d(TAG,"init()");
		setTableName(TABLE_NAME);
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append(TABLE_NAME);
        table.append(" (");
        table.append(FIELD_ID); table.append(" TEXT NOT NULL UNIQUE,");
        table.append(FIELD_ICON); table.append(" TEXT,");
        table.append(FIELD_TITLE); table.append(" TEXT,");
        table.append(FIELD_TYPE); table.append(" TEXT,");
        table.append(FIELD_URL); table.append(" TEXT,");
        table.append(FIELD_CREATORUID); table.append(" TEXT,");
        table.append(FIELD_CREATETIME); table.append(" REAL,");
        table.append(FIELD_UPDATETIME); table.append(" REAL,");
        table.append(FIELD_PIDS); table.append(" TEXT,");
        table.append(FIELD_CATEGORIES); table.append(" TEXT,");
        table.append(FIELD_PERM); table.append(" TEXT,");
        table.append(FIELD_LATESTSEQ); table.append(" REAL,");
        table.append(FIELD_MYREADCOUNTSEQ); table.append(" REAL,");
        table.append(FIELD_TEMPUNREAD); table.append(" REAL,");
        table.append(FIELD_CURRENTSEQ); table.append(" REAL,");
        table.append(FIELD_UPDATEDCURRENTSEQUENCE); table.append(" REAL,");
        table.append(FIELD_ISADMIN); table.append(" INTEGER,");
		table.append(FIELD_SHARELOCATION); table.append(" INTEGER,");
        table.append(FIELD_LATESTTEXTMSG); table.append(" TEXT,");
        table.append(FIELD_LATESTMSGTYPE); table.append(" TEXT,");
		table.append(FIELD_RELATETEID);table.append(" TEXT,");
		table.append(FIELD_RELATETYPE);table.append(" TEXT,");
        table.append(FIELD_RSTIME); table.append(" REAL,");
        table.append(FIELD_LATESTMSGTIME); table.append(" REAL,");
        table.append(FIELD_LATESTMSGUID); table.append(" TEXT,");
		table.append(FIELD_LASESTMSGRECALLED); table.append(" INTEGER,");
		table.append(FIELD_RECALLEDSEQ); table.append(" REAL,");
		// Every column except the last ends with a comma; RESERVE closes the list, so a column
		// added after it needs a comma appended to RESERVE's entry.
		table.append(FIELD_AT_CONTENT); table.append(" TEXT, ");
		table.append(FIELD_RESERVE); table.append(" TEXT ");
        table.append(");");
        // Needs getDb() to return an open database by the time init runs.
        getDb().execSQL(table.toString());
	}

	/**
	 * Names SessionDAOObject as the row class for this table.
	 */
	@Override
	public Class<? extends DAOObject> getDAOObjectClass() {
		return SessionDAOObject.class;
	}
	
}
