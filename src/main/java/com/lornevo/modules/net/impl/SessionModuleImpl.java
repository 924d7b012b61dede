/*
 * Implements ISessionModule as a client for the chat server's REST API. Most methods build a URL
 * from a base path derived from Conf.getAcuChatServer(), send one request through HttpConnUtil,
 * pass the reply to JsonUtil.parseResponseData, and map the JSON onto data objects such as
 * Session, TopicEntity, ContactUser or StickerSuit. Request bodies come from private builders that
 * assemble Gson JsonObjects and serialise them to strings. Transport failures arrive as
 * IOException and are rewrapped as MException with a code chosen per method; MExceptions raised
 * while parsing or validating reach the caller unchanged unless a method swallows a specific code.
 * The event-sync method also reads and updates the shared Runtime singleton and pushes events
 * through EventManager.
 */
package com.lornevo.modules.net.impl;

import android.text.TextUtils;

import com.lornevo.data.AccountPerm;
import com.lornevo.data.AcuVersion;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.EntityData;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.MarkerUser;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.SingleSession;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.modules.net.ISessionModule;
import com.lornevo.util.AcuServerSyncUtils;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.EventUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.ReflectUtil;
import com.lornevo.util.SortedTopicMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

/**
 * The only fields are final base-URL strings, so an instance carries no per-call state and the
 * same object can serve repeated calls; the state these methods touch lives in the Runtime
 * singleton and the EventManager.
 */
public class SessionModuleImpl implements ISessionModule
{
    /**
     * Chat endpoint base, read from Conf.getAcuChatServer() once when the instance is constructed,
     * so a server address changed later is not seen by an existing instance. It ends with a slash,
     * so callers append a path directly, e.g. REQUEST_MAPPING_ROOT + "new" or + teId.
     */
    private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/rest/apis/chat/";

    /**
     * Base for user-group listing and user search endpoints (subgroups, subusers, searchlist,
     * users/search), built once per instance like REQUEST_MAPPING_ROOT.
     */
    private final String REQUEST_USERGROUP_ROOT = Conf.getAcuChatServer() + "/rest/apis/usergroup/";

    /**
     * Base for the cross-category search count endpoint; used only by searchMixDataByKey and
     * searchMixDataByKeyNew.
     */
    private final String REQUEST_SEARCH_ROOT = Conf.getAcuChatServer() + "/rest/apis/search/";

    /**
     * Base for sticker endpoints: categories, suits (paged or by category), a single suit, and the
     * user's own "mine" collection.
     */
    private final String REQUEST_STICKER_ROOT = Conf.getAcuChatServer() + "/rest/apis/sticker/";

    /**
     * Base for real-time location sharing; start, join, update and exit append teId +
     * "/share?action=...". reportLocation and reportLocationByDistance build their own
     * "/rest/apis/location" URL and do not use it.
     */
    private final String REQUEST_LOCATION_ROOT = Conf.getAcuChatServer() + "/rest/apis/location/";
    
    public SessionModuleImpl()
    {
        
    }

    /**
     * Creates a group chat on the server and returns it as a Session filled from the reply's
     * "topic" object. The body comes from makeSessionData, so only the title and the users' ids
     * are sent.
     */
    @Override
    public Session createGroupSession(String topic, SimpleUser[] users) throws MException
    {
        try
        {
            // For topic "Team" and users with ids u1 and u2 the posted body is
            // {"title":"Team","type":"2","users":[{"targetId":"u1"},{"targetId":"u2"}]}; a null
            // users array still sends "users":[].
            String response = HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT + "/create", null, makeSessionData(topic, users));
            JsonObject topicEntityObj = JsonUtil.parseResponseData(response);
            Session gchat = new Session();
            JsonElement topicEntityObjEl = topicEntityObj.get("topic");
            // A reply that parses without error but lacks a "topic" object is turned into
            // MException 20102, so the caller never receives a Session left half-filled.
            if(topicEntityObjEl == null || !topicEntityObjEl.isJsonObject())
                throw new MException(20102, "Create session successful,but return invalid data");
            gchat.fromJsonObject(topicEntityObjEl.getAsJsonObject());
            
            // Ensures the returned session has a Permission object even when the server sent none,
            // so callers can query permissions without a null check.
            if (gchat.getPermission() == null)
            {
                Session.Permission perm = new Session.Permission();
                gchat.setPermission(perm);
            }
            return gchat;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Only IOException is rewrapped here; an MException thrown by parseResponseData or by
            // the check above is outside this catch and reaches the caller as is.
            throw new MException(20102, e.getMessage());
        }
    }

    /**
     * Builds a one-to-one session entirely in memory; no request is made. Both id and receiverId
     * are set to the peer's id, and title and receiver name to the peer's name, so peer must be
     * non-null. Unread starts at 0, time is the current clock, and the terminal comes from
     * Runtime.
     */
    @Override
    public SingleSession createSingleSession(SimpleUser peer) throws MException
    {
        SingleSession singleSession = new SingleSession();
        singleSession.setAuthor(peer);
        singleSession.setType(Session.TYPE_SINGLECHAT);
        singleSession.setUnread(0);
        singleSession.setComeFrom(com.lornevo.runtime.Runtime.getInstance().getTerminal());
        singleSession.setTitle(peer.getName());
        singleSession.setReceiverName(peer.getName());
        singleSession.setId(peer.getId());
        singleSession.setReceiverId(peer.getId());
        singleSession.setTime(System.currentTimeMillis());
        Session.Permission perm = new Session.Permission();

        singleSession.setPermission(perm);
        return singleSession;
    }

    /**
     * Fetches one page of a session's participants. Each entry's "targetId_Info" object decides
     * the type: "1" becomes a SimpleUser and "2" a SimpleUserGroup.
     */
    @Override
    public List<SimpleObject> getParticipants(String sessionId, int offset, int limit) throws MException
    {
        // Rejected before any request is made, using the same code 20104 as the response-format
        // errors below.
        if(sessionId == null)
            throw new MException(20104, "sessionId is null");
        try
        {
            String response = HttpConnUtil
                    .doGetRequest(REQUEST_MAPPING_ROOT + "/" + sessionId + "/participants?o=" + offset + "&l=" + limit);

            JsonObject participantsJson = JsonUtil.parseResponseData(response);
            if (participantsJson == null || !participantsJson.isJsonObject())
                throw new MException(20104, "Invalid JSON from server response");
            
            JsonElement participantsEl = participantsJson.get("participants");
            if (participantsEl == null || !participantsEl.isJsonArray())
                throw new MException(20104, "Invalid JSON from server response");

            // Starts as the immutable empty list and is swapped for an ArrayList only when the
            // array has entries; the add calls sit inside the loop, which does not run for an
            // empty array, so add is never invoked on the immutable list.
            List<SimpleObject> participants = Collections.<SimpleObject>emptyList();
            JsonArray participantsJsonArray = participantsEl.getAsJsonArray();
            if (participantsJsonArray.size() > 0)
                participants = new ArrayList<SimpleObject>(participantsJsonArray.size());
            
            for (int i = 0; i < participantsJsonArray.size(); i++)
            {
                JsonElement participantEl = participantsJsonArray.get(i);
                // Any malformed element aborts the whole page with 20104 rather than skipping it;
                // contrast syncPartiesRead4TopicEntity, which skips non-objects.
                if (!participantEl.isJsonObject())
                    throw new MException(20104, "Invalid JSON from server response");
                
                JsonObject participantJsonObject = participantEl.getAsJsonObject();
                JsonElement targetIdEl = participantJsonObject.get("targetId_Info");
                if (targetIdEl == null || !targetIdEl.isJsonObject())
                    throw new MException(20104, "Invalid JSON from server response");
                
                JsonObject targetIdJsonObject = targetIdEl.getAsJsonObject();
                JsonElement typeEl = targetIdJsonObject.get("type");
                if (typeEl == null)
                    throw new MException(20104, "Invalid JSON from server response");
                
                String type = typeEl.getAsString();
                // Types other than "1" and "2" are ignored without error, so the list can be
                // shorter than the array: entries typed "1", "3", "2" yield two items, a
                // SimpleUser then a SimpleUserGroup, in server order.
                if (type.equals("1"))
                {
                    SimpleUser participant = new SimpleUser();
                    participant.fromJsonObject(targetIdJsonObject);
                    participants.add(participant);
                }
                else if (type.equals("2"))
                {
                    SimpleUserGroup participant = new SimpleUserGroup();
                    participant.fromJsonObject(targetIdJsonObject);
                    participants.add(participant);
                }
            }
            return participants;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20104, e.getMessage());
        }
    }

    /**
     * Renames a group chat on the server. Only sessions typed TYPE_GROUPCHAT_FREE pass the guard;
     * the others get MException 20105 before any request. The passed Session object is not
     * modified locally.
     */
    @Override
    public void updateSession(String topic, Session gchat) throws MException
    {
        if (!gchat.getType().equals(Session.TYPE_GROUPCHAT_FREE))
            throw new MException(20105, "Only free type groupchat can update title");
        
        try
        {
            JsonObject titleJsonObj = new JsonObject();
            titleJsonObj.addProperty("title", topic);
            // PUT body is just {"title": topic}; the reply is parsed only so that a server error
            // surfaces as an exception, and its content is discarded.
            String response = HttpConnUtil.doPutRequest(REQUEST_MAPPING_ROOT + "/" + gchat.getId() + "/title", null,
                    titleJsonObj.toString());
            JsonUtil.parseResponseData(response);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20105, e.getMessage());
        }
    }

    /**
     * Changes a chat's title through a multipart PUT that carries one form field, "chat", and no
     * files. Returns the TopicEntity parsed from the reply's "te" object, or null when the reply
     * has none, so callers must handle null.
     */
    @Override
    public TopicEntity updateSessonInfo(String teId, String title) throws MException
    {
        try
        {
            String url = REQUEST_MAPPING_ROOT + teId;
            HashMap<String, String> paramersMap = new HashMap<String, String>();
            // With title "New" the field value is {"type":"adminchat","title":"New"}; no icon id
            // is sent because null is passed for it.
            paramersMap.put("chat", getUpdateSessionInfoData(title, null));
            String result = HttpConnUtil.doUploadWithContentByPut(url, paramersMap, null);
            JsonObject jsonObject = JsonUtil.parseResponseData(result);
            if (jsonObject != null)
            {
                JsonElement teEl = jsonObject.get("te");
                if (teEl != null && teEl.isJsonObject())
                {
                    JsonObject teObject = teEl.getAsJsonObject();
                    TopicEntity topicEntity = new TopicEntity();
                    topicEntity.fromJsonObject(teObject);
                    return topicEntity;
                }
            }
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20124, e.getMessage());
        }
    }

    /**
     * Builds the "chat" JSON shared by updateSessonInfo and updateSessionIcon. The type is fixed
     * to "adminchat"; title is left out only when null, so an empty title is still sent, while
     * iconrid is left out when null or empty (TextUtils.isEmpty). Example: (null, "r1") gives
     * {"type":"adminchat","iconrid":"r1"}.
     */
    private String getUpdateSessionInfoData(String title, String iconRid)
    {
        JsonObject chatJsonObject = new JsonObject();
        chatJsonObject.addProperty("type", "adminchat");
        if (title != null)
            chatJsonObject.addProperty("title", title);
        if (!TextUtils.isEmpty(iconRid))
            chatJsonObject.addProperty("iconrid", iconRid);
        return chatJsonObject.toString();
    }

    /**
     * Same endpoint and reply handling as updateSessonInfo, but sends the icon id instead of a
     * title and passes the files map to the upload, so the image travels in the same multipart
     * request. Returns null when the reply has no "te" object.
     */
    @Override
    public TopicEntity updateSessionIcon(String teId, HashMap<String, String> files, String iconRid) throws MException
    {
        try
        {
            String url = REQUEST_MAPPING_ROOT + teId;
            HashMap<String, String> paramersMap = new HashMap<String, String>();
            paramersMap.put("chat", getUpdateSessionInfoData(null, iconRid));
            String result = HttpConnUtil.doUploadWithContentByPut(url, paramersMap, files);
            JsonObject jsonObject = JsonUtil.parseResponseData(result);
            if (jsonObject != null)
            {
                JsonElement teEl = jsonObject.get("te");
                if (teEl != null && teEl.isJsonObject())
                {
                    JsonObject teObject = teEl.getAsJsonObject();
                    TopicEntity topicEntity = new TopicEntity();
                    topicEntity.fromJsonObject(teObject);
                    return topicEntity;
                }
            }
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20124, e.getMessage());
        }
        catch (MException e)
        {
            throw e;
        }
    }

    /**
     * Deletes a group session on the server. Single chats and sessions whose permission marks a
     * temporary leave return without any request, so calling this for them is a no-op.
     */
    @Override
    public void deleteSession(Session gchat) throws MException
    {
        if (Session.TYPE_SINGLECHAT.equals(gchat.getType()))
            return;
        if (gchat.getPermission() != null && gchat.getPermission().isTempLeave())
            return;
        try
        {
            // The reply is parsed only so that an error code becomes an MException; nothing is
            // read from it.
            JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + "/" + gchat.getId()));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20106, e.getMessage());
        }
        catch (MException mexception)
        {
        	// For error code -10039 the exception is logged and dropped, so the caller carries on
        	// as if the delete succeeded; the log message ties this code to a topic the server
        	// does not have. Every other MException is rethrown.
        	if(mexception.getCode() == -10039)
        	{
        		System.out.println("LorneVo: The topic is never exists in server, so ignore this exception, delete this topic anyway. " + gchat.getTitle());
        		return;
        	}
        	throw mexception;
        }
    }

    /**
     * Adds users and user groups to a session and returns what the server reports as added,
     * grouped under "users" and "usergroups", each a SortedMap keyed by id. The ids are sent
     * through getPartiesPost.
     */
    @Override
    public HashMap<String, SortedMap<String, ContactUserGroup>> addParticipants(String sessionId, String[] ugids, String[] uids)
            throws MException
    {
        try
        {
            String response = HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT + sessionId + "/participants?r=1", null,
                    getPartiesPost(ugids, uids));
            
            JsonObject partiesJson = JsonUtil.parseResponseData(response);
            // Only the reply's overall shape is checked here; the two arrays are optional.
            if (partiesJson == null || !partiesJson.isJsonObject())
                throw new MException(20104, "Invalid JSON from server response");
            
            HashMap<String, SortedMap<String, ContactUserGroup>> partiesMap = new HashMap<String, SortedMap<String, ContactUserGroup>>();
            
            JsonElement usersEl = partiesJson.get("users");
            if(usersEl != null && usersEl.isJsonArray())
            {
            	JsonArray users = usersEl.getAsJsonArray();
            	// The "users" key is put in the result only when at least one user came back, so
            	// callers must test containsKey; a reply with neither array yields an empty map
            	// rather than an error.
            	if(users != null && users.size() > 0)
            	{
            		SortedMap<String, ContactUserGroup> userMap = new SortedMap<String, ContactUserGroup>();
            		for (int i = 0; i < users.size(); i++)
	                {
	                    JsonElement userEl = users.get(i);
	                    ContactUserGroup user = new ContactUserGroup();
	                    user.fromJsonObject(userEl.getAsJsonObject());
	                    // The view type is set after fromJsonObject, so it overrides anything the
	                    // JSON carried and tells later code that this ContactUserGroup stands for
	                    // a person.
	                    user.setType(ContactUserGroup.VIEWTYPE_USER);
	                    userMap.put(user.getId(), user);
	                }
            		if(userMap.size() > 0)
            			partiesMap.put("users", userMap);
            	}
            }
            
            JsonElement usergroupsEl = partiesJson.get("usergroups");
            if(usergroupsEl != null && usergroupsEl.isJsonArray())
            {
            	JsonArray usergroups = usergroupsEl.getAsJsonArray();
            	if(usergroups != null && usergroups.size() > 0)
            	{
            		SortedMap<String, ContactUserGroup> usergroupMap = new SortedMap<String, ContactUserGroup>();
            		for (int i = 0; i < usergroups.size(); i++)
	                {
	                    JsonElement usergroupEl = usergroups.get(i);
	                    ContactUserGroup usergroup = new ContactUserGroup();
	                    usergroup.fromJsonObject(usergroupEl.getAsJsonObject());
	                    // Same ordering as for users: VIEWTYPE_USERGROUP is applied after parsing
	                    // so the entry is marked as a group whatever the JSON said.
	                    usergroup.setType(ContactUserGroup.VIEWTYPE_USERGROUP);
	                    usergroupMap.put(usergroup.getId(), usergroup);
	                }
            		if(usergroupMap.size() > 0)
            			partiesMap.put("usergroups", usergroupMap);
            	}
            }
            return partiesMap;
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20107, e.getMessage());
        }
        catch (MException e)
        {
            throw e;
        }
    }

    /**
     * Removes users and groups from a session with a PUT to ".../participants/delete"; the body
     * has the same shape as in addParticipants. Errors in the transport become code 20123 and
     * nothing is returned.
     */
    @Override
    public void deleteParticipants(String sessionId, String[] ugids, String[] uids) throws MException
    {
        try
        {
            String response = HttpConnUtil.doPutRequest(REQUEST_MAPPING_ROOT + sessionId + "/participants/delete", null, getPartiesPost(ugids,
                    uids));
            JsonUtil.parseResponseData(response);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20123, e.getMessage());
        }
    }
    
    /**
     * Removes a single member through DELETE on sessionId/participant/mode/userId; mode and userId
     * are inserted verbatim, so "s1", "m", "u9" gives base + "s1/participant/m/u9".
     */
    @Override
    public void deleteOneParticipant(String sessionId, String userId, String mode) throws MException
    {
    	try
        {
    		String url = REQUEST_MAPPING_ROOT + sessionId + "/participant/" + mode + "/" + userId;
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(url));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20123, e.getMessage());
        }
        catch (MException e)
        {
            throw e;
        }
    }

    /**
     * Each id string is parsed as a JSON value rather than added as a string, so numeric ids go
     * out as JSON numbers: ugids {"12","34"} gives {"ugids":[12,34]}. A null or empty array leaves
     * its key out, so two empty inputs produce "{}".
     */
    private String getPartiesPost(String[] ugids, String[] uids)
    {
        JsonObject partiesJsonObj = new JsonObject();
        JsonParser parser = new JsonParser();
        if (ugids != null && ugids.length > 0)
        {
            JsonArray ugidsJsonArray = new JsonArray();
            for (String ugid : ugids)
            {
                ugidsJsonArray.add(parser.parse(ugid));
            }
            partiesJsonObj.add("ugids", ugidsJsonArray);
        }
        if (uids != null && uids.length > 0)
        {
            JsonArray uidsJsonArray = new JsonArray();
            for (String uid : uids)
            {
                uidsJsonArray.add(parser.parse(uid));
            }
            partiesJsonObj.add("uids", uidsJsonArray);
        }
        return partiesJsonObj.toString();
    }

    /**
     * Group-creation body: the chat type is fixed to "2" and each user contributes only its id
     * under "targetId"; names and other fields are not sent.
     */
    private String makeSessionData(String topic, SimpleUser[] users)
    {
        JsonObject chatJsonObject = new JsonObject();
        chatJsonObject.addProperty("title", topic);
        chatJsonObject.addProperty("type", "2");
        JsonArray usersJsonArray = new JsonArray();
        if (users != null)
        {
            for (SimpleUser user : users)
            {
                JsonObject userJsonObj = new JsonObject();
                userJsonObj.addProperty("targetId", user.getId());
                usersJsonArray.add(userJsonObj);
            }
        }
        chatJsonObject.add("users", usersJsonArray);
        return chatJsonObject.toString();
    }

	/**
	 * Sends the (topic entity, user) pairs whose read position the client wants and returns the
	 * TopicRead records the server reports, each filled by fromSyncJsonObject. A reply without a
	 * "read" array is error 20117.
	 */
	@Override
	public List<TopicRead> syncPartiesRead4TopicEntity(
			List<TopicRead> syncTopicReadList) throws MException
	{
		try
        {
            String response = HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT + "read", null, getAllReadPost(syncTopicReadList));
            
            JsonObject readJson = JsonUtil.parseResponseData(response);
            JsonElement readEl = readJson.get("read");
            if (readEl == null || !readEl.isJsonArray())
                throw new MException(20117, "Invalid JSON from server response");
            
            List<TopicRead> topicReadList = new ArrayList<TopicRead>();
            JsonArray readForSync = readEl.getAsJsonArray();
           
            for (int i = 0; i < readForSync.size(); i++)
            {
                JsonElement readElement = readForSync.get(i);
                // Non-object entries in "read" are skipped rather than failing the call, so the
                // result can be shorter than the request.
                if(readElement == null || !readElement.isJsonObject())
                	continue;
                JsonObject readObject = readElement.getAsJsonObject();
                TopicRead topicRead = new TopicRead();
                topicRead.fromSyncJsonObject(readObject);
                topicReadList.add(topicRead);
            }
            return topicReadList;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20117, e.getMessage());
        }
	}
	
	/**
	 * Serialises the requested pairs as {"readtes":[{"eid":teId,"uid":userId},...]} in list order;
	 * an empty list sends "readtes":[].
	 */
	private String getAllReadPost(List<TopicRead> syncTopicRead)
    {
        JsonObject readJsonObj = new JsonObject();
        JsonArray readsJsonArray = new JsonArray();
        for (TopicRead topicRead : syncTopicRead)
        {
            JsonObject readJson = new JsonObject();
            readJson.addProperty("eid", topicRead.getTopicEntityId());
            readJson.addProperty("uid", topicRead.getUserId());
            readsJsonArray.add(readJson);
        }
        readJsonObj.add("readtes", readsJsonArray);
        
        return readJsonObj.toString();
    }
	
	/**
	 * Posts the client's entity states to the /rest/events endpoint and returns the server's
	 * events twice over: under "all" every parsed event, under "updateTe" the
	 * UpdateTopicEntityEvent subset. Nothing is dispatched here; the caller decides what to
	 * process.
	 */
	@Override
    public HashMap<String, List<Event>> syncData4Notify(EntityData[] entityData)
            throws MException
    {
        try
        {
            String result = HttpConnUtil.doPostRequest(Conf.getAcuChatServer() + "/rest/events", null, makeEntityDatas(entityData));
            JsonObject dataJson = JsonUtil.parseResponseData(result);
            // The "events" array must be present, otherwise 20108, even though
            // getEventsFromSyncJson would tolerate its absence.
            JsonElement eventEl = dataJson.get(FIELD_EVENTS);
            if (eventEl == null || !eventEl.isJsonArray())
                throw new MException(20108, "Invalid JSON from server response");
            List<Event> event = new ArrayList<Event>();
            // Every event is tagged with model type "syncDataModel" while parsing.
            event = getEventsFromSyncJson(dataJson, "syncDataModel");
            
            List<Event> updateEntityEvents = new ArrayList<Event>();
            if(event != null && event.size() > 0)
            {
            	// The filter keeps server order and reuses the same Event objects, so an event in
            	// "updateTe" is also in "all".
            	for(Event e : event)
            	{
            		if(e instanceof UpdateTopicEntityEvent)
            			updateEntityEvents.add(e);
            	}
            }
            
            HashMap<String, List<Event>> allEvent = new HashMap<String, List<Event>>();
            allEvent.put("all", event);
            allEvent.put("updateTe", updateEntityEvents);
            
            return allEvent;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new MException(20108, e.getMessage());
        }
    }
	
	/**
	 * Full sync after login or reconnect: posts entity states to /rest/events, lets
	 * AcuServerSyncUtils reconcile server and local topic entities, counts changed conversations,
	 * dispatches all events, notifies the session and launcher lists, and sends UI refreshes for
	 * changed active conversations. Returns a map with optional keys changedCount, perm,
	 * updateCurSeqMap and latestNoteTime; with none of them it is empty.
	 */
	@Override
	public HashMap<String, Object> syncTopicEntitysAndUrlEntity(EntityData[] entityData)throws MException
	{
        try
        {
        	System.out.println("begain call for mothod syncTopicEntitysAndUrlEntity");
            String result = HttpConnUtil.doPostRequest(Conf.getAcuChatServer() + "/rest/events", null, makeEntityDatas(entityData));
            System.out.println("mothod syncTopicEntitysAndUrlEntity end!");
            JsonObject dataJson = JsonUtil.parseResponseData(result);
            JsonElement eventEl = dataJson.get(FIELD_EVENTS);
            if (eventEl == null || !eventEl.isJsonArray())
                throw new MException(20108, "Invalid JSON from server response");
            List<Event> syncEvent = getEventsFromSyncJson(dataJson, "syncDataModel");
            // A null list becomes an empty array, so the loops below and the reconcile call never
            // see null.
            Event[] serverEvents = new Event[0];
            if(syncEvent != null)
           	 serverEvents = new Event[syncEvent.size()];
           
            if(syncEvent != null)
           	 syncEvent.toArray(serverEvents);
           
            // Starts empty and is handed to dealWithServerTeAndLocalTeAfterSync to fill; it is
            // returned under "updateCurSeqMap" only if it holds entries after that call.
            SortedMap<String, Long> updateCurSeqMap = new SortedMap<String, Long>();
            // Runs before the change count below, so the count reads the runtime's topic-entity
            // map as it stands after reconciliation.
            AcuServerSyncUtils.dealWithServerTeAndLocalTeAfterSync(serverEvents, updateCurSeqMap);
            HashMap<String, Object> ret = new HashMap<String, Object>();
            // The count is skipped while Runtime's first-from-UI-login flag is set; the flag is
            // cleared right after this block, so only the first sync after a UI login leaves
            // changedCount out.
            if(!com.lornevo.runtime.Runtime.getInstance().isFirstFromUILogin())
            {
            	SortedMap<String, TopicEntity> localTeMap = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
            	int changedCount = 0;
            	for(Event e : serverEvents)
           	 	{
           		 	// An add event counts only if its entity already exists locally and
           		 	// isTeHasNewChange reports a difference; entities new to the device do not
           		 	// raise the count.
           		 	if(Event.TYPE_ADDTOPICENTITY == e.getType())
				 	{
				 		AddTopicEntityEvent ate = (AddTopicEntityEvent)e;
				 		TopicEntity serverTe = ate.getTopicEntity();
						if(localTeMap.containsKey(serverTe.getId()))
						{
							TopicEntity teTemp = localTeMap.get(serverTe.getId());
							boolean needAddCount = false;
							if(teTemp != null)
								needAddCount = isTeHasNewChange(teTemp,serverTe);
							if(needAddCount)
								changedCount = changedCount + 1;
						}
				 	}
				 	// Update events carry sequence fields rather than a full entity, so they are
				 	// compared with isTeHasNewChange2; the instanceof check guards the cast.
				 	if(Event.TYPE_UPDATE_TOPIC_ENTITY == e.getType())
				 	{
				 		if(e instanceof UpdateTopicEntityEvent)
				 		{
							UpdateTopicEntityEvent ate = (UpdateTopicEntityEvent)e;
							if(localTeMap.containsKey(ate.teId))
							{
								TopicEntity teTemp = localTeMap.get(ate.teId);
								boolean needAddCount = false;
								if(teTemp != null)
									needAddCount = isTeHasNewChange2(teTemp, ate);
								if(needAddCount)
									changedCount = changedCount + 1;
							}
				 		}
				 	}
           	 	}
				// Put only when at least one conversation changed, so an absent key means zero.
				// Example: local latestSequence 5 against server 7 in one event and equal values
				// in another gives changedCount 1.
				if(changedCount >= 1)
					ret.put("changedCount",changedCount);
           	}
			// Cleared whether or not the count ran, so each later sync in the same login includes
			// the count.
			com.lornevo.runtime.Runtime.getInstance().setFirstFromUILogin(false);
            
            if(syncEvent != null && syncEvent.size() > 0)
            {
	           	for(Event e : syncEvent)
	           	{
	           		// Each event is marked with action "ACTION_ISFIRSTFROMUILOGIN" before
	           		// dispatch, whatever the flag's earlier value; the events are then handed to
	           		// EventManager as one batch.
	           		e.setAction("ACTION_ISFIRSTFROMUILOGIN");
	           	}
	           	EventManager.getInstance().processEvents(syncEvent);
            }
           	
           	// Both lists are told to refresh after the events are processed, even when the reply
           	// held no events.
           	AcuServerUtils.notifySessionListChanged();
           	AcuServerUtils.notifyLauncerLsitChanged();

           	// For each server event whose topic-entity id is in the active-conversations map, an
           	// update event triggers a SessionChangedEvent on the UI queue; events for inactive
           	// conversations or of other types produce no UI event here.
           	SortedMap<String,SortedTopicMap<String, Topic>> activeLists = com.lornevo.runtime.Runtime.getInstance().getActiveTopicEntitiess();
		  	for(Event event : serverEvents)
		  	{
		  		String teId = EventUtil.getTopicEntityIDFromEvent(event);
		  		if(teId != null && activeLists.containsKey(teId))
		  		{
					if(event.getType() == Event.TYPE_UPDATE_TOPIC_ENTITY)
					{
						// The event is refreshed from the runtime's copy of the entity when one
						// exists; the UI event carries that entity as its object, which is null
						// when none is found.
						TopicEntity te = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(teId);
						UpdateTopicEntityEvent ute = (UpdateTopicEntityEvent)event;
						if(te != null)
							ute.updateNewParame(te);
		
						List<Event> chagedEvents = new ArrayList<Event>(1);
					 	SessionChangedEvent changedEvent = new SessionChangedEvent();
					 	// Action code 101 with the conversation id lets the UI match the refresh
					 	// to its session; one single-element batch is dispatched per qualifying
					 	// event.
					 	changedEvent.setActionCode(101);
					 	changedEvent.setSessionId(teId);
					 	changedEvent.setObj(te);
					 	chagedEvents.add(changedEvent);
						EventManager.getInstance().processUIEvents(chagedEvents);
					}
		  		}
		  	}

	        // Account permissions are optional in the reply; "perm" is put in the result only when
	        // the reply holds a JSON object under that key.
	        JsonElement accountPermJson = dataJson.get("perm");
	       	AccountPerm accountPerm = null;
	       	if(accountPermJson != null && accountPermJson.isJsonObject())
	       	{
	       		accountPerm = new AccountPerm();
	       		accountPerm.fromJsonObject(accountPermJson.getAsJsonObject());
	       	}
			if(accountPerm != null)
		       	ret.put("perm", accountPerm);
			
			if(updateCurSeqMap.size() > 0)
				ret.put("updateCurSeqMap", updateCurSeqMap);
			
			//有新的批注
			JsonElement lastNoteTimeEle = dataJson.get("noteTime");
			// When present, "noteTime" is read as a long and returned under "latestNoteTime".
			if(lastNoteTimeEle != null)
			{
				long noteTime = lastNoteTimeEle.getAsLong();
				ret.put("latestNoteTime", noteTime);
			}
			
			return ret;
		}
        catch (IOException e)
        {
           e.printStackTrace();
           throw new MException(20108, e.getMessage());
        }
    }
	
	/**
	 * 判断te是否有新消息
	 * 1、判断 local 的 lastestSequence 是否比服务器返回的 lastestSequence 小
	 * 2、判断两个currentseq是否相等
	 */
	private boolean isTeHasNewChange(TopicEntity localTe,TopicEntity serverTe)
	{
		// Trace: local latest null and server 3 gives true; local 5 and server 7 gives true; local
		// 5 and server 5 with currents 2 and 4 gives true, with equal currents false. When both
		// latest values are null it returns false at once, without comparing current sequences. A
		// local latest greater than or equal to the server's falls through to the current-sequence
		// checks.
		if(localTe.getLastestSequence() == null && serverTe.getLastestSequence() == null)
			return false;
		if(localTe.getLastestSequence() == null && serverTe.getLastestSequence() != null)
			return true;
		if(localTe.getLastestSequence() != null && serverTe.getLastestSequence() != null && localTe.getLastestSequence() < serverTe.getLastestSequence())
			return true;
		// A current sequence present on only one side counts as a change, in either direction.
		if(localTe.getCurrentSequence() != null && serverTe.getCurrentSequence() == null)
			return true;
		if(localTe.getCurrentSequence() == null && serverTe.getCurrentSequence() != null)
			return true;
		// longValue() compares the numbers; applying != to two Long objects would compare object
		// identity and could report a change for equal values.
		if(localTe.getCurrentSequence() != null && serverTe.getCurrentSequence() != null && localTe.getCurrentSequence().longValue() != serverTe.getCurrentSequence().longValue() )
			return true;
		
		return false;
	}
	
	/**
	 * Same rules and order as isTeHasNewChange, but the server side comes from the update event's
	 * public lastestSequence and currentSequence fields instead of a full TopicEntity.
	 */
	private boolean isTeHasNewChange2(TopicEntity localTe,UpdateTopicEntityEvent event)
	{
		if(localTe.getLastestSequence() == null && event.lastestSequence == null)
			return false;
		if(localTe.getLastestSequence() == null && event.lastestSequence != null)
			return true;
		if(localTe.getLastestSequence() != null && event.lastestSequence != null && localTe.getLastestSequence() < event.lastestSequence)
			return true;
		if(localTe.getCurrentSequence() != null && event.currentSequence == null)
			return true;
		if(localTe.getCurrentSequence() == null && event.currentSequence != null)
			return true;
		if(localTe.getCurrentSequence() != null && event.currentSequence != null && localTe.getCurrentSequence().longValue() != event.currentSequence.longValue() )
			return true;
		
		return false;
	}
	
	/**
	 * Returns null only when the reply itself is null or JSON null; a missing "events" key gives
	 * an empty list. Non-object entries and entries that Event.getEventFromJsonObject cannot turn
	 * into an event are dropped, the rest keep server order, and each gets the model tag when
	 * model is non-null.
	 */
	private List<Event> getEventsFromSyncJson(JsonObject syncJson, String model)
    {
        if(syncJson == null || syncJson.isJsonNull())
            return null;
        JsonElement eventsEl = syncJson.get(FIELD_EVENTS);
        List<Event> eventList = new ArrayList<Event>();
        if (eventsEl != null && eventsEl.isJsonArray())
        {
            JsonArray eventJsonArray = eventsEl.getAsJsonArray();
            if (eventJsonArray != null)
            {
                for (JsonElement jsonEl : eventJsonArray)
                {
                    if (jsonEl.isJsonObject())
                    {
                        JsonObject jsonObject = jsonEl.getAsJsonObject();
                        Event event = Event.getEventFromJsonObject(jsonObject);
                        if(event != null)
                        {
                        	if(model != null)
                        	{
                        		event.setModelType(model);
                        	}
                        	eventList.add(event);
                        }
                    }
                }
            }
        }
        return eventList;
    }
	
    /**
     * Body for the /rest/events sync: {"entities":[...each entity's
     * toJsonObject()...],"token":{"android":<latest token from ReflectUtil>}}. An empty array
     * still sends "entities":[].
     */
    private String makeEntityDatas(EntityData[] entityDatas)
    {
        JsonObject entityListJsonObj = new JsonObject();
        JsonArray entityJsonArray = new JsonArray();
        for(EntityData entityData : entityDatas)
        {
            entityJsonArray.add(entityData.toJsonObject());
        }
        entityListJsonObj.add("entities", entityJsonArray);
        
        JsonObject tokenJsonObj = new JsonObject();
        tokenJsonObj.addProperty("android", ReflectUtil.getLatestUpdatedAcuToken());
        entityListJsonObj.add("token", tokenJsonObj);
        
        return entityListJsonObj.toString();
    }
    
    /**
     * Deletes a topic entity on the server; participant ids, when given, are appended as a
     * comma-separated "t" query value.
     */
    @Override
	public void deleteTopicEntity(TopicEntity sendingTe,String[] participants) throws MException {
		try {
			
        	String url = REQUEST_MAPPING_ROOT + sendingTe.getId();
        	StringBuilder sb = new StringBuilder();
        	if(participants != null && participants.length > 0)
        	{
        		for(String pStr : participants)
        		{
        			sb.append(pStr);
        			sb.append(",");
        		}
        		// Drops the trailing comma left by the loop: {"a","b"} builds "a,b," and becomes
        		// "a,b", giving url + "?t=a,b". With null or no participants the buffer stays
        		// empty and no query is added.
        		sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        	}
        	if(sb.length() > 0)
        		url += "?t=" + sb;
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(url));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20109, e.getMessage());
		} catch (MException e)
		{
			// MException code 30001 is swallowed, so the call returns normally as if the delete
			// succeeded; other codes are rethrown and IOException becomes 20109.
			if(e.getCode()!=30001)
				throw e;
		}
    }
    /**
     * Ends a topic entity with DELETE on teId/terminate; like deleteTopicEntity, code 30001 is
     * swallowed and IOException becomes 20128.
     */
    @Override
	public void terminateTopicEntity(TopicEntity sendingTe) throws MException
	{
		try
		{
        	String url = REQUEST_MAPPING_ROOT + sendingTe.getId() + "/terminate";
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(url));
		}
       catch (IOException e)
       {
			e.printStackTrace();
			throw new MException(20128, e.getMessage());
       } catch (MException e)
		{
			if(e.getCode()!=30001)
				throw e;
		}
	}
    
    @Override
    public SortedMap<String, TopicEntity> getAllLocalTes() throws MException
	{
		return null;
	}


	/**
	 * Lists the user groups of type "adminchat" as a SortedMap keyed by group id; a reply without
	 * a "userGroups" array is error 20110.
	 */
	@Override
	public SortedMap<String, ContactUserGroup> getFreeChat() throws MException
	{
		try
		{
			String result = HttpConnUtil.doGetRequest(REQUEST_USERGROUP_ROOT + "type/adminchat");
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("userGroups");
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20110, "Invalid JSON from server response");
            
            // Created with capacity 0 and replaced by one sized to the array when it has entries;
            // non-object entries are skipped, so the map can hold fewer items than the array.
            SortedMap<String, ContactUserGroup> userGroups = new SortedMap<String, ContactUserGroup>(0);
            JsonArray userGroupsJsonArray = ugsEl.getAsJsonArray();
            if (userGroupsJsonArray.size() > 0)
                userGroups = new SortedMap<String, ContactUserGroup>(userGroupsJsonArray.size());
            
            for(int i = 0; i < userGroupsJsonArray.size(); i++)
            {
                JsonElement userGroupElement = userGroupsJsonArray.get(i);
                if (userGroupElement != null && userGroupElement.isJsonObject())
                {
                    JsonObject userGroupObject = userGroupElement.getAsJsonObject();
                    ContactUserGroup userGroup = new ContactUserGroup();
                    userGroup.fromJsonObject(userGroupObject);
                    userGroups.put(userGroup.getId(), userGroup);
                }
            }

            return userGroups;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20110, e.getMessage());
		}
	}
	
	/**
	 * Pages through a group's child groups. The URL gets o=page and l=count, plus cr=cursor only
	 * when the cursor is non-empty: group "g1", page 0, count 20, cursor "abc" gives
	 * .../g1/subgroups?o=0&l=20&cr=abc. The cursor is not URL-encoded.
	 */
	@Override
	public SortedMap<String, ContactUserGroup> getSubUserGroups(String userGroupId, int page, int count, String cursor) throws MException
	{
		try
		{
			String url = REQUEST_USERGROUP_ROOT + userGroupId + "/subgroups?o=" + page + "&l=" + count;
			if(cursor != null && cursor.length() > 0)
				url += "&cr=" + cursor;
			
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("userGroups");
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20111, "Invalid JSON from server response");
            
            SortedMap<String, ContactUserGroup> userGroups = new SortedMap<String, ContactUserGroup>(0);
            JsonArray userGroupsJsonArray = ugsEl.getAsJsonArray();
            if (userGroupsJsonArray.size() > 0)
                userGroups = new SortedMap<String, ContactUserGroup>(userGroupsJsonArray.size());
            
            for(int i = 0; i < userGroupsJsonArray.size(); i++)
            {
                JsonElement userGroupElement = userGroupsJsonArray.get(i);
                if (userGroupElement != null && userGroupElement.isJsonObject())
                {
                    JsonObject userGroupObject = userGroupElement.getAsJsonObject();
                    ContactUserGroup userGroup = new ContactUserGroup();
                    userGroup.fromJsonObject(userGroupObject);
                    userGroups.put(userGroup.getId(), userGroup);
                }
            }

            return userGroups;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20111, e.getMessage());
		}
	}

	/**
	 * Pages through a group's member users. includeInactive is appended as the text "true" or
	 * "false"; when excludeself is set and a current user is known, that user is dropped from the
	 * result locally.
	 */
	@Override
	public SortedMap<String, ContactUser> getSubUsers(String userGroupId,
			int page, int count, boolean includeInactive, boolean excludeself, String cursor) throws MException
	{
		try
		{
			String url = REQUEST_USERGROUP_ROOT + userGroupId + "/subusers?o=" + page + "&l=" + count + "&i=" + includeInactive;
			if(cursor != null && cursor.length() > 0)
				url += "&cr=" + cursor;
			
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("users");
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20112, "Invalid JSON from server response");
            
            SortedMap<String, ContactUser> users = new SortedMap<String, ContactUser>(0);
            JsonArray usersJsonArray = ugsEl.getAsJsonArray();
            if (usersJsonArray.size() > 0)
                users = new SortedMap<String, ContactUser>(usersJsonArray.size());
            
            // The current user's id is read once before the loop; with no current user the
            // exclusion cannot apply and every user is kept.
            String currentUserId = null;
            if(com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null)
            	currentUserId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
            
            for(int i = 0; i < usersJsonArray.size(); i++)
            {
                JsonElement userElement = usersJsonArray.get(i);
                if (userElement != null && userElement.isJsonObject())
                {
                    JsonObject userObject = userElement.getAsJsonObject();
                    ContactUser user = new ContactUser();
                    user.fromJsonObject(userObject);
                    if(excludeself && currentUserId != null && currentUserId.equals(user.getId()))
                    	continue;
                    users.put(user.getId(), user);
                }
            }
            
            return users;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20112, e.getMessage());
		}
	}

	/**
	 * Creates a chat of the given type through a multipart POST to base + "new" whose single form
	 * field "chat" holds the body from getCreateChatPost. No files are sent.
	 */
	@Override
	public TopicEntity createChatByType(String type, String topic,
			String[] ugids, String[] uids, HashMap<String, Object> additionals)
			throws MException
	{
		try
		{
			HashMap<String, String> paramersMap = new HashMap<String, String>();
			paramersMap.put("chat", getCreateChatPost(type,topic,ugids,uids, additionals));
        	
        	String strRequestResult = HttpConnUtil.doUploadWithContentByPost(REQUEST_MAPPING_ROOT + "new", paramersMap, null);
        	JsonObject jsonObject = JsonUtil.parseResponseData(strRequestResult);
	            
        	JsonElement teEle = jsonObject.get("te");
        	// A missing "te" key is error 20113.
        	if(teEle == null)
        		throw new MException(20113,"Invalid JSON from server response");
        	else
        	{
        		TopicEntity newTe = new TopicEntity();
        		// The whole reply object, not just its "te" element, goes to fromEventJsonObject;
        		// the check above only guards that "te" exists.
        		newTe.fromEventJsonObject(jsonObject);
        			
	            return newTe;
        	}
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20113, e.getMessage());
		}
		catch (MException e)
		{
			throw e;
		}
	}
    
    /**
     * Builds the create-chat JSON. The title is left out when null or empty, and ugids and uids
     * are parsed as JSON values like in getPartiesPost. Example: type "t", title "", uids {"7"}
     * gives {"type":"t","uids":[7]}.
     */
    private String getCreateChatPost(String type, String topic,String[] ugids,
			String[] uids, HashMap<String, Object> additionals)
    {
        JsonObject chatJsonObject = new JsonObject();
        chatJsonObject.addProperty("type", type);
        if(topic != null && !"".equals(topic))
        	chatJsonObject.addProperty("title", topic);
        
        JsonParser parser = new JsonParser();
        if(ugids != null && ugids.length > 0)
        {
        	JsonArray ugidsJsonArray = new JsonArray();
        	for (String ugid : ugids)
            {
            	ugidsJsonArray.add(parser.parse(ugid));
            }
        	chatJsonObject.add("ugids", ugidsJsonArray);
        }
        
        if(uids != null && uids.length > 0)
        {
        	JsonArray uidsJsonArray = new JsonArray();
        	for(String uid : uids)
                uidsJsonArray.add(parser.parse(uid));
            chatJsonObject.add("uids", uidsJsonArray);
        }
        
        // Keys missing from additionals are not sent at all; keys not listed here are ignored.
        if(additionals != null)
        {
        	if(additionals.containsKey("auids"))
        	{
        		// The value must be a String[] or the cast throws ClassCastException; a present
        		// key with a null value still sends "auids":[].
        		String[] auids = (String[]) additionals.get("auids");
	        	JsonArray auidsJsonArray = new JsonArray();
	        	if(auids != null)
		        	for(String auid : auids)
		        		auidsJsonArray.add(parser.parse(auid));
	        	chatJsonObject.add("auids", auidsJsonArray);
        	}
        	if(additionals.containsKey("allowBroadcast"))
        	{
        		// Each flag is cast to Boolean and copied only when its key is present, so an
        		// absent flag leaves the server's own default in force.
        		Boolean allowBroadcast = (Boolean) (additionals.get("allowBroadcast"));
        		chatJsonObject.addProperty("allowBroadcast", allowBroadcast);
        	}

            if(additionals.containsKey("allowDelete"))
            {
                Boolean allowDelete = (Boolean) (additionals.get("allowDelete"));
                chatJsonObject.addProperty("allowDelete", allowDelete);
            }

            if(additionals.containsKey("allowDestruct"))
            {
                Boolean allowDestruct = (Boolean) (additionals.get("allowDestruct"));
                chatJsonObject.addProperty("allowDestruct", allowDestruct);
            }

            if(additionals.containsKey("allowDismiss"))
            {
                Boolean allowDismiss = (Boolean) (additionals.get("allowDismiss"));
                chatJsonObject.addProperty("allowDismiss", allowDismiss);
            }

            if(additionals.containsKey("allowLocation"))
            {
                Boolean allowLocation = (Boolean) (additionals.get("allowLocation"));
                chatJsonObject.addProperty("allowLocation", allowLocation);
            }

            if(additionals.containsKey("allowChat"))
            {
                Boolean allowChat = (Boolean) (additionals.get("allowChat"));
                chatJsonObject.addProperty("allowChat", allowChat);
            }

            if(additionals.containsKey("allowParticipant"))
            {
                Boolean allowParticipant = (Boolean) (additionals.get("allowParticipant"));
                chatJsonObject.addProperty("allowParticipant", allowParticipant);
            }
            // "relate" and "rtype" are sent as plain strings, unparsed, unlike the id arrays.
            if(additionals.containsKey("relate"))
            {
                String relate = (String) (additionals.get("relate"));
                chatJsonObject.addProperty("relate",relate);
            }
            if(additionals.containsKey("rtype"))
            {
                String rType = (String) (additionals.get("rtype"));
                chatJsonObject.addProperty("rtype", rType);
            }

        }
		return chatJsonObject.toString();
	}
    
	/**
	 * Asks the user search for totals only: returns "userTotal" and "accountTotal" counts for key
	 * within the given groups (ugs) and/or crs values. Keys absent or null in the reply are absent
	 * from the map.
	 */
	@Override
	public HashMap<String, Integer> getCategoryNumsBySearchUser(String[] ugids,String[] crs,String key) throws MException
	{
		try
		{
            // At least one of the two arrays must be non-empty; otherwise MException 20129 is
            // thrown before any request.
            if((ugids == null || ugids.length == 0) && (crs == null || crs.length == 0))
                throw new MException(20129,"ugidsArray is null");

            String crsStrIds = null;
            String ugidsStrIds = null;
            if(ugids != null && ugids.length > 0)
            {
                StringBuilder sbPermissionUGIDs = new StringBuilder();
                for(String ugid : ugids)
                {
                    sbPermissionUGIDs.append(ugid);
                    sbPermissionUGIDs.append(",");
                }
                // deleteCharAt removes the trailing comma: ugids {"g1","g2"} becomes "g1,g2", sent
                // as ugs=g1%2Cg2 after encoding.
                sbPermissionUGIDs.deleteCharAt(sbPermissionUGIDs.length()-1);
                ugidsStrIds = sbPermissionUGIDs.toString();
            }
            if(crs != null && crs.length > 0)
            {
                StringBuilder sbCrs = new StringBuilder();
                for(String cr :crs)
                {
                    sbCrs.append(cr);
                    sbCrs.append(",");
                }
                sbCrs.deleteCharAt(sbCrs.length()-1);
                crsStrIds = sbCrs.toString();
            }
            // The key is URL-encoded with charset name "utf8"; the UnsupportedEncodingException
            // this call declares is an IOException, so it would be reported as 20115.
            String url = REQUEST_USERGROUP_ROOT + "subusers/searchlist?q=" + URLEncoder.encode(key, "utf8");
            if(ugidsStrIds != null)
            	url = url + "&ugs=" + URLEncoder.encode(ugidsStrIds,"utf8");
            if(crsStrIds != null)
            	url = url + "&crs=" + URLEncoder.encode(crsStrIds,"utf8");
            // t=1 is always sent here, whereas searchUsersAcrossSubgroups adds t only when
            // includeAccounts is positive.
            url = url + "&t=" + 1;
            
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject != null && jsonObject.isJsonObject())
			{
				HashMap<String, Integer> categmap = new HashMap<String, Integer>();
				JsonElement userTotalEl = jsonObject.get("userTotal");
				if(userTotalEl!=null && !userTotalEl.isJsonNull())
					categmap.put("userTotal", userTotalEl.getAsInt());
				JsonElement accountTotalEl = jsonObject.get("accountTotal");
				if(accountTotalEl!=null && !accountTotalEl.isJsonNull())
					categmap.put("accountTotal", accountTotalEl.getAsInt());

				return categmap;
			}
			// A reply that is not an object reaches this throw with code 20129; IOException in the
			// same method uses 20115.
			throw new MException(20129,"Invalid JSON from server response");
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115,e.getMessage());
		}
	}
	
	/**
	 * Searches users inside one group by key with paging; the excludeself argument is sent to the
	 * server as the "i" parameter and no local filtering of the current user takes place, unlike
	 * getSubUsers.
	 */
	@Override
	public SortedMap<String, ContactUser> searchUsersInOneUserGroup(
			String userGroupId, String key, int page, int count,
			boolean excludeself) throws MException
	{
		try
		{
			String result = HttpConnUtil.doGetRequest(REQUEST_USERGROUP_ROOT + userGroupId + "/subusers/search?q=" + URLEncoder.encode(key, "utf8") + "&o=" + page + "&l=" + count + "&i=" + excludeself);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("users");
            // A reply without a "users" array is error 20114; non-object entries are skipped and
            // results are keyed by user id.
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20114, "Invalid JSON from server response");
            
            JsonArray usersJsonArray = ugsEl.getAsJsonArray();
            
            SortedMap<String, ContactUser> users = new SortedMap<String, ContactUser>();
            for(int i = 0; i < usersJsonArray.size(); i++)
            {
                JsonElement userElement = usersJsonArray.get(i);
                if (userElement != null && userElement.isJsonObject())
                {
                    JsonObject userObject = userElement.getAsJsonObject();
                    ContactUser user = new ContactUser();
                    user.fromJsonObject(userObject);
                    users.put(user.getId(), user);
                }
            }
            
            return users;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20114, e.getMessage());
		}
	}
	
	/**
	 * Searches users across several groups and/or crs values with paging. Either array may be
	 * empty but not both (MException 20115 before any request). t is added only when
	 * includeAccounts is greater than 0. The includeself argument does not affect the request or
	 * the result here.
	 */
	@Override
	public SortedMap<String, ContactUser> searchUsersAcrossSubgroups(String[] ugidsArray,String[] crsArray, String key, int page, int count,
			boolean includeself, int includeAccounts) throws MException
	{
		try
		{
            if((ugidsArray == null || ugidsArray.length == 0) && (crsArray == null || crsArray.length == 0))
                throw new MException(20115,"ugidsArray is null");
            String ugidsStrIds = null;
            String crsStrIds =null;
            if(ugidsArray != null && ugidsArray.length > 0)
            {
                StringBuilder sbPermissionUGIDs = new StringBuilder();
                for(String ugid : ugidsArray)
                {
                    sbPermissionUGIDs.append(ugid);
                    sbPermissionUGIDs.append(",");
                }
                sbPermissionUGIDs.deleteCharAt(sbPermissionUGIDs.length()-1);
                 ugidsStrIds = sbPermissionUGIDs.toString();
            }

            if(crsArray != null && crsArray.length > 0)
            {
                StringBuilder sbPermissionCrs = new StringBuilder();
                for(String cr : crsArray)
                {
                    sbPermissionCrs.append(cr);
                    sbPermissionCrs.append(",");
                }
                sbPermissionCrs.deleteCharAt(sbPermissionCrs.length()-1);
                crsStrIds = sbPermissionCrs.toString();
            }

            // Example: key "ann", page 1, count 10, ugids {"g1"} gives
            // .../subusers/searchlist?q=ann&o=1&l=10&ugs=g1.
            String url = REQUEST_USERGROUP_ROOT + "subusers/searchlist?q=" + URLEncoder.encode(key, "utf8") + "&o=" + page + "&l=" + count;
            if(ugidsStrIds != null)
            	url = url + "&ugs=" + URLEncoder.encode(ugidsStrIds,"utf8");
            if(crsStrIds != null)
            	url = url + "&crs=" + URLEncoder.encode(crsStrIds,"utf8");
            if(includeAccounts > 0)
            	url = url + "&t=" + includeAccounts;
            
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("users");
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20115, "Invalid JSON from server response");
            
            JsonArray usersJsonArray = ugsEl.getAsJsonArray();
            
            SortedMap<String, ContactUser> users = new SortedMap<String, ContactUser>();
            for(int i = 0; i < usersJsonArray.size(); i++)
            {
                JsonElement userElement = usersJsonArray.get(i);
                if (userElement != null && userElement.isJsonObject())
                {
                    JsonObject userObject = userElement.getAsJsonObject();
                    ContactUser user = new ContactUser();
                    user.fromJsonObject(userObject);
                    users.put(user.getId(), user);
                }
            }
            
            return users;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Gets per-category hit counts for key from the search count endpoint; only categories present
	 * with non-null values appear in the map, under the server's own key names such as "userTotal"
	 * or "docTotal".
	 */
	@Override
	public HashMap<String, Integer> searchMixDataByKey(String key) throws MException
	{
		try
		{
			// Encodes ":(" + key + ")" and appends it after "&qm=content", so key "abc" yields
			// &qm=content%3A%28abc%29, which the server decodes as content:(abc).
			String value = URLEncoder.encode(":(" + key + ")", "utf8");
			String result = HttpConnUtil.doGetRequest(REQUEST_SEARCH_ROOT + "count?q=" + URLEncoder.encode(key,"utf8") + "&qm=content" + value);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject != null && jsonObject.isJsonObject())
			{
				HashMap<String, Integer> categmap = new HashMap<String, Integer>();
				JsonElement ugroupTotalEl = jsonObject.get("userGroupTotal");
				if(ugroupTotalEl!=null && !ugroupTotalEl.isJsonNull())
					categmap.put("userGroupTotal", ugroupTotalEl.getAsInt());
				JsonElement userTotalEl = jsonObject.get("userTotal");
				if(userTotalEl!=null && !userTotalEl.isJsonNull())
					categmap.put("userTotal", userTotalEl.getAsInt());
				JsonElement topicTotalEl = jsonObject.get("topicTotal");
				if(topicTotalEl!=null && !topicTotalEl.isJsonNull())
					categmap.put("topicTotal", topicTotalEl.getAsInt());
				JsonElement noteTotalEl = jsonObject.get("noteTotal");
				if(noteTotalEl!=null && !noteTotalEl.isJsonNull())
					categmap.put("noteTotal", noteTotalEl.getAsInt());
				JsonElement accountTotalEl = jsonObject.get("accountTotal");
				if(accountTotalEl!=null && !accountTotalEl.isJsonNull())
					categmap.put("accountTotal", accountTotalEl.getAsInt());
				JsonElement docTotalEl = jsonObject.get("docTotal");
				if(docTotalEl!=null && !docTotalEl.isJsonNull())
					categmap.put("docTotal", docTotalEl.getAsInt());
				return categmap;
			}
			throw new MException(20115,"Invalid JSON from server response");
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}	
	
	/**
	 * Same request as searchMixDataByKey, but returns two maps: "num" with counts under short
	 * names (userGroup, user, topic, note, document), and "value" with the parsed result lists for
	 * the categories whose totals the reply carries. No account count is reported here.
	 */
	@Override
	public HashMap<String, Object> searchMixDataByKeyNew(String key)
			throws MException
	{
		try
		{
			String value = URLEncoder.encode(":(" + key + ")", "utf8");
			String result = HttpConnUtil.doGetRequest(REQUEST_SEARCH_ROOT + "count?q=" + URLEncoder.encode(key,"utf8") + "&qm=content" + value);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject.isJsonObject())
			{
				HashMap<String,Object> retmap = new HashMap<String,Object>();
				HashMap<String, Integer> categmap = new HashMap<String, Integer>();
				// A category missing from the reply is reported as 0 in "num", so every one of the
				// five keys is present.
				JsonElement ugroupTotalEl = jsonObject.get("userGroupTotal");
				if(ugroupTotalEl!=null && !ugroupTotalEl.isJsonNull())
					categmap.put("userGroup", ugroupTotalEl.getAsInt());
				else
					categmap.put("userGroup", 0);
				
				JsonElement userTotalEl = jsonObject.get("userTotal");
				if(userTotalEl!=null && !userTotalEl.isJsonNull())
					categmap.put("user", userTotalEl.getAsInt());
				else
					categmap.put("user", 0);
				
				JsonElement topicTotalEl = jsonObject.get("topicTotal");
				if(topicTotalEl!=null && !topicTotalEl.isJsonNull())
					categmap.put("topic", topicTotalEl.getAsInt());
				else
					categmap.put("topic", 0);
				
				JsonElement noteTotalEl = jsonObject.get("noteTotal");
				if(noteTotalEl!=null && !noteTotalEl.isJsonNull())
					categmap.put("note", noteTotalEl.getAsInt());
				else
					categmap.put("note", 0);
				
				JsonElement docTotalEl = jsonObject.get("docTotal");
				if(docTotalEl!=null && !docTotalEl.isJsonNull())
					categmap.put("document", docTotalEl.getAsInt());
				else
					categmap.put("document", 0);
				
				retmap.put("num", categmap);
				
				HashMap<String,Object> valuemap = new HashMap<String,Object>();
				
				// A list goes into "value" only when the category's total is present; a total of 0
				// yields an empty list without reading the array, while a positive total requires
				// the matching array ("groups", "users", "topics", "notes", "documents").
				JsonElement ugroupTotalEl1 = jsonObject.get("userGroupTotal");
				if(ugroupTotalEl1!=null && !ugroupTotalEl1.isJsonNull())
				{
					if(ugroupTotalEl1.getAsInt() == 0)
						valuemap.put("userGroup", new ArrayList<SimpleUserGroup>());
					else
					{
						List<SimpleUserGroup> listUG = new ArrayList<SimpleUserGroup>();
						JsonArray userGroupsJsonArray = jsonObject.get("groups").getAsJsonArray();
						for(int i = 0; i < userGroupsJsonArray.size(); i++)
			            {
			                JsonElement userGroupElement = userGroupsJsonArray.get(i);
			                if (userGroupElement != null && userGroupElement.isJsonObject())
			                {
			                    JsonObject userGroupObject = userGroupElement.getAsJsonObject();
			                    SimpleUserGroup userGroup = new SimpleUserGroup();
			                    userGroup.fromJsonObject(userGroupObject);
			                    listUG.add(userGroup);
			                }
			            }
			            valuemap.put("userGroup", listUG);
					}
				}
				
				JsonElement userTotalEl1 = jsonObject.get("userTotal");
				if(userTotalEl1!=null && !userTotalEl1.isJsonNull())
				{
					if(userTotalEl1.getAsInt() == 0)
						valuemap.put("user", new ArrayList<SimpleUser>());
					else
					{
						List<SimpleUser> listU = new ArrayList<SimpleUser>();
						JsonArray sUserJsonArray = jsonObject.get("users").getAsJsonArray();
						for(int i = 0; i < sUserJsonArray.size(); i++)
			            {
			                JsonElement userElement = sUserJsonArray.get(i);
			                if (userElement != null && userElement.isJsonObject())
			                {
			                    JsonObject userObject = userElement.getAsJsonObject();
			                    SimpleUser sUser = new SimpleUser();
			                    sUser.fromJsonObject(userObject);
			                    listU.add(sUser);
			                }
			            }
			            valuemap.put("user", listU);
					}
				}
				
				
				JsonElement topicsTotal = jsonObject.get("topicTotal");
				if(topicsTotal!=null && !topicsTotal.isJsonNull())
				{
					if(topicsTotal.getAsInt() == 0)
					{
						valuemap.put("topic", new ArrayList<Topic>());
					}
					else
					{
						List<Topic> topicList = new ArrayList<Topic>();
						JsonArray topicsjsonArray = jsonObject.get("topics").getAsJsonArray();
						for (int i = 0; i < topicsjsonArray.size(); i++) 
			            {
			                JsonElement topicElement = topicsjsonArray.get(i);
			                // A non-object topic entry aborts the whole search with 20203, whereas
			                // a topic whose parsing throws is only logged and skipped.
			                if (topicElement == null || !topicElement.isJsonObject()) 
			                {
			                    throw new MException(20203,"Invalid JSON");
			                }
			
			                JsonObject topicObject = topicElement.getAsJsonObject();
			                JsonElement contenttypeEl = topicObject.get("contentType");
			                if(contenttypeEl == null)
			                {
			                	throw new MException(20203,"Invalid JSON");
			                }
			                else 
			                {
			                    contenttypeEl.getAsString();
			                    Topic topic = Topic.createInstanceByContentType("text");
			                    // Parse failures of single items are logged and dropped, so a list
			                    // can be shorter than its reported total; the same applies to
			                    // notes and documents below.
			                    try
			                    {
			                   	 	topic.fromJsonObject(topicObject);
			                        topicList.add(topic);
			                    }
			                    catch (Throwable e)
			                    {
			                   	 	e.printStackTrace();
			                   	 	System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicObject.toString());
			                    }
			                }
			            }
			            valuemap.put("topic", topicList);
					}
				}
				
				JsonElement notesTotal = jsonObject.get("noteTotal");
				if(notesTotal!=null && !notesTotal.isJsonNull())
				{
					if(notesTotal.getAsInt() == 0)
					{
						valuemap.put("note", new ArrayList<NoteMessage>());
					}
					else
					{
						List<NoteMessage> noteList = new ArrayList<NoteMessage>();
						JsonArray notesjsonArray = jsonObject.get("notes").getAsJsonArray();
						for (int i = 0; i < notesjsonArray.size(); i++) 
			            {
							JsonElement noteElement = notesjsonArray.get(i);
							if (noteElement == null || !noteElement.isJsonObject()) 
				            {
				                // A non-object note entry aborts the whole result with 20610;
				                // documents below follow the same rule.
				                throw new MException(20610,"Invalid JSON");
				            }
				            else 
				            {
				                JsonObject noteObject = noteElement.getAsJsonObject();
				                NoteMessage note = new NoteMessage();
				                try
				                {
				                	note.fromTimeLineJsonObject(noteObject);
				                    noteList.add(note);
				                }
				                catch (Throwable e)
				                {
				                	e.printStackTrace();
				                	System.out.println("Parse NoteMessage failed, " + e.getMessage() + " note " + noteObject.toString());
				                }
				            }
			            }
			            valuemap.put("note", noteList);
					}
				}
				
				JsonElement docsTotal = jsonObject.get("docTotal");
				if(docsTotal!=null && !docsTotal.isJsonNull())
				{
					if(docsTotal.getAsInt() == 0)
					{
						valuemap.put("document", new ArrayList<DocumentDao>());
					}
					else
					{
						List<DocumentDao> docList = new ArrayList<DocumentDao>();
						JsonArray docsjsonArray = jsonObject.get("documents").getAsJsonArray();
						for (int i = 0; i < docsjsonArray.size(); i++) 
			            {
							JsonElement docElement = docsjsonArray.get(i);
							if (docElement == null || !docElement.isJsonObject()) 
				            {
				                throw new MException(20610,"Invalid JSON");
				            }
				            else 
				            {
				                JsonObject docObject = docElement.getAsJsonObject();
				                DocumentDao doc = new DocumentDao();
				                try
				                {
				                	doc.fromJonsObject2Document(docObject);
				                    docList.add(doc);
				                }
				                catch (Throwable e)
				                {
				                	e.printStackTrace();
				                	System.out.println("Parse Document failed, " + e.getMessage() + " ducument " + docObject.toString());
				                }
				            }
			            }
			            valuemap.put("document", docList);
					}
				}
				retmap.put("value", valuemap);
				return retmap;
			}
			throw new MException(20115,"Invalid JSON from server response");
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}
		
	/**
	 * Searches users, and optionally accounts, by key with paging; the boolean is sent as a=1 or
	 * a=0. Non-object entries are skipped, and the list keeps server order.
	 */
	@Override
	public List<SimpleUser> SearchUsersOrAccountsByKey(String key, int page,
			int count, boolean includeAccounts) throws MException
	{
		int accounts = 0;
		if(includeAccounts)
			accounts = 1;
		try
		{
			String result = HttpConnUtil.doGetRequest(REQUEST_USERGROUP_ROOT + "users/search?q=" + URLEncoder.encode(key, "utf8") + "&o=" + page + "&l=" + count + "&a=" + accounts);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("users");
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20115, "Invalid JSON from server response");
            
            JsonArray userJsonArray = ugsEl.getAsJsonArray();
            
            List<SimpleUser> list = new ArrayList<SimpleUser>();
            for(int i = 0; i < userJsonArray.size(); i++)
            {
                JsonElement userElement = userJsonArray.get(i);
                if (userElement != null && userElement.isJsonObject())
                {
                    JsonObject userObject = userElement.getAsJsonObject();
                    SimpleUser user = new SimpleUser();
                    user.fromJsonObject(userObject);
                    list.add(user);
                }
            }
            return list;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Searches user groups by key with paging; the reply's array is read from "usergroups" and
	 * returned as SimpleUserGroup objects in server order.
	 */
	@Override
	public List<SimpleUserGroup> SearchUserGroupsByKey(String key, int page,
			int count) throws MException
	{
		try
		{
			String result = HttpConnUtil.doGetRequest(REQUEST_USERGROUP_ROOT + "search?q=" + URLEncoder.encode(key, "utf8") + "&o=" + page + "&l=" + count);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement ugsEl = resultJson.get("usergroups");
            if (ugsEl == null || !ugsEl.isJsonArray())
                throw new MException(20115, "Invalid JSON from server response");
            
            JsonArray userJsonArray = ugsEl.getAsJsonArray();
            
            List<SimpleUserGroup> list = new ArrayList<SimpleUserGroup>();
            for(int i = 0; i < userJsonArray.size(); i++)
            {
                JsonElement userElement = userJsonArray.get(i);
                if (userElement != null && userElement.isJsonObject())
                {
                    JsonObject userObject = userElement.getAsJsonObject();
                    SimpleUserGroup simpleUserGroup = new SimpleUserGroup();
                    simpleUserGroup.fromJsonObject(userObject);
                    list.add(simpleUserGroup);
                }
            }
            return list;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}
	
	/**
	 * Searches topics by content and returns "topics" (always present) and "tes" (only when the
	 * reply holds a "tes" array), the latter a SortedMap of the topic entities keyed by id.
	 */
	@Override
	public HashMap<String, Object> SearchTopicsByKey(String key, int page,
			int count) throws MException
	{
		try
		{
			// Only the key is encoded; the "content:(" and ")" around it are sent literally, so
			// key "a b" yields q=content:(a+b).
			String result = HttpConnUtil.doGetRequest(REQUEST_MAPPING_ROOT + "search/topic?q=content:(" + URLEncoder.encode(key, "utf8") + ")&o=" + page + "&l=" + count);
			JsonObject resultJson = JsonUtil.parseResponseData(result);
			JsonElement topicsEl = resultJson.get("topics");
            if (topicsEl == null || !topicsEl.isJsonArray())
                throw new MException(20115, "Invalid JSON from server response");
            
            HashMap<String, Object> retValue = new HashMap<String, Object>();
            
            JsonArray topicsJsonArray = topicsEl.getAsJsonArray();
            List<Topic> topicList = new ArrayList<Topic>();
            for (int i = 0; i < topicsJsonArray.size(); i++) 
            {
                JsonElement topicElement = topicsJsonArray.get(i);
                if (topicElement == null || !topicElement.isJsonObject()) 
                {
                    throw new MException(20203,"Invalid JSON");
                }

                JsonObject topicObject = topicElement.getAsJsonObject();
	                JsonElement contenttypeEl = topicObject.get("contentType");
	                if(contenttypeEl == null)
	                {
	                	throw new MException(20203,"Invalid JSON");
	                }
                else 
                {
                    contenttypeEl.getAsString();
                    Topic topic = Topic.createInstanceByContentType("text");
                    try
                    {
                   	 	topic.fromJsonObject(topicObject);
                        topicList.add(topic);
                    }
                    catch (Throwable e)
                    {
                   	 	e.printStackTrace();
                   	 	System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicObject.toString());
                    }
                }
            }
            retValue.put("topics", topicList);
            
            // Topic entities are optional in the reply; when absent the result has no "tes" key at
            // all.
            JsonElement tesEL = resultJson.get("tes");
            if(tesEL != null && tesEL.isJsonArray())
            {
            	JsonArray tesJsonArray = tesEL.getAsJsonArray();
                String currentUserId = null;
                if(com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null)
                	currentUserId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
                SortedMap<String,TopicEntity> tesList = new SortedMap<String, TopicEntity>();
                for(int i = 0; i < tesJsonArray.size(); i++)
                {
                    JsonElement teElement = tesJsonArray.get(i);
                    if (teElement != null && teElement.isJsonObject())
                    {
                    	JsonObject teJsonObject = teElement.getAsJsonObject();
                    	TopicEntity te = new TopicEntity();
                    	te.fromSearchTopicJsonObject(teJsonObject);
                    	//对单聊类型te的特殊处理
                    	String type = te.getType();
                    	// For single chats the title becomes the name of a participant who is a
                    	// user other than the current user; if several qualify the last one wins,
                    	// and with no known current user the title from the JSON stays.
                    	if("singlechat".equals(type))
                    	{
                    		for(ContactUserGroup cug : te.getParticipants())
                    		{
                    			if(currentUserId != null && cug.getType() == ContactUserGroup.VIEWTYPE_USER && !currentUserId.equals(cug.getId()))
                    				te.setTitle(cug.getName());
                    		}
                    	}
                        tesList.put(te.getId(), te);
                    }
                }
                retValue.put("tes", tesList);
            }
            return retValue;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}
	
	/**
	 * Searches notes and comments by content with paging on the note service path; the q value is
	 * built like in searchMixDataByKey, e.g. key "x" gives content%3A%28x%29.
	 */
	@Override
	public List<NoteMessage> SearchNoteOrCommentByKey(String key, int page,
			int count) throws MException
	{
		try
		{
			String noteSearchValueStr = "content" + URLEncoder.encode(":(" + key + ")", "utf8");
			String str = Conf.getAcuChatServer() + "/rest/apis/note/search/notes?q=" + noteSearchValueStr + "&o=" + page + "&l=" + count;
			String resultString = HttpConnUtil.doGetRequest(str);
			
			JsonObject resultJson = JsonUtil.parseResponseData(resultString);
			JsonElement notesEl = resultJson.get("notes");
            if (notesEl == null || !notesEl.isJsonArray())
                throw new MException(20610, "Invalid JSON");
            
            JsonArray notesJsonArray = notesEl.getAsJsonArray();
            List<NoteMessage> noteList = new ArrayList<NoteMessage>();
            
            for (int i = 0; i < notesJsonArray.size(); i++) 
            {
                JsonElement noteElement = notesJsonArray.get(i);
                // A non-object entry fails the whole search with 20610, but a note whose parsing
                // throws is logged and skipped.
                if (noteElement == null || !noteElement.isJsonObject()) 
                {
                    throw new MException(20610,"Invalid JSON");
                }
                else 
                {
                    JsonObject noteObject = noteElement.getAsJsonObject();
                    NoteMessage note = new NoteMessage();
                    try
                    {
                    	note.fromTimeLineJsonObject(noteObject);
                        noteList.add(note);
                    }
                    catch (Throwable e)
                    {
                    	e.printStackTrace();
                    	System.out.println("Parse NoteMessage failed, " + e.getMessage() + " note " + noteObject.toString());
                    }
                }
            }
            return noteList; 
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20610, e.getMessage());
		}
	}
	
	/**
	 * Document search on the chat path, with the same query encoding and the same failure rules as
	 * SearchNoteOrCommentByKey: a non-object entry aborts with 20610, a failed parse is logged and
	 * skipped.
	 */
	@Override
	public List<DocumentDao> SearchDocumentByKey(String key, int page,
			int count) throws MException
	{
		try
		{
			String noteSearchValueStr = "content" + URLEncoder.encode(":(" + key + ")", "utf8");
			String str = Conf.getAcuChatServer() + "/rest/apis/chat/search/document?q=" + noteSearchValueStr + "&o=" + page + "&l=" + count;
			String resultString = HttpConnUtil.doGetRequest(str);
			
			JsonObject resultJson = JsonUtil.parseResponseData(resultString);
			JsonElement docsEl = resultJson.get("documents");
            if (docsEl == null || !docsEl.isJsonArray())
                throw new MException(20610, "Invalid JSON");
            
            JsonArray docsJsonArray = docsEl.getAsJsonArray();
            List<DocumentDao> docList = new ArrayList<DocumentDao>();
            
            for (int i = 0; i < docsJsonArray.size(); i++) 
            {
                JsonElement docElement = docsJsonArray.get(i);
                if (docElement == null || !docElement.isJsonObject()) 
                {
                    throw new MException(20610,"Invalid JSON");
                }
                else 
                {
                    JsonObject docObject = docElement.getAsJsonObject();
                    DocumentDao doc = new DocumentDao();
                    try
                    {
                    	doc.fromJonsObject2Document(docObject);
                        docList.add(doc);
                    }
                    catch (Throwable e)
                    {
                    	e.printStackTrace();
                    	System.out.println("Parse Document failed, " + e.getMessage() + " ducument " + docObject.toString());
                    }
                }
            }
            return docList; 
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20610, e.getMessage());
		}
	}
	
	/**
	 * Fetches the highlight terms for key; the query is "content:" plus the encoded key without
	 * parentheses, and type is appended unencoded as t.
	 */
	@Override
	public List<String> SearchHightLightKey(String key, String type)
			throws MException
	{
		try
		{
			String str = REQUEST_MAPPING_ROOT + "search/highlights?q=content:" + URLEncoder.encode(key, "utf8") + "&t=" + type;
			String resultString = HttpConnUtil.doGetRequest(str);
			
			JsonObject resultJson = JsonUtil.parseResponseData(resultString);
			JsonElement hightLightEl = resultJson.get("highlights");
            if (hightLightEl == null || !hightLightEl.isJsonArray())
                throw new MException(20115, "Invalid JSON from server response");
            
            JsonArray hightLightJsonArray = hightLightEl.getAsJsonArray();
            
	            List<String> hightLightList = new ArrayList<String>();
	            for(int i = 0; i < hightLightJsonArray.size(); i++)
	            {
	            	JsonElement hightLightElement = hightLightJsonArray.get(i);
	            	// Only primitive entries are kept, each read as a string; objects, arrays and
	            	// nulls in the array are dropped.
	            	if (hightLightElement != null && hightLightElement.isJsonPrimitive())
	            		hightLightList.add(hightLightElement.getAsString());
	            }
	            return hightLightList;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Fetches one topic entity by id, returning null when the reply has no "te" object.
	 */
	@Override
	public TopicEntity getDetailTeById(String teId) throws MException
	{
		try
		{
			String str = REQUEST_MAPPING_ROOT + teId;
			String result = HttpConnUtil.doGetRequest(str);
			// The raw response is parsed directly instead of through JsonUtil.parseResponseData,
			// so "te" is read from the top-level object; a reply that is not an object is error
			// 20116.
			JsonParser jsonParser = new JsonParser();
			JsonElement element = jsonParser.parse(result);
			if (element == null || !element.isJsonObject())
                throw new MException(20116, "Invalid JSON from server response");
        
	       JsonObject jsonObject = element.getAsJsonObject();
	       
	       JsonElement teElement = jsonObject.get("te");
	       if (teElement == null || !teElement.isJsonObject())
               return null;
           
	       JsonObject teobject = teElement.getAsJsonObject();
	       TopicEntity topicEntity = new TopicEntity();
	       topicEntity.fromJsonObject(teobject);
	       return topicEntity;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20116, e.getMessage());
		}
	}

	/**
	 * Reports the device position with coordinates in the query string, longitude then latitude,
	 * and an empty body; the doubles are appended through string concatenation, e.g.
	 * lo=116.4&la=39.9.
	 */
	@Override
	public void reportLocation(double longitude, double latitude)
			throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/rest/apis/location?lo=" + longitude + "&la=" + latitude;
			String response = HttpConnUtil.doPostRequest(
					url, null, new String());

			JsonUtil.parseResponseData(response);
		}  catch (IOException e) {
			e.printStackTrace();
			throw new MException(20113,
					e.getMessage());
		}
	}

	/**
	 * Reports a batch of locations in a JSON body built by getLocationReportData; IOException uses
	 * the same code, 20113, as reportLocation.
	 */
	@Override
	public void reportLocationByDistance(LocationEntity[] locationEntitys, String originalFrom,
				double originalLongitude, double originalLatitude,
				Long originalLocationTime) throws MException
	{
		try
		{
			String url = Conf.getAcuChatServer() + "/rest/apis/location";
			String response = HttpConnUtil.doPostRequest(
					url, null, getLocationReportData(locationEntitys, originalFrom, originalLongitude, originalLatitude, originalLocationTime));

			JsonUtil.parseResponseData(response);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MException(20113,
					e.getMessage());
		}
	}

	private String getLocationReportData(LocationEntity[] locationEntitys,
			String originalFrom, double originalLongitude,
			double originalLatitude, Long originalLocationTime)
	{
		JsonObject dataJsonObj = new JsonObject();
        JsonArray locationsJsonArray = new JsonArray();
        // Every entry receives the same type, la, lo and time taken from the original fix, added
        // on top of the entity's own JSON and replacing any fields of the same names. Two entities
        // therefore go out as two objects sharing those four values.
        for (LocationEntity locationEntity : locationEntitys)
        {
            JsonObject localJsonObj = locationEntity.toJsonObject();
            localJsonObj.addProperty("type", originalFrom);
            localJsonObj.addProperty("la", originalLatitude);
            localJsonObj.addProperty("lo", originalLongitude);
            localJsonObj.addProperty("time", originalLocationTime);
                
            locationsJsonArray.add(localJsonObj);
        }
        dataJsonObj.add("locations", locationsJsonArray);
        return dataJsonObj.toString();
	}
	/**
	 * Asks for one user's read sequence in a topic entity: posts {"action":"uidseq","uid":uid} to
	 * the URL from AcuServerUtils.getRobotRequestMapping(teId) and returns a TopicRead holding
	 * teId, uid and the reply's "seq".
	 */
	@Override
	public TopicRead getTopicReadInfo(String teId, String uid)
			throws MException {
		try
		{
			String str = AcuServerUtils.getRobotRequestMapping(teId);
			String result = HttpConnUtil.doPostRequest(str, null, makeTopicReadData(uid));
	       JsonObject jsonObject = JsonUtil.parseResponseData(result);
	       if (jsonObject == null || !jsonObject.isJsonObject())
               throw new MException(20118, "Invalid JSON from server response");
	       
	       JsonElement seqEl = jsonObject.get("seq");
	       // "seq" is mandatory; its absence is error 20118, and it is read as a long.
	       if (seqEl == null )
               throw new MException(20118, "Invalid JSON from server response");
           
	       TopicRead topicRead = new TopicRead();
	       topicRead.setTopicEntityId(teId);
	       topicRead.setSequence(seqEl.getAsLong());
	       topicRead.setUserId(uid);
     
	       return topicRead;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20118, e.getMessage());
		}

	}

	private String makeTopicReadData(String uid) {
        JsonObject chatJsonObject = new JsonObject();
        chatJsonObject.addProperty("action", "uidseq");
        chatJsonObject.addProperty("uid", uid);
        return chatJsonObject.toString();
    }

	/**
	 * Fetches every sticker category as a SortedMap keyed by category id. Only a missing
	 * "categories" key is checked; each entry is read as an object.
	 */
	@Override
	public SortedMap<String, StickerCategory> getAllStickerCategory() throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "categories";
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20119, "Invalid JSON from server response");
			
			JsonElement sticketcategoriesEl = jsonObject.get("categories");
			if(sticketcategoriesEl == null)
				throw new MException(20119, "Invalid JSON from server response");
			
			JsonArray stickercategoriesJsonArray = sticketcategoriesEl.getAsJsonArray();
			SortedMap<String ,StickerCategory> stickerCategorismap = new SortedMap<String ,StickerCategory>();
			for(int i=0; i<stickercategoriesJsonArray.size(); i++)
			{
				JsonElement stickercategoryelement = stickercategoriesJsonArray.get(i);
				StickerCategory stickerCategory = new StickerCategory();
				stickerCategory.fromJsonObject(stickercategoryelement.getAsJsonObject());
				stickerCategorismap.put(stickerCategory.getId(), stickerCategory);
			}
			return stickerCategorismap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20119, e.getMessage());
		}
	}

	/**
	 * Fetches one page of sticker suits (o=page, l=count), keyed by suit id; a reply without
	 * "suits" is error 20120.
	 */
	@Override
	public SortedMap<String, StickerSuit> getAllStickerSuit(int page, int count)
			throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "suits?o=" + page + "&l=" + count;
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(!jsonObject.isJsonObject())
				throw new MException(20120, "Invalid JSON from server response");
			
			JsonElement stickersuitsEl = jsonObject.get("suits");
			if(stickersuitsEl == null)
				throw new MException(20120, "Invalid JSON from server response");
			
			JsonArray stickersuitsJsonArray = stickersuitsEl.getAsJsonArray();
				
			SortedMap<String ,StickerSuit> stickerSuitmap = new SortedMap<String ,StickerSuit>();
			for(int i=0; i<stickersuitsJsonArray.size(); i++)
			{
				JsonElement stickersuitelement = stickersuitsJsonArray.get(i);
				StickerSuit stickerSuit = new StickerSuit();
				stickerSuit.fromJsonObject(stickersuitelement.getAsJsonObject());
				stickerSuitmap.put(stickerSuit.getId(), stickerSuit);
			}
			return stickerSuitmap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20120, e.getMessage());
		}
	}

	/**
	 * Like getAllStickerSuit but scoped to one category: categoryId "c1", page 0, count 30 gives
	 * suits/c1?o=0&l=30; errors use code 20121.
	 */
	@Override
	public SortedMap<String, StickerSuit> getStickerSuitByCategoryId(
			String categoryId, int page, int count) throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "suits/" + categoryId + "?o=" + page + "&l=" + count;
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20121, "Invalid JSON from server response");
			
			JsonElement stickersuitsEl = jsonObject.get("suits");
			if(stickersuitsEl == null)
				throw new MException(20121, "Invalid JSON from server response");
			
			JsonArray stickersuitsJsonArray = stickersuitsEl.getAsJsonArray();
			SortedMap<String ,StickerSuit> stickerSuitmap = new SortedMap<String ,StickerSuit>();
			for(int i=0; i<stickersuitsJsonArray.size(); i++)
			{
				JsonElement stickersuitelement = stickersuitsJsonArray.get(i);
				StickerSuit stickerSuit = new StickerSuit();
				stickerSuit.fromJsonObject(stickersuitelement.getAsJsonObject());
				stickerSuitmap.put(stickerSuit.getId(), stickerSuit);
			}
			
			return stickerSuitmap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20121, e.getMessage());
		}
	}

	/**
	 * Fetches the suits in the user's own collection from sticker/mine, keyed by suit id; errors
	 * use code 20122.
	 */
	@Override
	public SortedMap<String, StickerSuit> getMyStickers() throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "mine";
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20122, "Invalid JSON from server response");
			
			JsonElement stickersuitsEl = jsonObject.get("suits");
			if(stickersuitsEl == null)
				throw new MException(20122, "Invalid JSON from server response");
			
			JsonArray stickersuitsJsonArray = stickersuitsEl.getAsJsonArray();
			SortedMap<String ,StickerSuit> stickerSuitmap = new SortedMap<String ,StickerSuit>();
			for(int i=0; i<stickersuitsJsonArray.size(); i++)
			{
				JsonElement stickersuitelement = stickersuitsJsonArray.get(i);
				StickerSuit stickerSuit = new StickerSuit();
				stickerSuit.fromJsonObject(stickersuitelement.getAsJsonObject());
				stickerSuitmap.put(stickerSuit.getId(), stickerSuit);
			}
			
			return stickerSuitmap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20122, e.getMessage());
		}
	}

	@Override
	public void storeStickerSuit2DB(StickerSuit suit) throws MException {
	}

	/**
	 * Fetches a single suit from suit/{suitId}; the reply must contain "suit", otherwise 20122.
	 */
	@Override
	public StickerSuit getSuitById(String suitId) throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "suit/" + suitId;
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20122, "Invalid JSON from server response");
			
			JsonElement stickersuitEl = jsonObject.get("suit");
			if(stickersuitEl == null)
				throw new MException(20122, "Invalid JSON from server response");
			
			StickerSuit stickerSuit = new StickerSuit();
			stickerSuit.fromJsonObject(stickersuitEl.getAsJsonObject());

			return stickerSuit;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20122, e.getMessage());
		}
	}

	@Override
	public SortedMap<String, StickerSuit> getDownloadStickers()
			throws MException {
		return null;
	}

	@Override
	public boolean removeStickerSuitFromDB(String stickerSuitId)
			throws MException {
		return false;
	}

	/**
	 * Deletes the suit from the user's collection with DELETE on mine/{id}. The method returns
	 * true on success; every failure surfaces as MException 20122, so it never returns false.
	 */
	@Override
	public boolean removeSuitFromMyStickers(String stickerSuitId)
			throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "mine/" + stickerSuitId;
			String result = HttpConnUtil.doDeleteRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20122, "Invalid JSON from server response");
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20122, e.getMessage());
		}
	}

	/**
	 * Adds a suit to the user's collection through a POST to mine/{id} with an empty string body;
	 * like removal, success returns true and failures throw 20122.
	 */
	@Override
	public boolean addSuitToMyStickers(String stickerSuitId)
			throws MException
	{
		try
		{
			String url = REQUEST_STICKER_ROOT + "mine/" + stickerSuitId;
			String result = HttpConnUtil.doPostRequest(url,null,new String());
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20122, "Invalid JSON from server response");
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20122, e.getMessage());
		}
	}
	
	/**
	 * Asks the account server, not the chat server, whether a newer build exists for this
	 * terminal; the terminal comes from Runtime and currentversion is appended unencoded as v. The
	 * whole reply object fills the AcuVersion.
	 */
	@Override
	public AcuVersion checkNewVersion(String currentversion) throws MException
	{
		try
		{
			String url = Conf.getAccountServer() + "/rest/open/terminal/" + com.lornevo.runtime.Runtime.getInstance().getTerminal() + "/version?v=" + currentversion;
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject.isJsonObject())
			{
				AcuVersion acuVersion = new AcuVersion();
				acuVersion.fromJsonObject(jsonObject);
				return acuVersion;
			}
			throw new MException(20125, "Invalid JSON from server response");
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20125, e.getMessage());
		}
	}

	@Override
	public void sendWhichTopicSeqHadread(TopicEntity te) throws MException {
		
	}

	@Override
	public void resetSessionUnread(Session session) throws MException {
		
	}

	/**
	 * Name of the reply array that syncData4Notify, syncTopicEntitysAndUrlEntity and
	 * getEventsFromSyncJson read events from.
	 */
	public static final String FIELD_EVENTS = "events";
	
	/**
	 * Reports whether the current user is the last admin of a topic entity; a reply without
	 * "lastAdmin" is treated as false.
	 */
	@Override
	public Boolean isLastTeAdmin(String teId) throws MException
	{
		try
		{
			String url = REQUEST_MAPPING_ROOT + teId  + "/lastadmin";
			String result = HttpConnUtil.doGetRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(!jsonObject.isJsonObject())
				throw new MException(20126, "Invalid JSON from server response");

			JsonElement lastAdminEl = jsonObject.get("lastAdmin");
			if(lastAdminEl != null)
			{
				boolean isTheLastAdmin = lastAdminEl.getAsBoolean();
				return isTheLastAdmin;
			}
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20126, e.getMessage());
		}
	}

	/**
	 * Replaces a topic entity's admins with a PUT to the entity itself whose body holds only
	 * "auids"; returns the updated entity from "te", or null when the reply has none.
	 */
	@Override
	public TopicEntity setAdmins(String teId,String[] auids) throws MException
	{
		try
		{
			String url  = REQUEST_MAPPING_ROOT + teId;
			String result = HttpConnUtil.doPutRequest(url, null, getAdminsPost(auids));
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(!jsonObject.isJsonObject())
				throw new MException(20127, "Invalid JSON from server response");

			JsonElement teEl = jsonObject.get("te");
			if(teEl != null && teEl.isJsonObject())
			{
				TopicEntity topicEntity = new TopicEntity();
				topicEntity.fromJsonObject(teEl.getAsJsonObject());
			    return topicEntity;
			}
			else
				return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20127, e.getMessage());
		}
	}

	/**
	 * auids must be non-null, since the loop reads it directly; each id is parsed as a JSON value,
	 * so {"5","9"} gives {"auids":[5,9]}, and an empty array sends "auids":[].
	 */
	private String getAdminsPost(String[] auids)
	{
		JsonObject teJsonObject = new JsonObject();
		JsonArray auidsJsonArray = new JsonArray();
		JsonParser parser = new JsonParser();
		for(String auid : auids)
		{
			auidsJsonArray.add(parser.parse(auid));
		}
		teJsonObject.add("auids", auidsJsonArray);
		return teJsonObject.toString();
	}
	
	/**
	 * Sets do-not-disturb on the server for one topic entity: true sends a POST with no body to
	 * mutechat/{teId}, false sends a DELETE to the same URL.
	 */
	@Override
	public void updateDoNotDistrubValue2Server(String teId,boolean newValue) throws MException
	{
		try
		{
			String url  = REQUEST_MAPPING_ROOT + "mutechat/" + teId;
			String result = null;
			if(newValue)
				result = HttpConnUtil.doPostRequest(url, null, null);
			else
				result = HttpConnUtil.doDeleteRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(!jsonObject.isJsonObject())
				throw new MException(20130, "Invalid JSON from server response");
		}
		catch (IOException e)
		{
			e.printStackTrace();
            throw new MException(20130, e.getMessage());
		}

	}

	
	/**
	 * Starts location sharing in a topic entity and returns the users already sharing as a map
	 * keyed by user id.
	 */
	@Override
	public SortedMap<String, MarkerUser> startLocationChat(String teId,
			double latitude, double longitude) throws MException
	{
		try {
			String url = REQUEST_LOCATION_ROOT + teId + "/share?action=start";
			String response = HttpConnUtil.doPostRequest(url, null,
					getLocationPost(latitude, longitude));

			JsonObject jsonObject = JsonUtil.parseResponseData(response);
			if (!jsonObject.isJsonObject())
				throw new MException(20131,
						"Invalid JSON from server response");
			SortedMap<String, MarkerUser> users = new SortedMap<String, MarkerUser>();
			JsonElement usersEl = jsonObject.get("users");
			if (usersEl != null && usersEl.isJsonArray()) {
				JsonArray usersJsonArray = usersEl.getAsJsonArray();
				for (int i = 0; i < usersJsonArray.size(); i++) {
					JsonElement userElement = usersJsonArray.get(i);
					MarkerUser user = new MarkerUser();
					// MarkerUser parses with fromjsonObject and is keyed by getUserId(), not
					// getId().
					user.fromjsonObject(userElement.getAsJsonObject());
					users.put(user.getUserId(), user);
				}
			}
			
			// The optional "hb" value is stored in the Runtime singleton as the real-time location
			// heartbeat, so it affects code beyond this call; start and join both set it.
			JsonElement hbElement = jsonObject.get("hb");
			if(hbElement != null)
			{
				long hb = hbElement.getAsLong();
				com.lornevo.runtime.Runtime.getInstance().setRealtimelocationHBt(hb);
			}
			
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20131,
					e.getMessage());
		}
	}
	
	/**
	 * Same request and reply handling as startLocationChat with action=join; errors use code
	 * 20132.
	 */
	@Override
	public SortedMap<String, MarkerUser> joinLocationChat(String teId,
			double latitude, double longitude) throws MException
	{
		try {
			String url = REQUEST_LOCATION_ROOT + teId + "/share?action=join";
			String response = HttpConnUtil.doPostRequest(url, null,
					getLocationPost(latitude, longitude));

			JsonObject jsonObject = JsonUtil.parseResponseData(response);
			if (!jsonObject.isJsonObject())
				throw new MException(20132,
						"Invalid JSON from server response");
			SortedMap<String, MarkerUser> users = new SortedMap<String, MarkerUser>();
			JsonElement usersEl = jsonObject.get("users");
			if (usersEl != null && usersEl.isJsonArray()) {
				JsonArray usersJsonArray = usersEl.getAsJsonArray();
				for (int i = 0; i < usersJsonArray.size(); i++) {
					JsonElement userElement = usersJsonArray.get(i);
					MarkerUser user = new MarkerUser();
					user.fromjsonObject(userElement.getAsJsonObject());
					users.put(user.getUserId(), user);
				}
			}
			
			JsonElement hbElement = jsonObject.get("hb");
			if(hbElement != null)
			{
				long hb = hbElement.getAsLong();
				com.lornevo.runtime.Runtime.getInstance().setRealtimelocationHBt(hb);
			}
			
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20132,
					e.getMessage());
		}

	}
	
	/**
	 * Sends the current position for an ongoing share; the reply is only checked to be an object
	 * and no user list or heartbeat is read.
	 */
	@Override
	public void updateLocationChat(String teId, double latitude,
			double longitude) throws MException {
		try {
			String url = REQUEST_LOCATION_ROOT + teId + "/share?action=update";
			String response = HttpConnUtil.doPostRequest(url, null,
					getLocationPost(latitude, longitude));

			JsonObject jsonObject = JsonUtil.parseResponseData(response);
			if (!jsonObject.isJsonObject())
				throw new MException(20133,
						"Invalid JSON from server response");
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20133,
					e.getMessage());
		}
	}

	/**
	 * Leaves location sharing; the coordinates are boxed Doubles, so either may be null and is
	 * then left out of the body.
	 */
	@Override
	public void exitLocationChat(String teId, Double latitude, Double longitude)
			throws MException {
		try {
			String url = REQUEST_LOCATION_ROOT + teId + "/share?action=exit";
			String response = HttpConnUtil.doPostRequest(url, null,
					getLocationPost(latitude, longitude));

			JsonObject jsonObject = JsonUtil.parseResponseData(response);
			if (!jsonObject.isJsonObject())
				throw new MException(20134,
						"Invalid JSON from server response");
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20134,
					e.getMessage());
		}
	}

	/**
	 * Null coordinates are omitted: (null, 116.4) gives {"lo":116.4}; start, join and update pass
	 * primitive doubles, so both fields are present for them.
	 */
	private String getLocationPost(Double latitude, Double longitude) {
		JsonObject teJsonObject = new JsonObject();

		if (longitude != null)
			teJsonObject.addProperty("lo", longitude);
		if (latitude != null)
			teJsonObject.addProperty("la", latitude);

		return teJsonObject.toString();
	}
	
	/**
	 * Recalls a sent topic through DELETE on topic/{id} and returns the topic the server sends
	 * back, or null when the reply has no "topic" object.
	 */
	@Override
	public Topic recallTopic(TopicEntity te, Topic topic) throws MException {
		try
		{
			String url  = REQUEST_MAPPING_ROOT + "topic/" + topic.getId();
			String result = HttpConnUtil.doDeleteRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(result);
			if(jsonObject == null || !jsonObject.isJsonObject())
				throw new MException(20127, "Invalid JSON from server response");

			JsonElement topicEl = jsonObject.get("topic");
			if(topicEl == null || !topicEl.isJsonObject())
				return null;
			
			JsonObject topicJsonObj = topicEl.getAsJsonObject();
			// The replacement is created with the original topic's content type, so it parses into
			// the same Topic subclass.
			Topic newTopic = Topic.createInstanceByContentType(topic.getContentType());
			newTopic.fromJsonObject(topicJsonObj);
			return newTopic;
		}
		catch (IOException e)
		{
			e.printStackTrace();
            // This handler passes only the message, without the numeric code the other methods
            // give.
            throw new MException(e.getMessage());

		}
	}

}
