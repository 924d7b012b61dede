/*
 * Holds one comment on a note, filled from server JSON and turned into a separate, smaller payload
 * for submitting a new comment. fromJsonObject first lets DataObject read its own fields, then
 * reads this class's fields only when the JSON type is 10. When a comment count is present, it
 * builds nested replies as SubNoteComment objects into subCommentsList, keyed by their ids.
 * toSubmitJsonObject sends only the text and the referred user ids, so the other fields never
 * leave the client through it.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class NoteComment extends DataObject {

	private static final long serialVersionUID = 3697275995091881261L;

	/**
	 * JSON keys read by fromJsonObject, plus FIELD_REFERUSERIDS, which toSubmitJsonObject writes.
	 */
	public static final String FIELD_NOTEID = "nid";
	public static final String FIELD_TEID = "teid";
	public static final String FIELD_TERMINAL = "terminal";
	public static final String FIELD_CREATETIME = "createTime";
	public static final String FIELD_UPDATETIME = "updateTime";
	public static final String FIELD_USER = "user";
	public static final String FIELD_DESP = "desp";
	public static final String FIELD_REFERUSERS = "referUsers";
	public static final String FIELD_REFERUSERIDS = "referUserIds";
	public static final String FIELD_COMMENTS = "comments";
	public static final String FIELD_COMMENTSNUMBER = "cNum";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_REPLY = "reply";
	public static final String FIELD_PARENTCOMMENTID = "pcid";
	public static final String FIELD_PARENTCOMMENTUSERID = "pcuid";
	public static final String FIELD_PARENTCOMMENTUSERNAME = "rcun";
	public static final String FIELD_PARENTCOMMENTTOUSERID = "rcuid";

	/**
	 * attributes
	 */

	private String noteId;
	private String teId;
	private String terminal;
	private Long createTime;
	private Long updateTime;
	private SimpleUser creator;
	private String content;
	private List<SimpleUser> referUsers;
	private List<String> referUids;

	/**
	 * Reply count as reported by the JSON under FIELD_COMMENTSNUMBER; it may exceed the replies
	 * actually held in subCommentsList.
	 */
	private int cNum;

	/**
	 * Holds CTYPE_PARENT or CTYPE_CHILD; both getLocalType and getCommentType read and write this
	 * same field.
	 */
	private int commentType;

	/**
	 * Created in the constructor, so it is non-null unless setSubCommentsList is given null.
	 */
	private SortedMap<String, NoteComment> subCommentsList;

	/**
	 * Parsing only ever sets this to true, when cNum is below 2; clearing it is left to
	 * setSubCommentDataDone.
	 */
	private boolean isSubCommentDataDone;
	
	/**
	 * local type
	 */
	public static final int CTYPE_PARENT = 0;
	public static final int CTYPE_CHILD = 1;

	/**
	 * Starts as a parent comment with an empty reply map ready for fromJsonObject to fill.
	 */
	public NoteComment() {
		commentType = CTYPE_PARENT;
		subCommentsList = new SortedMap<String, NoteComment>();
		setCommentType(CTYPE_PARENT);
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	/**
	 * The default user is cached on first read, so later reads return that same object until
	 * setCreator replaces it.
	 */
	public SimpleUser getCreator() {
		if(creator == null) {
			creator = SimpleUser.getDefaultSimpleUser();
		}
		return creator;
	}

	public void setCreator(SimpleUser creator) {
		this.creator = creator;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<SimpleUser> getReferUsers() {
		return referUsers;
	}

	public void setReferUsers(List<SimpleUser> referUsers) {
		this.referUsers = referUsers;
	}

	public List<String> getReferUids() {
		return referUids;
	}

	public void setReferUids(List<String> referUids) {
		this.referUids = referUids;
	}

	public int getLocalType() {
		return commentType;
	}

	public void setLocalType(int commentType) {
		this.commentType = commentType;
	}

	public int getcNum() {
		return cNum;
	}

	public void setcNum(int cNum) {
		this.cNum = cNum;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public SortedMap<String, NoteComment> getSubCommentsList() {
		return subCommentsList;
	}

	public void setSubCommentsList(SortedMap<String, NoteComment> subCommentsList) {
		this.subCommentsList = subCommentsList;
	}

	public boolean isSubCommentDataDone() {
		return isSubCommentDataDone;
	}

	public void setSubCommentDataDone(boolean isSubCommentDataDone) {
		this.isSubCommentDataDone = isSubCommentDataDone;
	}

	@Override
	public void fromJsonObject(JsonObject jsonObj) {
		// With null input the object is left untouched and the base class is not called.
		if (jsonObj == null || !(jsonObj instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(jsonObj);
		// Base fields are already read at this point, so a non-10 type keeps them but skips every
		// field below. A non-numeric type value makes Gson throw.
		JsonElement jeType = jsonObj.get(FIELD_TYPE);
		// only note comments (type 10) are parsed
		if (jeType == null || jeType.getAsInt() != 10) {
			return;
		}
		// Keys absent from the JSON leave the existing field values unchanged.
		JsonElement jeNoteId = jsonObj.get(FIELD_NOTEID);
		if (jeNoteId != null) {
			noteId = jeNoteId.getAsString();
		}
		JsonElement jeTe = jsonObj.get(FIELD_TEID);
		if (jeTe != null) {
			teId = jeTe.getAsString();
		}

		JsonElement jeContent = jsonObj.get(FIELD_DESP);
		if (jeContent != null) {
			content = jeContent.getAsString();
		}
		JsonElement jeTerminal = jsonObj.get(FIELD_TERMINAL);
		if (jeTerminal != null) {
			terminal = jeTerminal.getAsString();
		}
		JsonElement jeUpdateTime = jsonObj.get(FIELD_UPDATETIME);
		if (jeUpdateTime != null) {
			updateTime = jeUpdateTime.getAsLong();
		}

		JsonElement jeCreateTime = jsonObj.get(FIELD_CREATETIME);
		if (jeCreateTime != null) {
			createTime = jeCreateTime.getAsLong();
		}

		JsonElement jeUser = jsonObj.get(FIELD_USER);
		// A missing or non-object user keeps the previous creator, so getCreator may still fall
		// back to the default.
		if (jeUser != null && jeUser.isJsonObject()) {
			SimpleUser suser = new SimpleUser();
			suser.fromJsonObject(jeUser.getAsJsonObject());
			creator = suser;
		}
		JsonElement jeReferUsers = jsonObj.get(FIELD_REFERUSERS);
		if (jeReferUsers != null && jeReferUsers.isJsonArray()) {
			JsonArray jaReferUsers = jeReferUsers.getAsJsonArray();
			// An empty array leaves referUsers as it was, null if never set. Each element must be
			// a JSON object or getAsJsonObject throws.
			if (jaReferUsers != null && jaReferUsers.size() > 0) {
				referUsers = new ArrayList<SimpleUser>(jaReferUsers.size());
				for (int i = 0; i < jaReferUsers.size(); i++) {
					JsonElement jeUser2 = jaReferUsers.get(i);
					SimpleUser su = new SimpleUser();
					su.fromJsonObject(jeUser2.getAsJsonObject());
					referUsers.add(su);
				}
			}
		}

		JsonElement jeCommentsNum = jsonObj.get(FIELD_COMMENTSNUMBER);

		// Without a count key, replies are not parsed and the done flag keeps its value.
		if (jeCommentsNum != null) {
			cNum = jeCommentsNum.getAsInt();
			// NOTE: if sub comment's number is less than 2,set isSubCommentDataDone(true)!
			if (cNum < 2) {
				this.isSubCommentDataDone = true;
			}
			JsonElement jeSubComments = jsonObj.get(FIELD_COMMENTS);
			if (jeSubComments != null && jeSubComments.isJsonArray()) {
				JsonArray jaSubComments = jeSubComments.getAsJsonArray();
				// NOTE: sub comments are added in reverse order.
				for (int j = jaSubComments.size() - 1; j >= 0; j--) {
					JsonElement elem = jaSubComments.get(j);
					// Null or non-object entries are skipped rather than failing the whole parse.
					if (elem == null || !elem.isJsonObject()) {
						continue;
					}
					SubNoteComment sc = new SubNoteComment();
					sc.fromJsonObject(elem.getAsJsonObject());
					// The map is not cleared first, so parsing again merges new replies into the
					// ones already held.
					subCommentsList.put(sc.getId(), sc);
				}
			}
		}
	}

	@Override
	public JsonObject toJsonObject() {
		// Only base-class fields are serialised; none of this class's fields are added.
		return super.toJsonObject();
	}

	/**
	 * Builds the request body for posting a comment; noteId, times, creator and replies are not
	 * included.
	 */
	public JsonObject toSubmitJsonObject() {
		JsonObject jsonObj = new JsonObject();

		// Null or empty content omits the elements key entirely; otherwise the text goes inside a
		// one-item array typed description.
		if (content != null && content.length() > 0) {
			JsonArray jaDesp = new JsonArray();
			JsonObject jobjContent = new JsonObject();
			jobjContent.addProperty("type", "description");
			jobjContent.addProperty("text", content);
			jaDesp.add(jobjContent);
			jsonObj.add("elements", jaDesp);
		}
		// Each id string is parsed as JSON text, so "42" is added as the number 42 rather than as
		// a string.
		if (referUids != null && referUids.size() > 0) {
			JsonArray jaReferUids = new JsonArray();
			JsonParser parser = new JsonParser();
			for (String ruid : referUids) {
				jaReferUids.add(parser.parse(ruid));
			}
			jsonObj.add(FIELD_REFERUSERIDS, jaReferUids);
		}
		return jsonObj;
	}
}
