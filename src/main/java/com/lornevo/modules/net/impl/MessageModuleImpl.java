/*
 * Acts as the client side of a chat server's HTTP API, using JSON bodies throughout. It sends and
 * uploads topics, pages topic lists, marks topics read, asks who read a topic and how many did,
 * posts wall board topics, and carries voice and RTC call signalling. Each call builds a URL on
 * the chat server address from Conf, sends it through HttpConnUtil, and parses the reply with
 * JsonUtil.parseResponseData. Data objects then refill themselves through fromJsonObject. An
 * IOException is wrapped in an MException whose number names the operation. The list readers read
 * the array from last to first, build each topic by its content type, and then ask GetReplyMessage
 * for the topics being replied to.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.ImageNode;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.modules.net.IMessageModule;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.FileUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.exception.MException;
import org.util.SortedMap;

/**
 * Holds no mutable state. Apart from the two URL roots, every method builds its request from its
 * arguments, so one instance can serve calls in any order.
 */
public class MessageModuleImpl implements IMessageModule {
	/**
	 * Built once, when the instance is created. The conference and RTC calls that use it see the
	 * server address as it was then, while methods that call Conf.getAcuChatServer() inline read
	 * the address on every call.
	 */
	private final String REQUEST_MAPPING_ROOT = com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/";
	/**
	 * Root for the group chat repository endpoints, used only by getMessages and deleteMessage.
	 */
	private final String GROUPCHAT_MAPPING_ROOT = com.lornevo.util.Conf.getAcuChatServer()+"/groupchat";
	@Override
	public Topic forwardTopic(Topic topic, TopicEntity entity) throws MException {
		// Reposts the topic under the entity id already stored on it, using the same body and
		// endpoint as a non-media send. doSend then overwrites the topic's create time, id and
		// sequence with the server's values.
		return doSend(Conf.getAcuChatServer()+"/rest/apis/chat/topic",getChatTopic(topic.getTopicEntityId(), topic),
				topic);
	}
	@Override
	public Topic sendTopic(Topic topic, TopicEntity entity,Boolean ori)
			throws MException {
		// Must run first, because both the upload path and the JSON from getChatTopic read the
		// entity id from the topic.
		topic.setTopicEntityId(entity.getId());
		if (topic instanceof MediaTopic) {
			MediaTopic media = (MediaTopic) topic;
			// The multipart form carries a single text field, "topic", holding the upload form of
			// the topic's JSON.
			HashMap<String, String> formData = new HashMap<String, String>();
			formData.put("topic", media.toJsonObject4Upload().toString());
			HashMap<String, String> filePathMap = new HashMap<String, String>();
			// Files are keyed by resource id, so the server's reply can be matched to the part
			// that was sent.
			filePathMap.put(media.getResourceId(), media.getLocalPath());
			if(topic instanceof ThumbnailMediaTopic){
				ThumbnailMediaTopic tmediaTopic = (ThumbnailMediaTopic)topic;
				// A thumbnail topic adds a second file part under its own thumbnail resource id.
				filePathMap.put(tmediaTopic.gettResourceId(), tmediaTopic.getThumbnailLocalPath());
			}
			// The target URL carries the entity id and the media metadata: type, duration and
			// coordinates. See getUploadUrl.
			JsonObject remote = upload(
					getUploadUrl(entity, media,ori,topic.getLa(),topic.getLo()), formData,
					filePathMap);
			JsonElement returnTopic = remote.get("topic");
			// The upload counts as sent only when the reply holds a "topic" object. The topic is
			// then refilled from it and returned; otherwise the caller gets null.
			if (returnTopic != null && returnTopic.isJsonObject()) {
				JsonObject topicObj = returnTopic.getAsJsonObject();
				topic.fromJsonObject(topicObj);
				// This is the same object as the topic argument, just typed as MediaTopic.
				return media;
			}else{
				return null;
			}
		} else {
			return doSend(Conf.getAcuChatServer()+"/rest/apis/chat/topic",getChatTopic(topic.getTopicEntityId(), topic),
					topic);
		}
	}

	@Deprecated
	@Override
	public Topic uploadTopicRes(MediaTopic topic, String endPointUrl)
			throws MException {
		// No form fields are sent here, only the files from filePathMap.
		HashMap<String, String> formData = null;
		HashMap<String, String> filePathMap = new HashMap<String, String>();
		filePathMap.put(topic.getResourceId(), topic.getLocalPath());
		ThumbnailMediaTopic tmediaTopic = null;
		if(topic instanceof ThumbnailMediaTopic){
			tmediaTopic = (ThumbnailMediaTopic)topic;
			filePathMap.put(tmediaTopic.gettResourceId(), tmediaTopic.getThumbnailLocalPath());
			// When a compressed copy exists on disk, it replaces the original file. It is put
			// under the same main resource id, so the earlier entry is overwritten and only the
			// compressed file is uploaded.
			if(FileUtil.isFileIsExist(tmediaTopic.getCompressedPath())){
				filePathMap.put(topic.getResourceId(), tmediaTopic.getCompressedPath());
			}
		}
		// The files go to the runtime's resource server, not to the chat server.
		JsonObject remote = upload(
				com.lornevo.runtime.Runtime.getInstance()
						.getResServer(), formData,
				filePathMap);
		// The reply's "data" object maps each local resource id to an object whose "rid" is the
		// server id. Each matched id on the topic is swapped for its "rid".
		JsonElement returnData = remote.get("data");
		if (returnData != null && returnData.isJsonObject()) {
			JsonObject dataObj = returnData.getAsJsonObject();
			if (dataObj != null && !dataObj.isJsonNull()) {
				JsonElement mainResource = dataObj.get(topic.getResourceId());
				if (mainResource != null && mainResource.isJsonObject()) {
					JsonElement rid = mainResource.getAsJsonObject().get("rid");
					if (rid != null) {
						topic.setResourceId(rid.getAsString());
					}
				}
				// The thumbnail id is swapped the same way, looked up under the thumbnail resource
				// id that was sent.
				if(tmediaTopic!=null){
					JsonElement mainTResource = dataObj.get(tmediaTopic.gettResourceId());
					if (mainTResource != null && mainTResource.isJsonObject()) {
						JsonElement rid = mainTResource.getAsJsonObject().get("rid");
						if (rid != null) {
							tmediaTopic.settResourceId(rid.getAsString());
						}
					}
				}
			}
			// The topic is returned even if no "rid" was found. The result is null only when
			// "data" is missing or is not an object.
			return topic;
		}
		return null;
	}

	@Override
	public SortedMap<String, Message> getMessages(
			com.lornevo.data.Session acuSession, long from, long to, int count)
			throws MException {
		// Only group chat repository sessions have server-side messages here; any other session
		// gets an empty map without a request.
		if (!acuSession.getType().equals(com.lornevo.data.Session.TYPE_GROUPCHAT_REPO)) {
			SortedMap<String, Message> SortedMap = new SortedMap<String, Message>(0);
			return SortedMap;
		}
		try {
			// Asks the group chat endpoint for at most count topics of the session between the two
			// times, with the session id sent as ptid.
			JsonObject bodyObject = JsonUtil
					.parseResponseData(HttpConnUtil
							.doGetRequest(GROUPCHAT_MAPPING_ROOT
									+ "/topic/list?ptid="
									+ acuSession.getId()
									+ "&fromTime="
									+ from
									+ "&toTime="
									+ to
									+ "&size="+count));
			JsonElement topics = bodyObject.get("topics");
			// A reply without a "topics" array fails the whole call with code 20203.
			if (topics == null || !topics.isJsonArray())
				throw new MException(20203,
						"Invalid JSON");
			JsonArray jsonArray = topics.getAsJsonArray();
			SortedMap<String, Message> SortedMap = new SortedMap<String, Message>(0);
			if (jsonArray.size() > 0) {
				SortedMap = new SortedMap<String, Message>(jsonArray.size());
			}
			// Reads the array from the last element to the first, so entries go into the map in
			// the reverse of the server's order.
			for (int i = jsonArray.size() - 1; i >= 0; i--) {
				JsonElement element = jsonArray.get(i);
				if (element == null || !element.isJsonObject())
					throw new MException(
							20203,
							"Invalid JSON");
				JsonObject elementObject = element.getAsJsonObject();
				// This endpoint names the content type "ctype", while the chat topic lists below
				// use "contentType".
				JsonElement contentType = elementObject.get("ctype");
				if (contentType == null)
					throw new MException(
							20203,
							"Invalid JSON");
				Message topic = Message
						.createInstanceByContentType(contentType.getAsString());
				// A content type with no Message class gives null, and that element is skipped
				// without an error.
				if (topic != null) {
					topic.fromJsonObject(elementObject);
				}
				if (topic != null) {
					SortedMap.put(topic.getId(), topic);
				}
			}
			return SortedMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20203,
					e.getMessage());
		}
	}

	@Override
	public void deleteMessage(Message message, com.lornevo.data.Session acuSession)
			throws MException {
		try {			
			// Non-group-chat sessions return without contacting the server.
			if (!acuSession.getType().equals(com.lornevo.data.Session.TYPE_GROUPCHAT_REPO)) {
				return;
			}
			// Posts the topic id and session id as built by makeDeleteMessage. Failures surface as
			// code 20204.
			HttpConnUtil.doPostRequest(GROUPCHAT_MAPPING_ROOT
					+ "/topicrepo/del", null,
					makeDeleteMessage(message.getId(), acuSession.getId()));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20204,
					e.getMessage());
		}
	}

	private String makeDeleteMessage(String mid, String appid) {
		// Builds {"tid":mid,"ptid":appid} by string concatenation, with both values inserted as
		// given.
		String json = "{\"tid\":\"" + mid + "\"," + "\"ptid\":\"" + appid
				+ "\"}";
		return json;
	}

	/**
	 * Shared by sendTopic and uploadTopicRes. A failed multipart upload becomes MException 20202,
	 * the same code doSend uses.
	 */
	private JsonObject upload(String url, HashMap<String, String> formData,
			HashMap<String, String> filePathMap) throws MException {
		String res = null;
		try {
			res = HttpConnUtil.doUpload(url, formData, filePathMap);
			return JsonUtil.parseResponseData(res);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20202,
					e.getMessage());
		}
	}

	/**
	 * Example: entity e1, type image, no duration, la 31.2 and lo -1 give
	 * ".../rest/apis/chat/e1/uploadex?type=image&la=31.2".
	 */
	private String getUploadUrl(TopicEntity entity, MediaTopic topic,Boolean ori,Double la,Double lo) {
		StringBuilder resultURL = new StringBuilder();
		resultURL.append(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/" + entity.getId() + "/uploadex?");
		// Each later parameter starts with "&". When the content type is null, the first one that
		// follows comes straight after the "?".
		if(topic.getContentType()!=null){
			resultURL.append("type=");
			resultURL.append(topic.getContentType());
		}
		if(topic.getDuration()!=null){
			resultURL.append("&");
			resultURL.append("duration=");
			resultURL.append(topic.getDuration());
		}
		// Only non-negative coordinates are added; a null or negative la or lo is left out of the
		// URL.
		if(la!=null&&la>=0){
			resultURL.append("&");
			resultURL.append("la=");
			resultURL.append(la);
		}
		if(lo!=null&&lo>=0){
			resultURL.append("&");
			resultURL.append("lo=");
			resultURL.append(lo);
		}
		return resultURL.toString();
	}

	private String getChatTopic(String entityId,
			Topic topic) {
		// Body for a non-media send: the local id as cid, the entity id as teid, the content type,
		// optional la and lo, and the content.
		JsonObject object = new JsonObject();
		object.addProperty("cid", topic.getId());
		object.addProperty("teid", entityId);
		object.addProperty("type", topic.getContentType());
		if(topic.getLa()!=null){
			object.addProperty("la", topic.getLa());
		}
		if(topic.getLo()!=null){
			object.addProperty("lo", topic.getLo());
		}
		// For text and voip topics the content goes out as a plain string taken from the content
		// element; for every other type it is nested as JSON.
		if(topic instanceof TextTopic||topic instanceof VoipTopic){
			object.addProperty("content", topic.toContentJsonElement().getAsString());
		}else{
			object.add("content",topic.toContentJsonElement());
		}
		return object.toString();
	}

	/**
	 * Wraps a message for a single receiver: the message's send JSON plus receiverId, raffi and
	 * the message id as cid.
	 */
	private String getSingleChatTopic(Message message,
			String receiver, String raffi) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.add("message", message.toSendJsonObject());
		jsonObject.addProperty("receiverId", receiver);
		jsonObject.addProperty("raffi", raffi);
		jsonObject.addProperty("cid", message.getId());
		return jsonObject.toString();
	}

	/**
	 * Group form of the wrapper: the message under "topic", the group id as ptid, and the message
	 * id as cid.
	 */
	private String getGroupChatTopic(Message message, String ptId) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.add("topic", message.toSendJsonObject());
		jsonObject.addProperty("ptid", ptId);
		jsonObject.addProperty("cid", message.getId());
		return jsonObject.toString();
	}

	private Topic doSend(String url, String input, Topic topic)
			throws MException {
		JsonObject remote = null;
		try {
			// Posts with HttpConnUtil's automatic retry, unlike the other requests in this class.
			remote = JsonUtil.parseResponseData(HttpConnUtil
					.doPostRequestWithAutoRetry(url, null, input));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20202,
					e.getMessage());
		}
		// The reply must hold "time", "id" and "seq"; any missing one fails with 20202. Each field
		// is written to the topic before the next is checked, so if "id" is missing, the create
		// time has already been updated.
		JsonElement creatTime = remote.get("time");
		if (creatTime == null) {
			throw new MException(
					20202,
					"Received json object is not have \"ctime\" key");
		} else {
			topic.setCreateTime(creatTime.getAsLong());
		}
		JsonElement id =  remote.get("id");
		if (id == null) {
			throw new MException(
					20202,
					"Received json object is not have \"id\" key");
		} else {
			// Replaces the client-made UUID from createTopicTemplate, which was sent as cid, with
			// the server's id.
			topic.setId(id.getAsString());
		}
		JsonElement seq = remote.get("seq");
		if (seq == null) {
			throw new MException(
					20202,
					"Received json object is not have \"seq\" key");
		} else {
			topic.setSequence(seq.getAsLong());
		}
		return topic;
	}

	@Override
	public Topic createTopicTemplate(String topicContentType)
			throws MException {
		// Content types with no Topic class fail with 20201 before any field is set.
		Topic topic = Topic.createInstanceByContentType(topicContentType);
		if (topic != null) {
			topic.setContentType(topicContentType);
		} else {
			throw new MException(20201,
					"Unknow contentType");
		}
		topic.setTerminal(com.lornevo.runtime.Runtime.getInstance().getTerminal());
		// A fresh random UUID gives the topic an id before the server assigns one. getChatTopic
		// sends it as cid.
		topic.setId(UUID.randomUUID().toString());
		// The user id is filled only when a user is logged in; otherwise it stays as the topic
		// class leaves it.
		if (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null) {
			topic.setUserId(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId());
		}
		return topic;
	}

	@Override
	public SortedMap<Long, Topic> getTopics(String teId, Long offset,
			Integer limit, boolean append,long currentTime ,boolean isNextpage,Boolean onlyMsgBox)
			throws MException {
		try {
			// The server offset is one past the given one. For example, offset 41 and limit 20
			// request o=42&l=20. The offset must be non-null, because offset + 1 unboxes it.
			JsonObject bodyObject = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/" + teId
							+ "/topics?o=" + (offset + 1) + "&l=" + limit));
			JsonElement topics = bodyObject.get("topics");
			if (topics == null || !topics.isJsonArray()) {
				throw new MException(20203,
						"Invalid JSON");
			}
			JsonArray jsonArray = topics.getAsJsonArray();
			SortedMap<Long, Topic> SortedMap = new SortedMap<Long, Topic>(0);
			if (jsonArray.size() > 0) {
				SortedMap = new SortedMap<Long, Topic>(jsonArray.size());
			}
			// Maps each reply-link sequence (rmsgL) to the topic that holds it, so fetched reply
			// targets can be matched back. Because the array is read in reverse, when two topics
			// share a link the one earlier in the server's array is put last and kept.
			HashMap<Long,Topic> map = new HashMap<Long,Topic>();
			List<Long> list = new ArrayList<Long>();
			for (int i = jsonArray.size() - 1; i >= 0; i--) {
				JsonElement element = jsonArray.get(i);
				// Structural faults, such as a non-object element or a missing contentType, abort
				// the whole page with 20203.
				if (element == null || !element.isJsonObject())
					throw new MException(
							20203,
							"Invalid JSON");
				JsonObject elementObject = element.getAsJsonObject();
				JsonElement contentType = elementObject.get("contentType");
				if (contentType == null)
					throw new MException(
							20203,
							"Invalid JSON");
				// If no class matches and null comes back, the NullPointerException on the next
				// line is caught below, so that element is logged and skipped.
				Topic topic = Topic
						.createInstanceByContentType(contentType.getAsString());
				// Any failure while filling one topic is printed and that topic is dropped; the
				// rest of the page still loads.
				try {
					topic.fromJsonObject(elementObject);
					// Topics are keyed by server sequence here, not by id.
					SortedMap.put(topic.getSequence(), topic);
					if(topic.getRmsgL()!=null){
						list.add(topic.getRmsgL());
						map.put(topic.getRmsgL(), topic);
					}
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse topic failed, " + t.getMessage()
							+ " Topic " + elementObject.toString());
				}
			}
			// Fetches the topics being replied to, for all collected sequences, in one
			// GetReplyMessage call. Each result is attached to its source topic when its sequence
			// matches a stored rmsgL.
			GetReplyMessage grm=new GetReplyMessage();
			SortedMap<Long, Topic> replyTopics = grm.getReplyMsgS(teId, list);
			// Reads the reply map by position from 0 up to its size.
			for (int i = 0; i < replyTopics.size(); i++) {
				Topic	 replyTopic = replyTopics.get(i);
				Topic srcTopic = map.get(replyTopic.getSequence());
				if(srcTopic!=null)
					grm.processReplyMsg(srcTopic, replyTopic);
			}
			return SortedMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20203,
					e.getMessage());
		}
	}

	@Override
	public SortedMap<String, Topic> getTopics4Prepare(
			SortedMap<String, TopicEntity> prepareTes, int limit)
			throws MException {
		try {
			JsonObject bodyObject = JsonUtil.parseResponseData(HttpConnUtil
					.doPostRequest(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/topics", null,
							getPreparePostData(prepareTes, limit)));
			// the response holds one topic array per requested range, keyed "range_<offset>_<limit>_<teid>"
			List<String> list = new ArrayList<String>();
			// Rebuilds the key the server uses for each requested range. For example, latest
			// sequence 9, limit 20 and entity t1 give "range_10_20_t1", matching the o=10 that
			// getPreparePostData sent.
			for(int i =0;i<prepareTes.size();i++){
				TopicEntity te = prepareTes.get(i);
				String recentNeKey ="range_"+(te.getLastestSequence()+1)+"_"+limit+"_"+te.getId();
				list.add(recentNeKey);
			}
			// Topics from every entity are merged into one map, keyed by topic id.
			SortedMap<String, Topic> SortedMap = new SortedMap<String, Topic>();
			for(String key:list){
				JsonElement element = bodyObject.get(key);
				// A range missing from the reply is logged and skipped; it does not fail the
				// batch.
				if (element == null
						|| !element.isJsonArray()){
					System.out.println("Invalid JSON");
					continue;
				}
				HashMap<Long,Topic> map = new HashMap<Long,Topic>();
				List<Long> listid = new ArrayList<Long>();
				JsonArray topics = element.getAsJsonArray();
				System.out.println("prepare the key= "+key+" resutl topic size= "+(topics!=null?topics.size():-1));
				for(int i =topics!=null?topics.size()-1:-1;i>=0;i--){
					JsonElement jsonElement=null;
					if(topics!=null){
						jsonElement = topics.get(i);
					}
					if(jsonElement==null||!jsonElement.isJsonObject()){
						System.out.println("Invalid JSON");
						continue;
					}
					JsonObject elementObject = jsonElement.getAsJsonObject();
					JsonElement contentType = elementObject.get("contentType");
					// Unlike the single-entity readers, an element without contentType is only
					// logged and skipped here.
					if (contentType != null) {
						Topic topic = Topic
								.createInstanceByContentType(contentType.getAsString());
						try {
							topic.fromJsonObject(elementObject);
							if(topic.getRmsgL()!=null){
								listid.add(topic.getRmsgL());
								map.put(topic.getRmsgL(), topic);
							}
							SortedMap.put(topic.getId(), topic);
						} catch (Throwable t) {
							t.printStackTrace();
							System.out.println("Parse topic failed, " + t.getMessage()
									+ " Topic " + elementObject.toString());
						}
					} else {
						System.out.println("Invalid JSON");
					}
				}
				GetReplyMessage grm=new GetReplyMessage();
				// Splitting into at most four parts keeps any underscores in the entity id inside
				// the last part. For example, "range_10_20_a_b" gives the entity id "a_b".
				SortedMap<Long, Topic> replyTopics = grm.getReplyMsgS(key.split("_", 4)[3], listid);
				for (int i = 0; i < replyTopics.size(); i++) {
					Topic	 replyTopic = replyTopics.get(i);
					Topic srcTopic = map.get(replyTopic.getSequence());
					if(srcTopic!=null)
						grm.processReplyMsg(srcTopic, replyTopic);
				}
			}
			return SortedMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20203,
					e.getMessage());
		}
	}

	private String getPreparePostData(SortedMap<String, TopicEntity> prepareTes,
			int limit) {
		// {"range":[{"teid":"...","o":0,"l":20},{"teid":"...","o":0,"l":20}]}
		JsonArray pa = new JsonArray();
		for(int i = 0;i<prepareTes.size();i++){
			TopicEntity te = prepareTes.get(i);
			JsonObject po = new JsonObject();
			po.addProperty("teid", te.getId());
			// Each range starts one past the entity's latest known sequence. This must stay in
			// step with the key format in getTopics4Prepare.
			po.addProperty("o", te.getLastestSequence()+1);
			po.addProperty("l", limit);
			pa.add(po);
		}
		JsonObject rangeJson = new JsonObject();
		rangeJson.add("range", pa);
		return rangeJson.toString();
	}

	@Override
	public SortedMap<String, Topic> getTopicsByOffsetAndLimit(
			String teId, Long offset, Integer limit,Boolean isNextpage) throws MException {
		try {
			String url = com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/" + teId
					+ "/topics?o=" + (offset + 1) + "&l=" + limit; 
			// The d parameter is sent only when isNextpage is true, and then always as d=true.
			if(isNextpage!=null&&isNextpage){
				url += ("&d=" + isNextpage);
			}
			JsonObject bodyObject = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(url));
			
			JsonElement topics = bodyObject.get("topics");
			if (topics == null || !topics.isJsonArray()) {
				throw new MException(20203,
						"Invalid JSON");
			}
			JsonArray jsonArray = topics.getAsJsonArray();
			SortedMap<String, Topic> SortedMap = new SortedMap<String, Topic>(0);
			if (jsonArray.size() > 0) {
				SortedMap = new SortedMap<String, Topic>(jsonArray.size());
			}
			
			HashMap<Long,Topic> map = new HashMap<Long,Topic>();
			List<Long> list = new ArrayList<Long>();
			for (int i = jsonArray.size() - 1; i >= 0; i--) {
				JsonElement element = jsonArray.get(i);
				if (element == null || !element.isJsonObject())
					throw new MException(20203,
							"Invalid JSON");
				JsonObject elementObject = element.getAsJsonObject();
				JsonElement contentType = elementObject.get("contentType");
				if (contentType == null)
					throw new MException(20203,
							"Invalid JSON");
				Topic topic = Topic
						.createInstanceByContentType(contentType.getAsString());
				try {
					topic.fromJsonObject(elementObject);
					if(topic.getRmsgL()!=null){
						list.add(topic.getRmsgL());
						map.put(topic.getRmsgL(), topic);
					}
					SortedMap.put(topic.getId(), topic);
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse topic failed, " + t.getMessage()
							+ " Topic " + elementObject.toString());
				}
			}
			// Reply targets are resolved the same way as in getTopics: sequences are collected in
			// the loop, then fetched and attached in one batch.
			GetReplyMessage grm=new GetReplyMessage();
			SortedMap<Long, Topic> replyTopics = grm.getReplyMsgS(teId, list);
			for (int i = 0; i < replyTopics.size(); i++) {
				Topic	 replyTopic = replyTopics.get(i);
				Topic srcTopic = map.get(replyTopic.getSequence());
				if(srcTopic!=null)
					grm.processReplyMsg(srcTopic, replyTopic);
			}
			return SortedMap;
		}catch (IOException e) {
			e.printStackTrace();
			throw new MException(20203,
					e.getMessage());
		}
	}

	@Override
	public SortedMap<String, Topic> getSyncTopics(String topicEntityId,
			long from, Integer count) throws MException {
		try {
			JsonObject bodyObject = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/" + topicEntityId
							+ "/topics?o=" + (from + 1) + "&l=" + count));
			JsonElement topics = bodyObject.get("topics");
			if (topics == null || !topics.isJsonArray()) {
				throw new MException(20203,
						"Invalid JSON");
			}
			JsonArray jsonArray = topics.getAsJsonArray();
			SortedMap<String, Topic> SortedMap = new SortedMap<String, Topic>(0);
			if (jsonArray.size() > 0) {
				SortedMap = new SortedMap<String, Topic>(jsonArray.size());
			}
			
			HashMap<Long,Topic> map = new HashMap<Long,Topic>();
			List<Long> list = new ArrayList<Long>();
			for (int i = jsonArray.size() - 1; i >= 0; i--) {
				JsonElement element = jsonArray.get(i);
				if (element == null || !element.isJsonObject())
					throw new MException(20203,
							"Invalid JSON");
				JsonObject elementObject = element.getAsJsonObject();
				JsonElement contentType = elementObject.get("contentType");
				if (contentType == null)
					throw new MException(20203,
							"Invalid JSON");
				Topic topic = Topic
						.createInstanceByContentType(contentType.getAsString());
				try {
					topic.fromJsonObject(elementObject);
					if(topic.getRmsgL()!=null){
						list.add(topic.getRmsgL());
						map.put(topic.getRmsgL(), topic);
					}
					SortedMap.put(topic.getId(), topic);
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse topic failed, " + t.getMessage()
							+ " Topic " + elementObject.toString());
				}
			}
			// Reply targets are matched by sequence to the topics that reference them, as in the
			// other list readers.
			GetReplyMessage grm=new GetReplyMessage();
			SortedMap<Long, Topic> replyTopics = grm.getReplyMsgS(topicEntityId, list);
			for (int i = 0; i < replyTopics.size(); i++) {
				Topic	 replyTopic = replyTopics.get(i);
				Topic srcTopic = map.get(replyTopic.getSequence());
				if(srcTopic!=null)
					grm.processReplyMsg(srcTopic, replyTopic);
			}
			return SortedMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20203,
					e.getMessage());
		}
	}

	@Override
	public void readTopic(String teId, Long lastReadSeq) throws MException {
		try {
			JsonUtil.parseResponseData(HttpConnUtil
					.doPutRequest(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/" + teId + "/read?r="
							+ lastReadSeq, null, null));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20205, "Read topic failed, "+e.getMessage());
		}
	}

	@Override
	public void readTopicByMultiple(SortedMap<String, Long> tes) throws MException {
		try {
			JsonUtil.parseResponseData(HttpConnUtil
					.doPutRequest(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/read", null, getReadTopicsJson(tes)));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20205, "Read topic failed, "+e.getMessage());
		}
	}
	
	/**
	 * Example: {"a":5,"b":9} becomes {"tes":[{"teid":"a","r":5},{"teid":"b","r":9}]}, in the order
	 * the map's entry iterator yields them.
	 */
	private String getReadTopicsJson(SortedMap<String, Long> tes) {
		if(tes==null||tes.size()==0)
			return null;
		JsonArray teArray = new JsonArray();
		Iterator<Map.Entry<String, Long>> iterator = tes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Long> next = iterator.next();
			JsonObject temp = new JsonObject();
			temp.addProperty("teid", next.getKey());
			temp.addProperty("r", next.getValue());
			teArray.add(temp);
		}
		JsonObject object = new JsonObject();
		object.add("tes", teArray);
		return object.toString();
	}

	@Override
	public List<SimpleUser> getTopicReaders(String teId, long seq,
			int pageOffset, int pageCount) throws MException {
		try {
			JsonObject bodyObject = JsonUtil
					.parseResponseData(HttpConnUtil
							.doPostRequest(
									AcuServerUtils.getRobotRequestMapping(teId),
									null, makeWhoReadData(seq, pageOffset,
											pageCount)));
			if (bodyObject == null || !bodyObject.isJsonObject()) {
				throw new MException(
						20206,
						"Invalid JSON from server response");
			}
			JsonElement readers = bodyObject.get("readers");
			// A reply without a "readers" array fails with 20206.
			if (readers == null || !readers.isJsonArray()) {
				throw new MException(
						20206,
						"Invalid JSON from server response");
			}
			List<SimpleUser> savedObjects = Collections.emptyList();
			JsonArray resultArray = readers.getAsJsonArray();
			// The empty-list placeholder is always replaced by a mutable ArrayList, sized to the
			// array when it has entries.
			if (resultArray.size() > 0) {
				savedObjects = new ArrayList<SimpleUser>(resultArray.size());
			} else {
				savedObjects = new ArrayList<SimpleUser>();
			}
			for (int i = 0; i < resultArray.size(); i++) {
				JsonElement userElement = resultArray.get(i);
				// Non-object entries are skipped, so the list can be shorter than the server's
				// array.
				if (userElement != null && userElement.isJsonObject()) {
					SimpleUser simpleUser = new SimpleUser();
					simpleUser.fromJsonObject(userElement.getAsJsonObject());
					savedObjects.add(simpleUser);
				}
			}
			return savedObjects;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20206,
					e.getMessage());
		}
	}

	/**
	 * Example: seq 12, page 0 and count 20 give {"action":"readers","seq":12,"o":0,"l":20}.
	 */
	private String makeWhoReadData(long seq, int page, int count) {
		JsonObject object = new JsonObject();
		object.addProperty("action", "readers");
		object.addProperty("seq", Long.valueOf(seq));
		object.addProperty("o", Integer.valueOf(page));
		object.addProperty("l", Integer.valueOf(count));
		return object.toString();
	}

	@Override 
	public SortedMap<Long, TopicReadCount> getReadCounts(String teId,
			Long[] seqs, boolean persistant) throws MException {
		try {
			JsonObject bodyObject = JsonUtil
					.parseResponseData(HttpConnUtil
							.doPostRequest(
									AcuServerUtils.getRobotRequestMapping(teId),
									null, makeReadCountData(seqs)));
			if (bodyObject == null || !bodyObject.isJsonObject()) {
				throw new MException(
						20207,
						"Invalid JSON from server response");
			}
			JsonElement result = bodyObject.get("result");
			if (result == null || !result.isJsonArray()) {
				throw new MException(
						20207,
						"Invalid JSON from server response");
			}
			SortedMap<Long, TopicReadCount> savedObjects = new SortedMap<Long, TopicReadCount>();
			JsonArray resultArray = result.getAsJsonArray();
			JsonObject element = new JsonObject();
			for (int i = 0; i < resultArray.size(); i++) {
				JsonElement topicRCElement = resultArray.get(i);
				if (topicRCElement != null && topicRCElement.isJsonObject()) {
					TopicReadCount topicReadCount = new TopicReadCount();
					topicReadCount.fromJsonObject(topicRCElement
							.getAsJsonObject());
					// The requested entity id is stamped on each count before it is stored.
					topicReadCount.setTeId(teId);
					savedObjects.put(topicReadCount.getSeq(), topicReadCount);
				}
			}
			return savedObjects;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20207,
					e.getMessage());
		}
	}

    private String makeReadCountData(Long[] seqs) {
        JsonObject object = new JsonObject();
        object.addProperty("action", "seqs");
        JsonArray seqsArray = new JsonArray();
        JsonParser parser = new JsonParser();
        if(seqs!=null){
	        for (Long seq : seqs) {
	        	// Each sequence is turned into text and parsed back, giving a JSON number. A null
	        	// entry gives the text "null", which Gson parses to JSON null. A null array sends
	        	// an empty "seqs" list.
	        	seqsArray.add(parser.parse(seq+""));
			}
        }
        object.add("seqs", seqsArray);
        return object.toString();

    }

	@Override
	public SortRichTopic sendWallBoradTopic(String category, SortRichTopic srt)
			throws MException {
		try {
			String url = com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/wallboardtopic";

			HashMap<String, String> multipart = new HashMap<String, String>();
			if(category!=null){
				multipart.put("topic", getCategoryJson(category));
			}
			multipart.put("page", srt.toPageJson());
			JsonObject remote = JsonUtil
					.parseResponseData(HttpConnUtil
							.doUploadWithContentByPost(url, multipart, srt.getMultiPartPathMap()));
			// The server topic id is applied only when the reply holds it.
			JsonElement element = remote.get("topicId");
			if(element!=null){
				srt.setId(element.getAsString());
			}
			JsonElement creatime = remote.get("createTime");
			
			// createTime is read without a null check, so the reply must contain it.
			srt.setCreateTime(creatime.getAsLong());
			// "idmap" maps each local image and video node id to its server id. Nodes without an
			// entry keep their local id.
			JsonElement idmap = remote.get("idmap");
			if(idmap!=null&&idmap.isJsonObject()){
				JsonObject idmapobj = idmap.getAsJsonObject();
				List<ImageNode> il = srt.getImageList();
				List<VideoNode> vl = srt.getVideoList();
				for(ImageNode in:il){
					JsonElement rid = idmapobj.get(in.getId());
					if(rid!=null){
						in.setId(rid.getAsString());
					}
				}
				for(VideoNode in:vl){
					JsonElement rid = idmapobj.get(in.getId());
					if(rid!=null){
						in.setId(rid.getAsString());
					}
				}
			}
			return srt;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20208, e.getMessage());
		}
	}
	private String getCategoryJson(String category){
		JsonObject object = new JsonObject();
		object.addProperty("cat", category);
		return object.toString();
	}

	@Override
	public SortedMap<Long, Topic> getWallBoardTopic(String newOrhot, int offset, int count) throws MException {
		return null;
	}

	@Override
	public VoipConfig startVoip2Server(String teid, int type)
			throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + teid + "/conference/start?t="+type;
			JsonObject remote = JsonUtil.parseResponseData(
					HttpConnUtil.doPostRequest(url, null, null));
			JsonElement configEle = remote.get("config");
			VoipConfig vc = null;
			if(configEle!=null){
				vc = new VoipConfig();
				vc.fromJsonObject(configEle.getAsJsonObject());
			}
			return vc;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20210, e.getMessage());
		}
	}

	@Override
	public VoipConfig joinVoip2Server(String topicEntityId, String invite, int type)
			throws MException {
		try {
			// The entity id goes both in the path and as a query parameter. The invite is sent as
			// s.
			String url = REQUEST_MAPPING_ROOT + topicEntityId + "/conference/join?topicEntityId="+topicEntityId+"&s="+invite+"&t="+type;
			JsonObject remote = JsonUtil.parseResponseData(
					HttpConnUtil.doPostRequest(url, null, null));
			JsonElement configEle = remote.get("config");
			VoipConfig vc = null;
			if(configEle!=null){
				vc = new VoipConfig();
				vc.fromJsonObject(configEle.getAsJsonObject());
			}
			return vc;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20215, e.getMessage());
		}
	}
	@Override
	public void rejectVoipInvite(String topicEntityId, String inviteId,String userId,int reason)
			throws MException {
		try {
			// Declines an invite for one user with a DELETE, giving the reason as r. It shares
			// error code 20211 with rejectWebRTC2Server.
			String url = REQUEST_MAPPING_ROOT + topicEntityId+"/conference/"+inviteId+"/user/"+userId+"/reject?r="+reason;
			JsonUtil.parseResponseData(
					HttpConnUtil.doDeleteRequest(url));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20211, e.getMessage());
		}
	}
	@Override
	public void answerVoipInvite(String topicEntityId, String inviteId,int type)
			throws MException {
		try {
			// Reports with a PUT that the invite was answered with call type t. Failures use code
			// 20212.
			String url = REQUEST_MAPPING_ROOT + topicEntityId+"/conference/"+inviteId+"/answered?t="+type;
			JsonUtil.parseResponseData(
					HttpConnUtil.doPutRequest(url, null, null));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20212, e.getMessage());
		}
	}
	@Override
	public void cancelVoipByCaller(String topicEntityId, String inviteId)
			throws MException {
		try {
			// Lets the caller withdraw an invite with a DELETE. Failures use code 20213.
			String url = REQUEST_MAPPING_ROOT + topicEntityId + "/conference/"+inviteId+"/cancel";
			JsonUtil.parseResponseData(
					HttpConnUtil.doDeleteRequest(url));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20213, e.getMessage());
		}
	}

	@Override
	public void deleteTopic(String teid, String topicId) throws MException {
	}

	@Override
	public SortedMap<String, Topic> getDBTopics(String teId, Long offset,
			Integer limit,boolean append,long currentTime) throws MException {
		return null;
	}

	@Override
	public void deleteAllTopicsByTeId(String teid) throws MException {
	}

	
	@Override
	public SortedMap<Long, Topic> getTopicsByType(String teId, Long offset,
			Integer limit, String contentType,String rgx,boolean isNextpage,long currentTime) throws MException{
		try {
			JsonObject bodyObject = JsonUtil
					.parseResponseData(HttpConnUtil
							.doGetRequest(com.lornevo.util.Conf.getAcuChatServer()+"/rest/apis/chat/" + teId
									+ "/topics?o=" + offset + "&l=" + limit+"&t="+contentType+"&w="+URLEncoder.encode(String.valueOf(rgx), "UTF-8")));
			JsonElement topics = bodyObject.get("topics");
			// Failures in this method use code 20214, not 20203.
			if (topics == null || !topics.isJsonArray()) {
				throw new MException(20214,
						"Invalid JSON");
			}
			JsonArray jsonArray = topics.getAsJsonArray();
			SortedMap<Long, Topic> SortedMap = new SortedMap<Long, Topic>(0);
			if (jsonArray.size() > 0) {
				SortedMap = new SortedMap<Long, Topic>(jsonArray.size());
			}
			HashMap<Long,Topic> map = new HashMap<Long,Topic>();
			List<Long> list = new ArrayList<Long>();
			for (int i = jsonArray.size() - 1; i >= 0; i--) {
				JsonElement element = jsonArray.get(i);
				if (element == null || !element.isJsonObject())
					throw new MException(20214,
							"Invalid JSON");
				JsonObject elementObject = element.getAsJsonObject();
				JsonElement conT = elementObject.get("contentType");
				if (conT == null)
					throw new MException(20214,
							"Invalid JSON");
				Topic topic = Topic
						.createInstanceByContentType(conT.getAsString());
				try {
					topic.fromJsonObject(elementObject);
					if(topic.getRmsgL()!=null){
						map.put(topic.getRmsgL(), topic);
						list.add(topic.getRmsgL());
					}
					// Results are keyed by sequence, as in getTopics.
					SortedMap.put(topic.getSequence(), topic);
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse topic failed, " + t.getMessage()
							+ " Topic " + elementObject.toString());
				}
			}
			// Replies are resolved the same way as in the other list readers, using the rmsgL
			// sequences gathered in the loop.
			GetReplyMessage grm=new GetReplyMessage();
			SortedMap<Long, Topic> replyTopics = grm.getReplyMsgS(teId, list);
			for (int i = 0; i < replyTopics.size(); i++) {
				Topic	 replyTopic = replyTopics.get(i);
				Topic srcTopic = map.get(replyTopic.getSequence());
				if(srcTopic!=null)
					grm.processReplyMsg(srcTopic, replyTopic);
			}
			return SortedMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20214,
					e.getMessage());
		}
	}

	@Override
	public SortedMap<Long, Topic> getTopicsByTypeFromDB(String teId,
			Long offset, Integer limit, String contentType,String fileter,boolean isNextpage,long currentTime)
			throws MException {
		return null;
	}

	@Override
	public void deleteMessageInSilence(Message message, String teId) {
	}

	@Override
	public WebRTCConfig startWebRTC2Server(String entityId, Integer iceServer)
			throws MException {
		try {
			// Starts an RTC session, with iceServer as t; a null iceServer is sent as "t=null". It
			// returns the server's WebRTCConfig, or null when there is no "config".
			String url = REQUEST_MAPPING_ROOT + entityId + "/rtc/start?t="+iceServer;
			JsonObject remote = JsonUtil.parseResponseData(
					HttpConnUtil.doPostRequest(url, null, null));
			JsonElement configEle = remote.get("config");
			WebRTCConfig wc = null;
			if(configEle!=null){
				wc = new WebRTCConfig();
				wc.fromJsonObject(configEle.getAsJsonObject());
			}
			return wc;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20216, e.getMessage());
		}
	}

	@Override
	public WebRTCConfig joinWebRTC2Server(String entityId)
			throws MException {
		try {
			// Joins the entity's RTC session without query parameters. Failures use code 20217.
			String url = REQUEST_MAPPING_ROOT + entityId + "/rtc/join";
			JsonObject remote = JsonUtil.parseResponseData(
					HttpConnUtil.doPostRequest(url, null, null));
			JsonElement configEle = remote.get("config");
			WebRTCConfig wc = null;
			if(configEle!=null){
				wc = new WebRTCConfig();
				wc.fromJsonObject(configEle.getAsJsonObject());
			}
			return wc;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20217, e.getMessage());
		}
	}

	@Override
	public void rejectWebRTC2Server(String teId, String inviteId, String userId,
			int reason) throws MException {
		try {
			// Declines an RTC invite for one user, with reason r, by a DELETE.
			String url = REQUEST_MAPPING_ROOT + teId+"/rtc/"+inviteId+"/user/"+userId+"/reject?r="+reason;
			JsonUtil.parseResponseData(
					HttpConnUtil.doDeleteRequest(url));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20211, e.getMessage());
		}
	}

	@Override
	public void cancelWebRTC2Server(String teId, String inviteId, int type)
			throws MException {
		try {
			// Cancels an RTC invite with a DELETE, passing type t. Failures use code 20218.
			String url = REQUEST_MAPPING_ROOT + teId + "/rtc/"+inviteId+"/cancel?t="+type;
			JsonUtil.parseResponseData(
					HttpConnUtil.doDeleteRequest(url));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20218, e.getMessage());
		}
		
	}

	@Override
	public void answerWebRTC2Server(String teId, String inviteId,int type)
			throws MException {
		try {
			// Reports with a PUT that the RTC invite was answered with type t. Failures use code
			// 20219.
			String url = REQUEST_MAPPING_ROOT + teId+"/rtc/"+inviteId+"/answered?t="+type;
			JsonUtil.parseResponseData(
					HttpConnUtil.doPutRequest(url, null, null));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20219, e.getMessage());
		}
	}

	@Override
	public void tellServerWebRtcStateUpdate(String teId, String inviteId,
			int state) throws MException {
		try {
			// Reports an RTC state change with a GET, passing the state as t. Failures use code
			// 20220.
			String url = REQUEST_MAPPING_ROOT + teId+"/rtc/"+inviteId+"/state?t="+state;
			JsonUtil.parseResponseData(
					HttpConnUtil.doGetRequest(url));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20220, e.getMessage());
		}
	}

	@Override
	public List<Message> getEmailMessage(String raw) throws MException {
		return null;
	}
}
