/*
 * Abstract base for messages that maps shared metadata to and from Gson JSON and leaves the
 * content to subclasses. fromJsonObject reads time, content type, author, session ID and source
 * terminal, and toJsonObject writes them back under the same keys, while subclasses supply
 * fromContentJsonElement and toContentJsonElement for the content itself. toSendJsonObject joins
 * content type and content for sending, and toForwardMessage makes an empty copy of the same class
 * with a fresh ID.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.exception.MException;

/**
 * 消息。用于接收消息和发送消息。
 * <p>对于消息发送，用户需要创建消息对象并加载内容，然后调用 {@link #toSendJsonObject()} 方法，即可获得发送时需要的json对象数据
 * 
 *
 *
 *代表单个消息的类，它包含了这个消息的各种属性。比如发送的用户、时间、内容等,但它并不实现具体的消息，它一般通过其子类的实例来实现。
 */
public abstract class Message extends DataObject {
	private static final long serialVersionUID = -5162820381761151328L;

	public static final String FIELD_UID = "uid";
	public static final String FIELD_UID_INFO = "uid_Info";
	public static final String FIELD_CTIME = "ctime";
	/**
	 * 消息内容类型
	 */
	public static final String FIELD_CTYPE = "ctype";
	public static final String FIELD_FROM = "from";
	public static final String FIELD_PTID = "ptid";
	/**
	 * 回话类型：1对1
	 */
	public static final int SESSION_TYPE_ONE2ONE = 1;
	/**
	 * 回话类型：多人
	 */
	public static final int SESSION_TYPE_ONE2MANY = 2;

	public static final String FIELD_ID = "id";
	
    public static final String SYSTEM_USERID = "System";
    public static final String FIELD_TARGETID = "targetId";
    public static final String FIELD_CONTENT = "content";
    
    public static final String FIELD_TYPE = "type";

    public static final String FIELD_RID = "rid";
    public static final String FIELD_LENGTH = "length";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_VALUE = "value";
    
	/**
	 * 文本消息
	 */
	public static final String CONTENTTYPE_TEXT = "text";
	/**
	 * 图片
	 */
	public static final String CONTENTTYPE_IMAGE = "image";
	/**
	 * 音频
	 */
	public static final String CONTENTTYPE_AUDIO = "audio";
	/**
	 * 视频
	 */
	public static final String CONTENTTYPE_VIDEO = "video";
	/**
	 * 位置
	 */
	public static final String CONTENTTYPE_LOCATION = "location";
	/**
	 * 文件
	 */
	public static final String CONTENTTYPE_FILE = "file";
	/**
	 * 联系人
	 */
	public static final String CONTENTTYPE_CONTACT = "contact";

	/**
	 * 消息的发送时间
	 */
	protected Long time;
	/**
	 * 发送用户
	 */
	protected SimpleUser author;

	/**
	 * 消息内容类型
	 */
	protected String contentType;
	/**
	 * 消息的来源客户端
	 */
	protected String terminal;
	protected String sessionId;
	
	protected boolean read;

	/**
	 * Treats an ID as local unless it has exactly 24 characters; a random UUID from
	 * toForwardMessage has 36, so a forwarded copy counts as local until it gets a 24-character
	 * ID.
	 */
	public boolean isLocalID() {
		if (id == null) {
			return true;
		} else if (id.length() != 24) {
			return true;
		} else {
			return false;
		}
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * The default user is kept in author, so after one call toJsonObject also writes it as
	 * uid_Info.
	 */
	public SimpleUser getAuthor() {
		// 如果没有发送用户，就使用默认用户
		if (author == null)
			author = SimpleUser.getDefaultSimpleUser();
		return author;
	}

	public void setAuthor(SimpleUser author) {
		this.author = author;
	}

	/**
	 * 消息内容的类型
	 * 
	 * @return
	 */
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * 静态工厂方法，根据消息内容类型创建消息对象；当前实现返回 null
	 * 
	 * @param contentType  消息内容类型（由Message内部的定义）
	 * @return null
	 * @throws MException 
	 */
	public static Message createInstanceByContentType(String contentType) throws MException {
		return null;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		super.fromJsonObject(jo);

		JsonElement timeEl = jo.get(FIELD_CTIME);
		if (timeEl != null) {
			time = timeEl.getAsLong();
		}
		JsonElement cidEl = jo.get(FIELD_CTYPE);
		if (cidEl != null) {
			contentType = cidEl.getAsString();
		}
		// Authors are checked in the order uid, uid_Info, senderId_Info, and each later match
		// replaces the earlier one, so senderId_Info wins when several are present.
		JsonElement userEl = jo.get(FIELD_UID);
		if (userEl != null && userEl.isJsonPrimitive()) {
			String str = userEl.getAsString();
			// A uid of System, in any letter case, yields a user whose name and ID are both
			// System; any other uid value sets no author here.
			if (SYSTEM_USERID.equalsIgnoreCase(str)) {
				SimpleUser u = new SimpleUser();
				u.setName(SYSTEM_USERID);
				u.setId(SYSTEM_USERID);
				author = u;
			}
		}
		userEl = jo.get(FIELD_UID_INFO);
		if (userEl != null && userEl.isJsonObject()) {
			SimpleUser u = new SimpleUser();
			u.fromJsonObject(userEl.getAsJsonObject());
			author = u;
		}
		/*
		 * 解析发送者信息
		 */
		userEl = jo.get("senderId_Info");
		if (userEl != null && userEl.isJsonObject()) {
			SimpleUser u = new SimpleUser();
			u.fromJsonObject(userEl.getAsJsonObject());
			userEl = jo.get("saffi");
			if (userEl != null && userEl.isJsonPrimitive()) {
				userEl.getAsString();
			}
			author = u;
		}
		// 取回 sessionId
		JsonElement ptidEl = jo.get(FIELD_PTID);
		if (ptidEl != null) {
			sessionId = ptidEl.getAsString();
		}
		// 从哪个客户端收到的这个消息
		JsonElement fromEl = jo.get(FIELD_FROM);
		if (fromEl != null) {
			terminal = fromEl.getAsString();
		}
	}

	public JsonObject toSendJsonObject() {
		JsonObject jo = new JsonObject();
		if (contentType != null) {
			jo.addProperty(FIELD_CTYPE, contentType);
		}
		JsonElement contentEl = toContentJsonElement();
		// A primitive content goes in as is and an object or array is turned into its JSON text,
		// so the sent content is always a primitive; time, author and session are not included.
		if (contentEl.isJsonPrimitive()) {
			jo.add(FIELD_CONTENT, contentEl);
		} else {
			jo.addProperty(FIELD_CONTENT, contentEl.toString());
		}
		return jo;
	}

	@Override
	public JsonObject toJsonObject() {
		// Writes only non-null fields; sessionType and read are not written, so they do not
		// survive a round trip through fromJsonObject.
		JsonObject jo = super.toJsonObject();
		if (time != null) {
			jo.addProperty(FIELD_CTIME, time);
		}
		if (contentType != null) {
			jo.addProperty(FIELD_CTYPE, contentType);
		}
		if (sessionId != null) {
			jo.addProperty(FIELD_PTID, sessionId);
		}
		if (terminal != null) {
			jo.addProperty(FIELD_FROM, terminal);
		}
		if (author != null)
			jo.add(FIELD_UID_INFO, author.toJsonObject());
		return jo;
	}

	/**
	 * 从json数据加载消息内容
	 * @param json 内容的json数据
	 */
	public abstract void fromContentJsonElement(JsonElement json);

	/**
	 * 将内部的内容转换为json数据
	 * @return 返回内部内容的json对象
	 */
	public abstract JsonElement toContentJsonElement();

	@Override
	public String toString() {
		// The output follows whichever toJsonObject the runtime class overrides.
		return this.toJsonObject().toString();
	}

	/**
	 * sessionType defaults to 0, which matches neither SESSION_TYPE constant until it is set.
	 */
	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	/**
	 * 生成用于转发的副本，只复制内容类型，并分配新的消息ID
	 * @return 一个相同类型的副本
	 */
	public Message toForwardMessage() {
		// newInstance needs an accessible no-argument constructor; if it fails, the stack trace is
		// printed and null is returned, so callers must handle null.
		Message m = null;
		try {
			m = this.getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		m.setContentType(contentType);
		m.setId(UUID.randomUUID().toString());
		return m;
	}

	/**
	 * 1 单人会话 2 多人会话
	 */
	private int sessionType;
}
