/*
 * Defines the SQLite table that stores sticker suits and names StickerSuitDAOObject as its row
 * mapper. init sets the table name on the base DAO and then runs a CREATE TABLE IF NOT EXISTS
 * statement built from the FIELD constants. getDAOObjectClass tells the base DAO which row type to
 * build.
 */
package com.lornevo.storage.dao;

import com.lornevo.util.LogEx;

public class StickerSuitDAO extends DAO
{
	public static final String	TABLE_ROOT			= "STICKERSUIT";
	public static final String	TABLE_VERSION		= "V_2";
	/**
	 * The table name is root plus version, giving STICKERSUIT_V_2, so changing TABLE_VERSION makes
	 * init create a separately named table.
	 */
	public static final String	TABLE_NAME			= TABLE_ROOT + "_" + TABLE_VERSION;
	
	private static final String	TAG					= "StickerSuitDAO";

	public static final String	FIELD_ID			= "ID";
	public static final String	FIELD_TITLE			= "title";
	public static final String  FIELD_DESC 			= "desc";
	public static final String	FIELD_THUMBNAIL		= "thumbnail";
	public static final String	FIELD_ZIPSIZE 		= "zipsize";
	public static final String	FIELD_ZIPRID 		= "ziprid";
	public static final String	FIELD_MINE			= "mine";
	public static final String	FIELD_STICKERS		= "stickers";
	
	@Override
	public void init() throws DAOException
	{
		LogEx.d( TAG, "init()" );
		setTableName( TABLE_NAME );

		// ID is unique and not null, so each suit id has one row; mine holds the 1 or 0 written by
		// the row object, and stickers holds a JSON array as text.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID + " TEXT NOT NULL UNIQUE,"
				+ FIELD_TITLE + " TEXT," + FIELD_DESC + " TEXT," + FIELD_THUMBNAIL + " TEXT," + FIELD_ZIPSIZE 
				+ " REAL," + FIELD_ZIPRID + " TEXT," + FIELD_MINE + " INTEGER," + FIELD_STICKERS + " TEXT" + ");";
		
		getDb().execSQL( sql );
	}

	@Override
	public Class<? extends DAOObject> getDAOObjectClass()
	{
		return StickerSuitDAOObject.class;
	}

}
