/*
 * Maps one launcher entry between a UrlEntity, the fields of this object and a database row.
 * fromLauncher copies an entity in, toContentValues builds the row to write, fromCursor reads a
 * row back, and toLauncher rebuilds a fresh entity from the fields. The permission and the creator
 * pass through the row as JSON object text and are parsed back into objects on read. Any field
 * that is null is left out of the built row rather than written as null.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.data.msgs.UrlEntity.Permission;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class LauncherDAOObject extends DAOObject{
	private String title;
	private String icon;
	private String type;
	private String url;
	private SimpleUser creator;
	private Long createTime;
	private Long updateTime;
	private Long launchTime;
	private String badge;
	private String eventGroupId;
	private String teId;
	/**
	 * Kept in the row as the text of Permission.toJsonObject and rebuilt through
	 * Permission.fromJsonObject.
	 */
	private Permission perm;
	/**
	 * toContentValues treats -1 as "not set", while a newly created object starts at 0.
	 */
	private int position;
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// ID is put even when getId() returns null, unlike every other column here.
		values.put("ID", getId());
		if(title != null)
		values.put("TITLE", title);//名字
		if(icon != null)
			values.put("ICON", icon);//图标
		if(type != null)
			values.put("TYPE", type);//类型
		if(url != null)
			values.put("URL", url);//URL
		if(createTime != null)
			values.put("CREATETIME", createTime);//创建时间
		if(updateTime != null)
			values.put("UPDATETIME", updateTime);//更新时间
		if(launchTime != null)
			values.put("LAUNCHTIME", launchTime);//启动时间
		if(eventGroupId != null)
			values.put("EVENTGROUPID", eventGroupId);//事件组ID
		// perm and creator are turned into JSON object text here; fromCursor parses the same
		// columns back.
		if(perm != null)
			values.put("PERM", perm.toJsonObject().toString());//权限
		if(creator != null)
			values.put("CREATOR", creator.toJsonObject().toString());//创建人
		if(teId != null)
			values.put("TEID", teId);
		// Only -1 is skipped, so 0, the starting value of a new object, is written.
		if(position != -1)
			values.put("POSITION", position);//位置
		if(badge != null)
			values.put("BADGE", badge);//Badge
		return values;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		setId(cursor.getString(cursor.getColumnIndex("ID")));
		title = cursor.getString(cursor.getColumnIndex("TITLE"));
		icon = cursor.getString(cursor.getColumnIndex("ICON"));
		type = cursor.getString(cursor.getColumnIndex("TYPE"));
		url = cursor.getString(cursor.getColumnIndex("URL"));
		// The three times are read with getLong, so they come back as non-null Long values after
		// boxing.
		createTime = cursor.getLong(cursor.getColumnIndex("CREATETIME"));
		updateTime = cursor.getLong(cursor.getColumnIndex("UPDATETIME"));
		launchTime = cursor.getLong(cursor.getColumnIndex("LAUNCHTIME"));
		eventGroupId = cursor.getString(cursor.getColumnIndex("EVENTGROUPID"));
		String permString = cursor.getString(cursor.getColumnIndex("PERM"));
		// A null column leaves perm unchanged, and so does text that parses to something other
		// than a JSON object; text that is not valid JSON makes the Gson parser throw.
		if(permString != null){
			JsonElement element = new JsonParser().parse(permString);
			if(element != null){
				if(element.isJsonObject()){
					Permission perm = new Permission();
					perm.fromJsonObject(element.getAsJsonObject());
					this.perm = perm;
				}
			}
		}
		String creatorString = cursor.getString(cursor.getColumnIndex("CREATOR"));
		// Same pattern as the permission: creator is replaced only when the column holds a JSON
		// object.
		if(creatorString != null){
			JsonElement element = new JsonParser().parse(creatorString);
			if(element != null){
				if(element.isJsonObject()){
					SimpleUser user = new SimpleUser();
					user.fromJsonObject(element.getAsJsonObject());
					this.creator = user;
				}
			}
		}
		teId = cursor.getString(cursor.getColumnIndex("TEID"));
		badge = cursor.getString(cursor.getColumnIndex("BADGE"));
		// Read straight as an int, so a stored -1 comes back as -1.
		position = cursor.getInt(cursor.getColumnIndex("POSITION"));
	}
	@Override
	public String getIdField() {
		return "ID";
	}
	@Override
	public String getNullField() {
		// TEID is reported as the null field, while getIdField names ID.
		return "TEID";
	}

	/**
	 * Overwrites every field from the entity, nulls included, and stores the objects its getters
	 * return without copying them.
	 */
	public void fromLauncher(UrlEntity launcher){
		setId(launcher.getId());
		title = launcher.getTitle();
		icon = launcher.getIcon();
		type = launcher.getType();
		url = launcher.getUrl();
		createTime = launcher.getCreateTime();
		updateTime = launcher.getUpdateTime();
		launchTime = launcher.getLaunchTime();
		eventGroupId = launcher.getEventGroupId();
		perm = launcher.getPerm();
		creator = launcher.getCreator();
		teId = launcher.getTeId();
		badge = launcher.getBadge();
		position = launcher.getPosition();
	}
	/**
	 * Builds a new UrlEntity from the current fields; it mirrors fromLauncher field for field.
	 */
	public UrlEntity toLauncher(){
		UrlEntity launcher = new UrlEntity();
		launcher.setId(getId());
		launcher.setTitle(title);
		launcher.setIcon(icon);
		launcher.setType(type);
		launcher.setUrl(url);
		launcher.setCreateTime(createTime);
		launcher.setUpdateTime(updateTime);
		launcher.setLaunchTime(launchTime);
		launcher.setEventGroupId(eventGroupId);
		launcher.setPerm(perm);
		launcher.setCreator(creator);
		launcher.setTeId(teId);
		launcher.setBadge(badge);
		launcher.setPosition(position);
		return launcher;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns a primitive long, unlike getLaunchTime which returns the Long itself.
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * createTime has two setters, one taking long and one taking Long; only the Long form can set
	 * it to null.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Long getLaunchTime() {
		return launchTime;
	}

	public void setLaunchTime(Long launchTime) {
		this.launchTime = launchTime;
	}

	public SimpleUser getCreator() {
		return creator;
	}

	public void setCreator(SimpleUser creator) {
		this.creator = creator;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * As with createTime, the long overload can't clear the value; use the Long overload to set
	 * null.
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the eventGroupId
	 */
	public String getEventGroupId() {
		return eventGroupId;
	}

	/**
	 * @param eventGroupId the eventGroupId to set
	 */
	public void setEventGroupId(String eventGroupId) {
		this.eventGroupId = eventGroupId;
	}

	/**
	 * @return the perm
	 */
	public Permission getPerm() {
		return perm;
	}

	/**
	 * @param perm the perm to set
	 */
	public void setPerm(Permission perm) {
		this.perm = perm;
	}

	/**
	 * @return the teId
	 */
	public String getTeId() {
		return teId;
	}

	/**
	 * @param teId the teId to set
	 */
	public void setTeId(String teId) {
		this.teId = teId;
	}

	/**
	 * @return the badge
	 */
	public String getBadge() {
		return badge;
	}

	/**
	 * @param badge the badge to set
	 */
	public void setBadge(String badge) {
		this.badge = badge;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
