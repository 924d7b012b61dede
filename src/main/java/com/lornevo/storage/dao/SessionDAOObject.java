/*
 * Holds one session row in memory and converts it in both directions: from a TopicEntity with
 * fromSession and back with toSession, and to ContentValues for writing or from a Cursor row for
 * reading. Column names come from SessionDAO's constants. Compound fields are turned into text for
 * storage: pIds are joined with commas, perm becomes a JSON object string and categories a JSON
 * array string, and fromCursor parses them back. The latest text message is trimmed and cut to
 * 1000 characters whether it comes in through fromSession or through its setter.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.TopicEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SessionDAOObject extends DAOObject {

	private String title;
	private String icon;
	private String type;
	private String url;
	private String creatorUId;
	private Long createTime;
	private Long updateTime;
	/**
	 * Starts at 0; toSession also substitutes 0 when this is null.
	 */
	private Integer tempUnread=0;
	private TopicEntity.Permission perm;
	/**
	 * Stored as one comma-joined string, so an id that itself contains a comma comes back from
	 * fromCursor as two ids.
	 */
	private String [] pIds;
	private Category [] categories;
	private Long lastestSequence;
	private Long currentSequence;
	private Boolean isAdmin;
	private Integer shareLocation;
	private String latestTextMessage;
	private String latestMessageType;
	private Long latestMessageTime;
	private String latestMessageUserId;
	private Long updatedCurrentSequence;
	private Long myReadCountSeq;
    private String relateType;
    private String relateTeId;
    private Long rstime;
	/**
	 * Primitive, so it defaults to false and is always written by toContentValues.
	 */
	private boolean isLastestMessageRecalled;
	private Long recalledSequence;
	private String atContent;

	public String getAtContent() {
		return atContent;
	}

	public void setAtContent(String atContent) {
		this.atContent = atContent;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(SessionDAO.FIELD_ID, getId());
		if(title!=null){
			values.put(SessionDAO.FIELD_TITLE, title);
		}
		if(icon!=null){
			values.put(SessionDAO.FIELD_ICON, icon);
		}
		if(type!=null){
			values.put(SessionDAO.FIELD_TYPE, type);
		}
		if(url!=null){
			values.put(SessionDAO.FIELD_URL, url);
		}
		if(creatorUId!=null){
			values.put(SessionDAO.FIELD_CREATORUID, creatorUId);
		}
		if(createTime!=null){
			values.put(SessionDAO.FIELD_CREATETIME, createTime);
		}
		if(updateTime!=null){
			values.put(SessionDAO.FIELD_UPDATETIME, updateTime);
		}
		
		// A negative count is not written, so -1 leaves the TEMPUNREAD column out of the values.
		if(tempUnread!=null && tempUnread>=0){
			values.put(SessionDAO.FIELD_TEMPUNREAD, tempUnread);
		}
		if (shareLocation!=null){
			values.put(SessionDAO.FIELD_SHARELOCATION, shareLocation);
		}
		if(perm!=null){
			// Stored as the text of perm's JSON object; fromCursor parses it back into a new
			// Permission.
			values.put(SessionDAO.FIELD_PERM, perm.toJsonObject().toString());
		}
		values.put(SessionDAO.FIELD_AT_CONTENT, atContent);
		// An empty array is skipped like null, so no PIDS value is written.
		if(pIds!=null && pIds.length>0){
			StringBuilder builder = new StringBuilder();
			for(String pid : pIds){
				builder.append(pid);
				builder.append(",");
			}
			// Drops the trailing comma, so {"a","b"} becomes "a,b," and then "a,b".
			values.put(SessionDAO.FIELD_PIDS, builder.substring(0, builder.length() - 1));
		}
		// Each category becomes one JSON object in an array; an empty array is skipped, as with
		// pIds.
		if (categories != null && categories.length>0){
            JsonArray array = new JsonArray();
            for (Category category : categories){
                array.add(category.toJsonObject());
            }
            values.put(SessionDAO.FIELD_CATEGORIES, array.toString());
		}
		if (relateType != null){
		    values.put(SessionDAO.FIELD_RELATETYPE, relateType);
        }
		if (relateTeId != null){
		    values.put(SessionDAO.FIELD_RELATETEID, relateTeId);
        }
		if(lastestSequence!=null){
			values.put(SessionDAO.FIELD_LATESTSEQ, lastestSequence);
		}
		if(currentSequence!=null){
			values.put(SessionDAO.FIELD_CURRENTSEQ, currentSequence);
		}
		if(updatedCurrentSequence!=null){
			values.put(SessionDAO.FIELD_UPDATEDCURRENTSEQUENCE, updatedCurrentSequence);
		}
		if(isAdmin!=null){
			// Written as 1 or 0; fromCursor treats only 1 as true.
			values.put(SessionDAO.FIELD_ISADMIN, isAdmin? 1 : 0);
		}
		if(latestTextMessage!=null){
			values.put(SessionDAO.FIELD_LATESTTEXTMSG, latestTextMessage);
		}
		if (latestMessageType != null){
			values.put(SessionDAO.FIELD_LATESTMSGTYPE, latestMessageType);
		}
		if(latestMessageTime!=null){
			values.put(SessionDAO.FIELD_LATESTMSGTIME, latestMessageTime);
		}
		if(latestMessageUserId!=null){
			values.put(SessionDAO.FIELD_LATESTMSGUID, latestMessageUserId);
		}
		if (myReadCountSeq!=null){
			values.put(SessionDAO.FIELD_MYREADCOUNTSEQ, myReadCountSeq);
		}
		if (rstime!=null){
			values.put(SessionDAO.FIELD_RSTIME, rstime);
		}
		// Put even when false; fromCursor reads it back as true only when the column holds 1.
		values.put(SessionDAO.FIELD_LASESTMSGRECALLED, isLastestMessageRecalled);
		if (recalledSequence!=null){
			values.put(SessionDAO.FIELD_RECALLEDSEQ, recalledSequence);
		}
		return values;
	}

    public void fromSession(TopicEntity session){
        // Copies every field from the session. The latest text message is assigned only when the
        // session has one, so a null leaves this object's previous text in place.
        setId(session.getId());
        this.title = session.getTitle();
        this.icon = session.getIcon();
        this.type = session.getType();
        this.url = session.getUrl();
        this.creatorUId = session.getCreatorUId();
        this.createTime = session.getCreateTime();
        this.updateTime = session.getUpdateTime();
        this.tempUnread = session.getTempUnread();
        this.perm = session.getPerm();
        this.pIds = session.getpIds();
        this.categories = session.getCategories();
        this.relateType = session.getRelateType();
        this.relateTeId = session.getRelateTeId();
		this.atContent = session.getAtContent();
        this.lastestSequence = session.getLastestSequence();
        this.currentSequence = session.getCurrentSequence();
        this.updatedCurrentSequence = session.getUpdatedCurrentSequence();
        this.isAdmin = session.getIsAdmin();
        if(session.getLatestTextMessage()!=null){
        	String latestText = session.getLatestTextMessage().trim();
        	// For example, text that is 1200 characters after trimming is cut to its first 1000.
        	if(latestText.length()>1000 ){ //limit the stored text to 1000 characters
        		latestText = latestText.substring(0, 1000 );
        	}
        	this.latestTextMessage = latestText;
        }
		this.latestMessageType = session.getLatestMessageType();
        this.latestMessageTime = session.getLatestMessageTime();
        this.latestMessageUserId = session.getLatestMessageUserId();
        this.myReadCountSeq = session.getMyReadCountSeq();
		this.shareLocation = session.getShareLocation();
		this.rstime = session.getRstime();
		this.isLastestMessageRecalled = session.isLastMsgRecalled();
		this.recalledSequence = session.getRecalledSequence();
    }

    public TopicEntity toSession(){
        // Builds a new TopicEntity from the fields as they stand, with a null unread count passed
        // on as 0.
        TopicEntity conversation = new TopicEntity();
        conversation.setId(getId());
        conversation.setTitle(title);
        conversation.setIcon(icon);
        conversation.setType(type);
        conversation.setUrl(url);
		conversation.setAtContent(atContent);
        conversation.setCreatorUId(creatorUId);
        conversation.setCreateTime(createTime);
        conversation.setUpdateTime(updateTime);
        conversation.setTempUnread(tempUnread!=null? tempUnread : 0);
        conversation.setPerm(perm);
        conversation.setpIds(pIds);
        conversation.setCategories(categories);
        conversation.setRelateType(relateType);
        conversation.setRelateTeId(relateTeId);
        conversation.setLastestSequence(lastestSequence);
        conversation.setCurrentSequence(currentSequence);
        conversation.setUpdatedCurrentSequence(updatedCurrentSequence);
        conversation.setIsAdmin(isAdmin);
        conversation.setLatestTextMessage(latestTextMessage);
        conversation.setLatestMessageTime(latestMessageTime);
 		conversation.setLatestMessageType(latestMessageType);
        conversation.setLatestMessageUserId(latestMessageUserId);
        conversation.setMyReadCountSeq(myReadCountSeq);
        conversation.setShareLocation(shareLocation);
        conversation.setRstime(rstime);
        conversation.setLastMsgRecalled(isLastestMessageRecalled);
        conversation.setRecalledSequence(recalledSequence);
        return conversation;
    }
	
	@Override
	public void fromCursor(Cursor cursor) {
		setId(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_ID)));
		setTitle(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_TITLE)));
		setIcon(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_ICON)));
		setType(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_TYPE)));
		setUrl(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_URL)));
		setCreatorUId(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_CREATORUID)));
		setCreateTime(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_CREATETIME)));
		setUpdateTime(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_UPDATETIME)));
		setTempUnread(cursor.getInt(cursor.getColumnIndex(SessionDAO.FIELD_TEMPUNREAD)));
		String pidsString = cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_PIDS));
		this.atContent = cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_AT_CONTENT));
		// Splits the joined string back into ids; a null or empty column keeps the previous pIds.
		if(pidsString!=null && pidsString.length()>0){
			setpIds(pidsString.split(","));
		}
		String permissionJsonString = cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_PERM));
		// Gson's parser throws on malformed text; a value that parses to anything but a JSON
		// object leaves perm unchanged.
		if(permissionJsonString!=null){
			JsonElement element = new JsonParser().parse(permissionJsonString);
			if(element!=null && element.isJsonObject()){
				TopicEntity.Permission perm = new TopicEntity.Permission();
				perm.fromJsonObject(element.getAsJsonObject());
				setPerm(perm);
			}
		}

		String categoriesJsonString = cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_CATEGORIES));
            // Each array element must be a JSON object, since getAsJsonObject throws otherwise; an
            // empty array leaves categories unchanged.
            if (categoriesJsonString!=null){
                JsonElement ele = new JsonParser().parse(categoriesJsonString);
                if (ele != null && ele.isJsonArray()){
                    JsonArray array = ele.getAsJsonArray();
                    if (array!=null && array.size()>0){
                        Category[] categories = new Category[array.size()];
                        for (int i=0;i<array.size();i++){
                            JsonObject obj = array.get(i).getAsJsonObject();
                            Category category = new Category();
                            category.fromJsonObject(obj);
                            categories[i] = category;
                        }
                        setCategories(categories);
                    }
                }
            }
		setRelateType(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_RELATETYPE)));
		setRelateTeId(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_RELATETEID)));
		setLastestSequence(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_LATESTSEQ)));
		setCurrentSequence(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_CURRENTSEQ)));
		setUpdatedCurrentSequence(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_UPDATEDCURRENTSEQUENCE)));
		// Any stored value other than 1 reads as false.
		setIsAdmin(cursor.getInt(cursor.getColumnIndex(SessionDAO.FIELD_ISADMIN))==1);
		setLatestTextMessage(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_LATESTTEXTMSG)));
		setLatestMessageType(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_LATESTMSGTYPE)));
		setLatestMessageTime(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_LATESTMSGTIME)));
		setLatestMessageUserId(cursor.getString(cursor.getColumnIndex(SessionDAO.FIELD_LATESTMSGUID)));
		setMyReadCountSeq(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_MYREADCOUNTSEQ)));
		setShareLocation(cursor.getInt(cursor.getColumnIndex(SessionDAO.FIELD_SHARELOCATION)));
		setRstime(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_RSTIME)));
		// Stored as INTEGER; only 1 maps to true.
		setLastestMessageRecalled(cursor.getInt(cursor.getColumnIndex(SessionDAO.FIELD_LASESTMSGRECALLED)) == 1);
		setRecalledSequence(cursor.getLong(cursor.getColumnIndex(SessionDAO.FIELD_RECALLEDSEQ)));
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


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}




	public Long getCreateTime() {
		return createTime;
	}


	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}


	public Long getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}


	/**
	 * Unboxes the field to int; it starts at 0, and this class's own setter accepts only an int.
	 */
	public int getTempUnread() {
		return tempUnread;
	}


	public void setTempUnread(int tempUnread) {
		this.tempUnread = tempUnread;
	}


	public TopicEntity.Permission getPerm() {
		return perm;
	}


	public void setPerm(TopicEntity.Permission perm) {
		this.perm = perm;
	}


	public Long getLastestSequence() {
		return lastestSequence;
	}


	public void setLastestSequence(Long lastestSequence) {
		this.lastestSequence = lastestSequence;
	}


	public Long getCurrentSequence() {
		return currentSequence;
	}


	public void setCurrentSequence(Long currentSequence) {
		this.currentSequence = currentSequence;
	}


	public Boolean getIsAdmin() {
		return isAdmin;
	}


	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}


	public String getLatestTextMessage() {
		return latestTextMessage;
	}


	/**
	 * Applies the same trim and 1000-character cut as fromSession, so fromCursor's reads pass
	 * through it too. For example "  hi  " is stored as "hi", and null stays null.
	 */
	public void setLatestTextMessage(String latestTextMessage) {
		if(latestTextMessage!=null){
			latestTextMessage = latestTextMessage.trim();
	    	if(latestTextMessage.length()>1000 ){ //limit the stored text to 1000 characters
	    		latestTextMessage = latestTextMessage.substring(0, 1000 );
	    	}
		}
		this.latestTextMessage = latestTextMessage;
	}


	public String getLatestMessageType() {
		return latestMessageType;
	}


	public void setLatestMessageType(String latestMessageType) {
		this.latestMessageType = latestMessageType;
	}


	public Long getLatestMessageTime() {
		return latestMessageTime;
	}


	public void setLatestMessageTime(Long latestMessageTime) {
		this.latestMessageTime = latestMessageTime;
	}


	public String getLatestMessageUserId() {
		return latestMessageUserId;
	}


	public void setLatestMessageUserId(String latestMessage) {
		this.latestMessageUserId = latestMessage;
	}


	public String[] getpIds() {
		return pIds;
	}


	public void setpIds(String[] pIds) {
		this.pIds = pIds;
	}


	public Category[] getCategories() {
        return categories;
    }


    public void setCategories(Category[] categories) {
        this.categories = categories;
    }


	public String getRelateType() {
		return relateType;
	}


	public void setRelateType(String relateType) {
		this.relateType = relateType;
	}


	public String getRelateTeId() {
		return relateTeId;
	}


	public void setRelateTeId(String relateTeId) {
		this.relateTeId = relateTeId;
	}


	public Long getUpdatedCurrentSequence() {
		return updatedCurrentSequence;
	}


	public void setUpdatedCurrentSequence(Long updatedCurrentSequence) {
		this.updatedCurrentSequence = updatedCurrentSequence;
	}
	
	public Long getMyReadCountSeq() {
		return myReadCountSeq;
	}

	public void setMyReadCountSeq(Long thatReadCountSeq) {
		// The argument is unboxed, so null throws NullPointerException. Long.MIN_VALUE has no
		// positive counterpart and stays negative. fromSession assigns this field directly and
		// skips the abs step.
		this.myReadCountSeq = Math.abs(thatReadCountSeq); //negative values are stored as their absolute value
	}

	
	public String getCreatorUId() {
		return creatorUId;
	}

	public void setCreatorUId(String creatorUId) {
		this.creatorUId = creatorUId;
	}

	public Integer getShareLocation() {
		return shareLocation;
	}

	public void setShareLocation(Integer shareLocation) {
		this.shareLocation = shareLocation;
	}

	public Long getRstime() {
		return rstime;
	}

	public void setRstime(Long rstime) {
		this.rstime = rstime;
	}

	public boolean isLastestMessageRecalled() {
		return isLastestMessageRecalled;
	}

	public void setLastestMessageRecalled(boolean lastestMessageRecalled) {
		isLastestMessageRecalled = lastestMessageRecalled;
	}

	public Long getRecalledSequence() {
		return recalledSequence;
	}

	public void setRecalledSequence(Long recalledSequence) {
		this.recalledSequence = recalledSequence;
	}

	@Override
	public String getIdField() {
		return SessionDAO.FIELD_ID;
	}

	@Override
	public String getNullField() {
		return SessionDAO.FIELD_TITLE;
	}

}
