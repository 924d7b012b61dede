package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.Json;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.msgs.Reserve;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.UserCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Row form of a Topic in TOPIC_V_6 and MediaTopic_V_4 (both tables have the same columns). The
 * content is kept as JSON text, the local paths of media topics as a JSON object in PATH.
 */
public class TopicDAOObject extends DAOObject {

	private String content;
	private String type;
	private Long createTime;
	private Long sequence;
	private Long sendingSeq;
	private String userId;
	private String sessionId;
	private String cid;
	private String terminal;
	private Double la;
	private Double lo;
	private String path;
	private boolean recalled;
	private String replyMsg;
	private String at;
	private String reserve;
	private Long replySeq;

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(TopicDAO.FIELD_ID, getId());
		if (content != null) values.put(TopicDAO.FIELD_CONTENT, content);
		if (type != null) values.put(TopicDAO.FIELD_TYPE, type);
		if (createTime != null) values.put(TopicDAO.FIELD_UTIME, createTime);
		if (sequence != null) values.put(TopicDAO.FIELD_SEQUENCE, sequence);
		if (sendingSeq != null) values.put(TopicDAO.FIELD_SENDDINGSEQ, sendingSeq);
		if (userId != null) values.put(TopicDAO.FIELD_USERID, userId);
		if (sessionId != null) values.put(TopicDAO.FIELD_SESSIONID, sessionId);
		if (cid != null) values.put(TopicDAO.FIELD_CID, cid);
		if (terminal != null) values.put(TopicDAO.FIELD_TERMINAL, terminal);
		if (la != null) values.put(TopicDAO.FIELD_LATITUDE, la);
		if (lo != null) values.put(TopicDAO.FIELD_LONGITUDE, lo);
		if (path != null) values.put(TopicDAO.FIELD_PATH, path);
		values.put(TopicDAO.FIELD_RECALLED, recalled ? 1 : 0);
		if (replyMsg != null) values.put(TopicDAO.FIELD_REPLYMSG, replyMsg);
		if (at != null) values.put(TopicDAO.FIELD_AT, at);
		if (reserve != null) values.put(TopicDAO.FIELD_RESERVE, reserve);
		if (replySeq != null) values.put(TopicDAO.FIELD_REPLY_SEQ, replySeq);
		return values;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		setId(cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_ID)));
		content = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_CONTENT));
		type = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_TYPE));
		createTime = getLong(cursor, TopicDAO.FIELD_UTIME);
		sequence = getLong(cursor, TopicDAO.FIELD_SEQUENCE);
		sendingSeq = getLong(cursor, TopicDAO.FIELD_SENDDINGSEQ);
		userId = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_USERID));
		sessionId = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_SESSIONID));
		cid = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_CID));
		terminal = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_TERMINAL));
		int i = cursor.getColumnIndex(TopicDAO.FIELD_LATITUDE);
		la = cursor.isNull(i) ? null : cursor.getDouble(i);
		i = cursor.getColumnIndex(TopicDAO.FIELD_LONGITUDE);
		lo = cursor.isNull(i) ? null : cursor.getDouble(i);
		path = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_PATH));
		recalled = cursor.getInt(cursor.getColumnIndex(TopicDAO.FIELD_RECALLED)) == 1;
		replyMsg = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_REPLYMSG));
		at = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_AT));
		reserve = cursor.getString(cursor.getColumnIndex(TopicDAO.FIELD_RESERVE));
		replySeq = getLong(cursor, TopicDAO.FIELD_REPLY_SEQ);
	}

	private static Long getLong(Cursor cursor, String column) {
		int i = cursor.getColumnIndex(column);
		return cursor.isNull(i) ? null : cursor.getLong(i);
	}

	@Override
	public String getIdField() {
		return TopicDAO.FIELD_ID;
	}

	@Override
	public String getNullField() {
		return TopicDAO.FIELD_CONTENT;
	}

	public void fromTopic(Topic topic) {
		setId(topic.getId());
		JsonElement contentElement = topic.toContentJsonElement();
		content = contentElement != null ? contentElement.toString() : null;
		type = topic.getContentType();
		createTime = topic.getCreateTime();
		sequence = topic.getSequence();
		sendingSeq = topic.getSendingSeq();
		userId = topic.getUserId();
		sessionId = topic.getTopicEntityId();
		cid = topic.getCid();
		terminal = topic.getTerminal();
		la = topic.getLa();
		lo = topic.getLo();
		recalled = topic.isRecalled();
		replyMsg = topic.toReplyMsg();
		at = topic.toAtsJsonObject() != null ? topic.toAtsJsonObject().toString() : null;
		reserve = topic.toReserveString();
		String seq = topic.toReplyMsgSeq();
		replySeq = seq != null ? Long.valueOf(seq) : null;
		if (topic instanceof MediaTopic) {
			JsonObject paths = new JsonObject();
			paths.addProperty(TopicDAO.JSONKEY_PATH, ((MediaTopic) topic).getLocalPath());
			if (topic instanceof ThumbnailMediaTopic) {
				paths.addProperty(TopicDAO.JSONKEY_THUMBNAILPATH, ((ThumbnailMediaTopic) topic).getThumbnailLocalPath());
				paths.addProperty(TopicDAO.JSONKEY_COMPRESSEDPATH, ((ThumbnailMediaTopic) topic).getCompressedPath());
			}
			path = paths.toString();
		}
	}

	/**
	 * Builds the topic of the stored type; its user comes from the user cache when known there.
	 */
	public Topic toTopic() {
		Topic topic = Topic.createInstanceByContentType(type);
		topic.setId(getId());
		topic.setContentType(type);
		if (content != null) {
			topic.fromContentJsonElement(JsonParser.parseString(content));
		}
		if (createTime != null) topic.setCreateTime(createTime);
		topic.setSequence(sequence);
		topic.setSendingSeq(sendingSeq);
		topic.setUserId(userId);
		if (userId != null) {
			topic.setUser(UserCacheManager.getInstance().getUserIfExist(userId));
		}
		topic.setTopicEntityId(sessionId);
		topic.setCid(cid);
		topic.setTerminal(terminal);
		topic.setLa(la);
		topic.setLo(lo);
		topic.setRecalled(recalled);
		if (replyMsg != null) {
			topic.setRepliedMsg(toRepliedMsg(replyMsg));
		}
		if (replySeq != null) {
			topic.setRmsg(String.valueOf(replySeq));
			topic.setRmsgL(replySeq);
		}
		if (at != null) {
			List<String> ats = new ArrayList<>();
			for (JsonElement el : JsonParser.parseString(at).getAsJsonArray()) {
				ats.add(el.getAsString());
			}
			topic.setAts(ats);
		}
		if (reserve != null) {
			topic.setReserve(Json.getInstance().fromJson(reserve, Reserve.class));
		}
		if (path != null && topic instanceof MediaTopic) {
			JsonObject paths = JsonParser.parseString(path).getAsJsonObject();
			((MediaTopic) topic).setLocalPath(getString(paths, TopicDAO.JSONKEY_PATH));
			if (topic instanceof ThumbnailMediaTopic) {
				((ThumbnailMediaTopic) topic).setThumbnailLocalPath(getString(paths, TopicDAO.JSONKEY_THUMBNAILPATH));
				((ThumbnailMediaTopic) topic).setCompressedPath(getString(paths, TopicDAO.JSONKEY_COMPRESSEDPATH));
			}
		}
		return topic;
	}

	/**
	 * The stored reply is read back as the class of its content type.
	 */
	private static RepliedMsg toRepliedMsg(String json) {
		JsonObject jo = JsonParser.parseString(json).getAsJsonObject();
		Class<? extends RepliedMsg> clazz = RepliedMsg.class;
		String contentType = getString(jo, "contentType");
		if ("text".equals(contentType)) {
			clazz = TextReplyMsg.class;
		} else if ("image".equals(contentType)) {
			clazz = ImageRepliedMsg.class;
		} else if ("file".equals(contentType)) {
			clazz = FileReplyMsg.class;
		} else if ("video".equals(contentType)) {
			clazz = VideoReplyMsg.class;
		} else if ("link".equals(contentType)) {
			clazz = LinkReplyMsg.class;
		} else if ("location".equals(contentType)) {
			clazz = LocationReplyMsg.class;
		}
		return Json.getInstance().fromJson(jo, clazz);
	}

	private static String getString(JsonObject jo, String key) {
		JsonElement el = jo.get(key);
		return el == null || el.isJsonNull() ? null : el.getAsString();
	}
}
