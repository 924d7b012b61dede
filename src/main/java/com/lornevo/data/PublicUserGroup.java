/*
 * Describes a user group that is filled from a JSON object using short keys such as name, uid,
 * pgid and ctime, after the DataObject parent parses its own part. Output goes the other way only
 * through the parent, since toJsonObject adds none of the fields declared here. The affiliate
 * value and the alreadyJoined flag are never read from JSON and change only through their setters.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PublicUserGroup extends DataObject {

	private static final long serialVersionUID = -4445421974943058373L;

	public static final String FIELD_USERGROUP_NAME = "name";
	public static final String FIELD_USERGROUP_USERID = "uid";
	public static final String FIELD_USERGROUP_TYPE = "type";
	public static final String FIELD_USERGROUP_JOINPASSWORD = "pwd";
	public static final String FIELD_USERGROUP_PARENTUSERGROUPID = "pgid";
	public static final String FIELD_USERGROUP_GROUPICON = "icon";
	public static final String FIELD_USERGROUP_WEBSITE = "site";
	public static final String FIELD_USERGROUP_DESCRIPTION = "desp";
	public static final String FIELD_USERGROUP_CREATETIME = "ctime";
	public static final String FIELD_USERGROUP_AFFILIATE = "affi";

	private String name;
	private String userId;
	/**
	 * Boxed Integer and Long stay null when their keys are absent, which keeps "not given" apart
	 * from 0.
	 */
	private Integer type;
	private String joinPassword;
	private String parentUserGroupId;
	private String groupIcon;
	private String website;
	private String description;
	private Long createTime;
	private String affiliate;
	/**
	 * Defaults to false and is set only by setAlreadyJoined.
	 */
	private boolean alreadyJoined;

	/**
	 * Returns the parent's object unchanged, so name, uid and the other group keys are not
	 * written.
	 */
	@Override
	public JsonObject toJsonObject() {

		JsonObject jo = super.toJsonObject();
		return jo;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		// The parent's parse runs first; after it, jo.get is called directly, so jo must not be
		// null.
		super.fromJsonObject(jo);
		// Each key is copied only when present and not JSON null; otherwise the field keeps its
		// earlier value.
		JsonElement jsonElement = jo.get(FIELD_USERGROUP_NAME);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.name = jsonElement.getAsString();
		}
		jsonElement = jo.get(FIELD_USERGROUP_USERID);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.userId = jsonElement.getAsString();
		}
		// Read as an int, so a value of "2" or 2 yields 2, while non-numeric text makes Gson throw
		// NumberFormatException.
		jsonElement = jo.get(FIELD_USERGROUP_TYPE);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.type = jsonElement.getAsInt();
		}
		jsonElement = jo.get(FIELD_USERGROUP_JOINPASSWORD);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.joinPassword = jsonElement.getAsString();
		}
		jsonElement = jo.get(FIELD_USERGROUP_PARENTUSERGROUPID);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.parentUserGroupId = jsonElement.getAsString();
		}
		jsonElement = jo.get(FIELD_USERGROUP_GROUPICON);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.groupIcon = jsonElement.getAsString();
		}
		jsonElement = jo.get(FIELD_USERGROUP_WEBSITE);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.website = jsonElement.getAsString();
		}
		jsonElement = jo.get(FIELD_USERGROUP_DESCRIPTION);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.description = jsonElement.getAsString();
		}
		// Read as a long into the boxed createTime; the unit is whatever the JSON supplies.
		jsonElement = jo.get(FIELD_USERGROUP_CREATETIME);
		if (null != jsonElement && !jsonElement.isJsonNull()) {
			this.createTime = jsonElement.getAsLong();
		}
	}

	/**
	 * Reads and writes the id field inherited from DataObject.
	 */
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getJoinPassword() {
		return joinPassword;
	}

	public void setJoinPassword(String joinPassword) {
		this.joinPassword = joinPassword;
	}

	public String getParentUserGroupId() {
		return parentUserGroupId;
	}

	public void setParentUserGroupId(String parentUserGroupId) {
		this.parentUserGroupId = parentUserGroupId;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	
	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public boolean isAlreadyJoined() {
		return alreadyJoined;
	}

	public void setAlreadyJoined(boolean alreadyJoined) {
		this.alreadyJoined = alreadyJoined;
	}

}
