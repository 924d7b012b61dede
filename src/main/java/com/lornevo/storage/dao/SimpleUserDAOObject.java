/*
 * Wraps a single SimpleUser and maps it to and from a row of the user table. toContentValues
 * writes its non-null fields under SimpleUserDAO's column names, and fromCursor builds a new
 * SimpleUser from a row.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.SimpleUser;

public class SimpleUserDAOObject extends DAOObject{

	/**
	 * Must be set, through setUser or fromCursor, before toContentValues is called, since that
	 * method reads from it directly.
	 */
	private SimpleUser user;
			 
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if(user.getAccount()!=null){
			values.put(SimpleUserDAO.FIELD_ACCOUNT, user.getAccount());
		}
		if(user.getDescription()!=null){
			values.put(SimpleUserDAO.FIELD_DESCRIPTION, user.getDescription());
		}
		if(user.getGender()!=null){
			values.put(SimpleUserDAO.FIELD_GENDER, user.getGender());
		}
		if(user.getIcon()!=null){
			values.put(SimpleUserDAO.FIELD_ICON, user.getIcon());
		}
		if(user.getId()!=null){
			values.put(SimpleUserDAO.FIELD_ID, user.getId());
		}
		if(user.getName()!=null){
			values.put(SimpleUserDAO.FIELD_NAME, user.getName());
		}
		if(user.getUpdateTime()!=null){
			values.put(SimpleUserDAO.FIELD_UPDATETIME, user.getUpdateTime());
		}
		return values;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		user = new SimpleUser();
		user.setId(cursor.getString(cursor.getColumnIndex(SimpleUserDAO.FIELD_ID)));
		user.setAccount(cursor.getString(cursor.getColumnIndex(SimpleUserDAO.FIELD_ACCOUNT)));
		user.setDescription(cursor.getString(cursor.getColumnIndex(SimpleUserDAO.FIELD_DESCRIPTION)));
		user.setGender(cursor.getInt(cursor.getColumnIndex(SimpleUserDAO.FIELD_GENDER)));
		user.setIcon(cursor.getString(cursor.getColumnIndex(SimpleUserDAO.FIELD_ICON)));
		user.setName(cursor.getString(cursor.getColumnIndex(SimpleUserDAO.FIELD_NAME)));
		user.setUpdateTime(cursor.getLong(cursor.getColumnIndex(SimpleUserDAO.FIELD_UPDATETIME)));
	}
	
	public SimpleUser getUser() {
		return user;
	}
	public void setUser(SimpleUser userCard) {
		this.user = userCard;
	}
	
	@Override
	public String getIdField() {
		return SimpleUserDAO.FIELD_ID;
	}

	@Override
	public String getNullField() {
		return SimpleUserDAO.FIELD_DESCRIPTION;
	}
	
}
