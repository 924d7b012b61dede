/*
 * Converts chat messages between Message objects and MESSAGE table rows. fromMessage flattens a
 * message: the content becomes JSON text or a plain string, the speaker becomes JSON object text,
 * and any media local paths go into a small JSON object in PATH; toContentValues then writes the
 * fields that are not null. fromCursor reads a row back, and toMessage picks the Message subclass
 * from the type string and restores content, speaker, paths and flags. The type strings audio,
 * file, image, video, contact, location and text decide both the subclass and the PATH layout.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.ContactMessage;
import com.lornevo.data.msgs.LocationMessage;
import com.lornevo.data.msgs.MediaMessage;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.TextMessage;
import com.lornevo.data.msgs.ThumbnailMediaMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class MessageDAOObject extends DAOObject{
	private String sessionId;//所属会话ID
	/**
	 * A Boolean, so an unset value can be left out of the row; it is stored as 1 or 0.
	 */
	private Boolean read;//是否阅读过
	private Long time;//时间
	private String content;//消息内容
	private String type;//消息类型
	private SimpleUser speaker;//说话人
	private String terminal;//终端
	/**
	 * For example {"path":…} for audio and file, with "tpath" added for image and video, and {}
	 * for all other types.
	 */
	private String path;//本地路径（JSON）
	
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("ID",getId());
		if(sessionId!=null)
			values.put("SID", sessionId);
		if(read != null)
		    values.put("READ", read?1:0);
		if(time != null)
			values.put("UTIME", time);
		if(content != null)
			values.put("CONTENT", content);
		if(type!= null)
			values.put("TYPE", type);
		if(speaker != null)
			values.put("SPEAKER", speaker.toJsonObject().toString());
		if(terminal != null)
			values.put("TERMINAL", terminal);
		if(path != null)
			values.put("PATH", path);
		
		return values;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		setId(cursor.getString(cursor.getColumnIndex("ID")));
		sessionId = cursor.getString(cursor.getColumnIndex("SID"));
		// Only 1 reads as true; any other value reads as false.
		read = cursor.getInt(cursor.getColumnIndex("READ"))==1?true:false;
		time = cursor.getLong(cursor.getColumnIndex("UTIME"));
		content = cursor.getString(cursor.getColumnIndex("CONTENT"));
		type = cursor.getString(cursor.getColumnIndex("TYPE"));
		String author = cursor.getString(cursor.getColumnIndex("SPEAKER"));
		// speaker is created as soon as the column is non-null, so text that isn't a JSON object
		// still gives an empty SimpleUser rather than null.
		if(author != null){
			speaker = new SimpleUser();
			JsonElement element = new JsonParser().parse(author);
			if(element != null){
				if(element.isJsonObject()){
					JsonObject authorObject = element.getAsJsonObject();
					speaker.fromJsonObject(authorObject);
				}
			}
		}
		terminal = cursor.getString(cursor.getColumnIndex("TERMINAL"));
		path = cursor.getString(cursor.getColumnIndex("PATH"));
	}

	@Override
	public String getIdField() {
		return "ID";
	}

	@Override
	public String getNullField() {
		// CONTENT is reported as the null field, while getIdField names ID.
		return "CONTENT";
	}
	
	public void fromMessage(Message msg){
		setId(msg.getId());
		this.sessionId = msg.getSessionId();;
		this.read = msg.isRead();
		this.time = msg.getTime();
		this.type = msg.getContentType();
		// A JSON object is stored as its text and a primitive as its string value, so a text
		// message "hi" is stored as hi with no quotes; other JSON kinds, such as arrays, leave
		// content unchanged.
		JsonElement element = msg.toContentJsonElement();
		if(element!= null){
			if(element.isJsonObject()){
				content = element.getAsJsonObject().toString();
			}else if(element.isJsonPrimitive()){
				content = element.getAsString();
			}
		}
		this.speaker = msg.getAuthor();
		this.terminal = msg.getTerminal();
		// Audio and file messages are cast to MediaMessage, and only a non-null local path is
		// recorded; otherwise path keeps its earlier value.
		if(msg.getContentType().equals("audio") || msg.getContentType().equals("file")){
			MediaMessage mediaMsg = (MediaMessage) msg;
        	if(mediaMsg.getLocalPath() != null){
        		JsonObject pathObject = new JsonObject();
				pathObject.addProperty(MessageDAO.JSONKEY_PATH, mediaMsg.getLocalPath());
					path = pathObject.toString();
        	}
    	}else if(msg.getContentType().equals("image") || msg.getContentType().equals("video")){
    		ThumbnailMediaMessage mediaMsg = (ThumbnailMediaMessage) msg;
        	if(mediaMsg.getLocalPath() != null){
        		JsonObject pathObject = new JsonObject();
				pathObject.addProperty(MessageDAO.JSONKEY_PATH, mediaMsg.getLocalPath());
				pathObject.addProperty(MessageDAO.JSONKEY_THUMBNAILPATH, mediaMsg.getThumbnailLocalPath());
					path = pathObject.toString();
        	}
    	}else
        	path = "{}";
	}
	
	public Message toMessage(){
		Message msg = null;
		// The type is matched ignoring case; a type outside the listed ones makes the method
		// return null instead of a message.
		if(type.equalsIgnoreCase("audio") || type.equalsIgnoreCase("file")){
			msg = new MediaMessage();
		}else if(type.equalsIgnoreCase("image") || type.equalsIgnoreCase("video")){
			msg = new ThumbnailMediaMessage();
		} else if (type.equalsIgnoreCase("contact")) {
			msg = new ContactMessage();
		} else if (type.equalsIgnoreCase("location")) {
			msg = new LocationMessage();
		} else if (type.equalsIgnoreCase("text")) {
			msg = new TextMessage();
		} else
			return null;

		msg.setId(getId());
		if(content!= null)
			msg.fromContentJsonElement(!type.equalsIgnoreCase("text")?new JsonParser().parse(content):new JsonPrimitive(content));
		msg.setContentType(type);
		msg.setTime(time);
		msg.setAuthor(speaker);
		// Paths come back only from a JSON object; a missing key or a non-primitive value leaves
		// that local path unset.
		if(path != null){
			if(msg.getContentType().equals("audio") || msg.getContentType().equals("file")){
	        	JsonElement localPathElement = new JsonParser().parse(path);
	    		if(localPathElement != null){
	    			if(localPathElement.isJsonObject()){
	    				JsonElement pathElement = localPathElement.getAsJsonObject().get(MessageDAO.JSONKEY_PATH);
						if (pathElement != null)
							if (pathElement.isJsonPrimitive())
								((MediaMessage) msg).setLocalPath(pathElement.getAsString());
	    			}
	    		}
	    	}else if(msg.getContentType().equals("image") || msg.getContentType().equals("video")){
	        	JsonElement localPathElement = new JsonParser().parse(path);
	    		if(localPathElement != null){
	    			if(localPathElement.isJsonObject()){
	    				JsonObject pathObject = localPathElement.getAsJsonObject();
	    				JsonElement pathElement = pathObject.get(MessageDAO.JSONKEY_PATH);
						if (pathElement != null) {
							if (pathElement.isJsonPrimitive())
								((ThumbnailMediaMessage) msg).setLocalPath(pathElement.getAsString());
						}
	    				JsonElement thumbnailPathElement = pathObject.get(MessageDAO.JSONKEY_THUMBNAILPATH);
						if (thumbnailPathElement != null) {
							if (thumbnailPathElement.isJsonPrimitive())
								((ThumbnailMediaMessage) msg).setThumbnailLocalPath(thumbnailPathElement.getAsString());
						}
	    			}
	    		}
	    	}
		}
		msg.setSessionId(sessionId);
		msg.setRead(read);
		msg.setTerminal(terminal);
		
		
		return msg;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Boolean getRead() {
		return read;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public SimpleUser getSpeaker() {
		return speaker;
	}

	public void setSpeaker(SimpleUser speaker) {
		this.speaker = speaker;
	}
}
