/*
 * Carries a partial update to a URL entity. fromJsonObject fills nullable fields from whichever
 * keys are present, and updateNewParame copies each non-null field onto a UrlEntity whose id
 * equals ueId. Absent keys leave their fields null, so the merge changes only what the event
 * carries. The entity id comes from the "ueid" key.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UpdateUrlEntityEvent extends Event {
	public static final String FIELD_UPDATEURLENTITYEVENT_URLENTITYID = "ueid";
	public static final String FIELD_UPDATEURLENTITYEVENT_TITLE = "title";
	public static final String FIELD_UPDATEURLENTITYEVENT_UPDATETIME = "updateTime";
	public static final String FIELD_UPDATEURLENTITYEVENT_LAUNCHTIME = "launchTime";
	public static final String FIELD_UPDATEURLENTITYEVENT_ICON = "icon";
	private static final String FIELD_UPDATEURLENTITYEVENT_URL = "url";
	private static final String FIELD_UPDATEURLENTITYEVENT_PERMISSION = "perm"; 

	private static final long serialVersionUID = -5439695030822197636L;  

	public String icon;
	public Long launchTime;
	public UrlEntity.Permission perm;
	public String title;
	public String ueId;
	public Long updateTime;
	public String url;

	public UpdateUrlEntityEvent() {
	}

	/**
	 * Null input returns at once without calling super or touching any field. Otherwise each key
	 * is optional, and a present "perm" must be a JSON object, or getAsJsonObject throws.
	 */
	public void fromJsonObject(JsonObject event) {
		if (event == null || !(event instanceof JsonObject)) {
			return;
		} else {
			super.fromJsonObject(event);
			JsonObject object = event;
			JsonElement e = object.get(FIELD_UPDATEURLENTITYEVENT_URLENTITYID);
			if (e != null)
				ueId = e.getAsString();
			e = object.get(FIELD_UPDATEURLENTITYEVENT_TITLE);
			if (e != null)
				title = e.getAsString();
			e = object.get(FIELD_UPDATEURLENTITYEVENT_UPDATETIME);
			if (e != null)
				updateTime = Long.valueOf(e.getAsLong());
			e = object.get(FIELD_UPDATEURLENTITYEVENT_LAUNCHTIME);
			if (e != null)
				launchTime = Long.valueOf(e.getAsLong());
			e = object.get(FIELD_UPDATEURLENTITYEVENT_ICON);
			if (e != null)
				icon = e.getAsString();
			e = object.get(FIELD_UPDATEURLENTITYEVENT_URL);
			if (e != null)
				url = e.getAsString();
			e = object.get(FIELD_UPDATEURLENTITYEVENT_PERMISSION);
			if (e != null) 
			{
				UrlEntity.Permission p = new UrlEntity.Permission();
				p.fromJsonObject(e.getAsJsonObject());
				perm = p;
			}
			return;
		}
	}
	
	/**
	 * A mismatched id leaves urlEntity unchanged, and urlEntity and its id must be non-null for
	 * the first check. The times are copied as sent with no newer-than check, so an incoming
	 * updateTime of 5 overwrites a stored 9, unlike the sequence rule in the topic merge.
	 */
	public void updateNewParame(UrlEntity urlEntity) {
	    if(!urlEntity.getId().equals(ueId))
	        return;
	    if(title != null)
	        urlEntity.setTitle(title);
            
            if(icon != null)
                urlEntity.setIcon(icon);
            
            if(url != null)
                urlEntity.setUrl(url);
            
            if(updateTime != null)
                urlEntity.setUpdateTime(updateTime);
            
            if(launchTime != null)
                urlEntity.setLaunchTime(launchTime);
            
            if(perm != null)
                urlEntity.setPerm(perm);
	}
}
