/*
 * Routes calls made through a storage proxy by method name in handleCommand. Each branch either
 * works only on local state, or forwards the call with method.invoke and then copies the result
 * into SQLite (through the session, topic, launcher and sticker-suit DAOs) and into the in-memory
 * maps held by Runtime. The sync branches take a copy of the in-memory topic and launcher maps and
 * lay the database rows over it. They build the request from that merged copy, swap it into
 * args[0], make the call, and then act on the keys of the returned map. Any name that matches no
 * branch is forwarded unchanged.
 */
package com.lornevo.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lornevo.data.AccountPerm;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.EntityData;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.dao.MediaTopicDAO;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.StickerSuitDAO;
import com.lornevo.storage.dao.StickerSuitDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.storage.dao.TopicReadDAOObject;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.SyncNotifyUtil;
import com.lornevo.util.UserCacheManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.util.SortedMap;

public class SessionStorage implements Storage {
	boolean doneFlag;	//readAllSessions done
	
	public static final String TABLE_NAME = "SESSION";
	private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (ID TEXT NOT NULL UNIQUE,ICON TEXT,"
		+"TITLE TEXT,UNREAD REAL,UTIME REAL,AUTHOR TEXT,LASTSPEAKER TEXT,PERM TEXT,"
		+"TYPE INTEGER,OTHERS TEXT,ONE2ONE TEXT);";
	
	private StickerSuitDAO stickerSuitDAO;
	
	private SessionDAO sessionDao;
	private TopicDAO topicDAO;
	private LauncherDAO launcherDao;
	
	
	private final String sql_clear = "delete from " + TABLE_NAME;
	private final String sql_allSessions = "SELECT * FROM "+TABLE_NAME+" ORDER BY UTIME DESC";
	
	private static final String TAG = "SessionStorage";	
	
	/**
	 * The four DAOs are looked up once here. reset later removes SessionDAO and StickerSuitDAO
	 * from the factory, but these fields keep the instances obtained at construction.
	 */
	public SessionStorage(){
		sessionDao = (SessionDAO)DAOFactory.getInstance().getDAO(SessionDAO.class);
		topicDAO = (TopicDAO)DAOFactory.getInstance().getDAO(TopicDAO.class);
		launcherDao = (LauncherDAO)DAOFactory.getInstance().getDAO(LauncherDAO.class);
		stickerSuitDAO = (StickerSuitDAO)DAOFactory.getInstance().getDAO(StickerSuitDAO.class);
	}
	
	/**
	 * Each branch is chosen by exact name, except recallTopic, which uses endsWith. These branches
	 * return without calling the proxy: getAllLocalTes, resetSessionUnread,
	 * sendWhichTopicSeqHadread, removeStickerSuitFromDB, storeStickerSuit2DB and
	 * getDownloadStickers. Every other branch calls method.invoke and then updates local state
	 * from what comes back.
	 */
	@Override
	public Object handleCommand(Object proxy, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable{
		String mName = method.getName();
			if(mName.equals("getAllLocalTes")){
				// Database rows go straight into Runtime's live topic map, not a copy, so a stored
				// row replaces any in-memory entity with the same id.
				this.readAllSessionsFromLocal(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity());
				/*************************some init data prepare ****************************/
				DataUtil.isNeedReportLocation();
				return null;
			}
			else if(mName.equals("resetSessionUnread")){
				TopicEntity te = (TopicEntity)args[0];
				if(te != null){
					ChatUtils.resetTopicEntityUnRead(te);
				}
				return null;
			}
			else if(mName.equals("syncTopicEntitysAndUrlEntity")){
				   SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
				   SortedMap<String, UrlEntity> allUe = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity();
				   
				   // The copies let readAllSessionsFromLocal and readAllLaunchersFromLocal overlay
				   // database rows for building the request without changing the live maps the UI
				   // reads.
				   SortedMap<String, TopicEntity> allLocalTmpTes = new SortedMap<String, TopicEntity>();
				   SortedMap<String, UrlEntity> allLocalTmpUes = new SortedMap<String, UrlEntity>();
				   
				   allTe.cloneMap(allLocalTmpTes);
				   allUe.cloneMap(allLocalTmpUes);
				   
				   readAllSessionsFromLocal(allLocalTmpTes);
				   readAllLaunchersFromLocal(allLocalTmpUes);
				   
				   EntityData[] syncParam = getSyncParam(allLocalTmpTes, allLocalTmpUes);
				   
				   // The caller's first argument is replaced, so the proxy always receives the
				   // array built from the merged local state.
				   args[0] = syncParam;
				   HashMap<String, Object> syncResult = (HashMap<String, Object>)method.invoke(proxy, args);
				   // The note time is advanced only when the returned value is later than the
				   // stored one. Example: stored 100, returned 150, seen 120 gives an update to
				   // 150 and a refresh broadcast, because 150 > 120. If seen were 160, the time
				   // would still be stored but no broadcast would be sent.
				   if(syncResult != null && syncResult.containsKey("latestNoteTime")){
					   Long latestNoteTime = (Long)syncResult.get("latestNoteTime");
					   long oldlatestNoteTime = NoteUtil.getLatestNoteTime();
					   if(latestNoteTime != null && latestNoteTime.longValue() > oldlatestNoteTime){
						   NoteUtil.updateLatestNoteTime(latestNoteTime);
						   
						   long curnoteTime = NoteUtil.getCurrentNoteTime();
						   if(latestNoteTime > curnoteTime){
							   //  如果有新的通知，并且最新的通知时间大于我看到的通知的时间则进行小黑点的提示；
							   NoteUtil.sendBroadcast2RefreshTimeLineState();
						   }
					   }
				   }
				   
				   // The permission object is saved under the key "accountPerm" in the
				   // "lornevoUser" preferences. searchInCompanyRelation is copied only when it is
				   // non-null, so a missing value keeps whatever AppBuffer already held.
				   if(syncResult != null && syncResult.containsKey("perm")){
					   AccountPerm accountPerm = (AccountPerm)syncResult.get("perm");
					   if(accountPerm != null){
						   ObjectPersistent.saveObject(com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE), accountPerm, "accountPerm");
						   if( accountPerm.getSearchInCompanyRelation() != null){
							   AppBuffer.searchInCompanyRelation = accountPerm.getSearchInCompanyRelation();
						   }
					   }
				   }
				   
				   if(syncResult != null && syncResult.containsKey("updateCurSeqMap")){
					   SortedMap<String, TopicRead> updateCurSeqMap = (SortedMap<String, TopicRead>)syncResult.get("updateCurSeqMap");
					   
					   // The read sequences are pushed back only when the returned map is
					   // non-empty.
					   if(updateCurSeqMap != null && updateCurSeqMap.size() > 0){
						   DataUtil.updateReadTopicByMultiple2Server(updateCurSeqMap);
					   }
				   }
					
				   // If the result has a "changedCount" key, the full refresh-notify path runs.
				   // Otherwise, and also when syncResult is null, only the launcher icon is
				   // refreshed from the unread topic entities.
				   if(syncResult != null && syncResult.containsKey("changedCount")){
					   DataUtil.dealWithRefreshNotify();
					}
					else{
						DataUtil.dealWithLauncherIconByUnreadTe();
					}
				   // This runs on every completed sync, whatever keys came back.
				   DataUtil.prePareTopic4UnreadTeAfterSyncLogic();
				   return null;
			}
			else if(mName.equals("syncPartiesRead4TopicEntity")){
				SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
				SortedMap<String, TopicEntity> allLocalTmpTes = new SortedMap<String, TopicEntity>();
				allTe.cloneMap(allLocalTmpTes);
				 this.readAllSessionsFromLocal(allLocalTmpTes);
			 	 // The request lists one TopicRead per single chat in the merged copy. Each
			 	 // TopicRead the proxy returns is then written locally, and the topic-read table
			 	 // is logged.
			 	 List<TopicRead> syncParam = getReadSyncParam(allLocalTmpTes);
			 	 args[0] = syncParam;
			 	 
			 	 List<TopicRead> topicReads = (List<TopicRead>)method.invoke(proxy, args);
			 	 for(TopicRead topicRead : topicReads){
			 		ChatUtils.updateTopicRead(topicRead.getTopicEntityId(), topicRead.getUserId(), topicRead.getSequence());
			 	 }
			 	 this.printAllLocalTopicRead();
			 	 return topicReads;
			}
			else if(mName.equals("syncData4Notify")){
				LogEx.d("SyncNotifyUtil", "intercapter syncData4Notify before");
				SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
				SortedMap<String, UrlEntity> allUe = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity();
				SortedMap<String, TopicEntity> allLocalTmpTes = new SortedMap<String, TopicEntity>();
				SortedMap<String, UrlEntity> allLocalTmpUes = new SortedMap<String, UrlEntity>();
				   
				allTe.cloneMap(allLocalTmpTes);
				allUe.cloneMap(allLocalTmpUes);
				   
				this.readAllSessionsFromLocal(allLocalTmpTes);
				this.readAllLaunchersFromLocal(allLocalTmpUes);
				   
				EntityData[] syncParam = getSyncParam( allLocalTmpTes,allLocalTmpUes);
				   
				args[0] = syncParam;
				HashMap<String, Object> syncResult = (HashMap<String, Object>)method.invoke(proxy, args);

				// Both lists are taken from the result only when it is non-null; "updateTe" and
				// "all" are the keys read here.
				List<EntityData> updateEnitys = syncResult != null ? (List<EntityData>)syncResult.get("updateTe") : null;
				List<Event> events = syncResult != null ? (List<Event>)syncResult.get("all") : null;

				LogEx.d("SyncNotifyUtil", "intercapter syncData4Notify after");
				
				// The notify logic and both list-changed notifications run even when the call
				// returned nothing. The events are dispatched only when the list is non-empty.
				SyncNotifyUtil.syncNotifyLogical();
				
				Event[] eventArray = events != null ? events.toArray(new Event[events.size()]) : null;
				if(events != null && events.size() > 0){
					   EventManager.getInstance().processEvents(events);
				}
				
				AcuServerUtils.notifySessionListChanged();
				AcuServerUtils.notifyLauncerLsitChanged();
				return null;
			}
			else  if(mName.equals("createChatByType")){
				// The argument order expected here is type, subject, user-group ids, user ids and
				// the extra map. For a single chat these are only logged before the call.
				String suject = (String)args[1];
				String type = (String)args[0];
				String[] ugids = (String[])args[2];
				String[] uids = (String[])args[3];
				
				HashMap<String, String> exMap = (HashMap<String, String>)args[4];
				
				if("singlechat".equals(type)){
					
					LogEx.d("SessionStorage", " SessionStorage create singleChat !!!!! ");
					if(ugids != null){
						for(String ugid : ugids){
							LogEx.d("SessionStorage", "SessionStorage: ugid == " + ugid);
						}
					}
					
					if(uids != null){
						for(String uid : uids){
							LogEx.d("SessionStorage", "SessionStorage: uid == " + uid);
						}
					}
					Integer size = exMap != null ? Integer.valueOf(exMap.size()) : null;
					LogEx.d("SessionStorage", "SessionStorage: exMap size  == " + size);
				}
				
				
				TopicEntity te = (TopicEntity)method.invoke(proxy, args);
				
				LogEx.d("SessionStorage", " SessionStorage method.invoke done get te from server is ok ");
				if(te == null){
					return te;
				}
				
				// A single chat takes the requested subject as its title. If an entity with that
				// id already exists locally, it is returned without being stored or moved to the
				// front of the list.
				if("singlechat".equals(te.getType())){
					//单聊：本地已存在时直接返回，不再重复保存
					te.setTitle(suject);
					TopicEntity olderTe = ChatUtils.getTopicEntityIfExist(te.getId());
					LogEx.d("SessionStorage", " SessionStorage get single te from db is done (olderTe != null) == " + (olderTe != null));
					if(olderTe != null){
						return te;
					}
				}

				LogEx.d("SessionStorage", " SessionStorage begain storeSession");

				// A failure while storing is printed and swallowed. The entity is still inserted
				// at position 0 of the in-memory map and listeners are still notified, so the new
				// chat shows at the top even when the write failed.
				try{
					storeSession(te);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				LogEx.d("SessionStorage", " SessionStorage storeSession done");

				SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
				allTe.insert(0, te.getId(), te);
				
				AcuServerUtils.notifySessionListChanged();
				
				/********************************store ContactUserGroups begain***************************/
				DataUtil.storeParties(te.getParticipants(), null);
				/********************************store ContactUserGroups end***************************/
				
				return te;
			}
			else if(mName.equals("deleteTopicEntity") || mName.equals("terminateTopicEntity")){
				// The remote call comes first. If it throws, the exception leaves this method
				// before any local row or map entry is touched.
				method.invoke(proxy, args);
				
				TopicEntity te = (TopicEntity)args[0];
				// deleteSession removes the session row, the in-memory entry, its topic and media
				// rows, and its launcher entry.
				this.deleteSession(te);
				
				AcuServerUtils.notifySessionListChanged();
				
				DataUtil.judegeReportLocation(te, 1);
				
				// Only a chat that still had unread or temporarily unread messages triggers the
				// refresh, because removing it changes the unread totals.
				if(te != null && (te.getUnread() + te.getTempUnread() > 0)){
					DataUtil.dealWithRefreshNotify();
				}

				//取消置顶数据
				if(com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(te.getId())){
					com.lornevo.runtime.Runtime.getInstance().getTopDataMap().remove(te.getId());
					DataUtil.updateTopEntity(com.lornevo.runtime.Runtime.getInstance().getTopDataMap());
				}

				return null;
			}
			else if(mName.equals("sendWhichTopicSeqHadread")){
				// This is handled entirely on the local side; the proxy method is never invoked.
				TopicEntity te = (TopicEntity)args[0];
				ChatUtils.topicReadForRemote(te);
				return null;
			}
			
			else if(mName.equals("getParticipants")){
				List<ContactUserGroup> ceus = (List<ContactUserGroup>) method.invoke(proxy, args);
				SimpleUser simpleUser = null;
				// Each participant is cached as a SimpleUser unless it is already cached. An
				// exception on one entry is printed so the remaining entries are still processed.
				for (ContactUserGroup contactUserGroup : ceus) {
					try {
						simpleUser = contactUserGroup.toSimpleUser();
						if (simpleUser != null)
							UserCacheManager.getInstance().saveUserIfNotExist(simpleUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return ceus;
			}
			else if(mName.equals("getDetailTeById")){
				TopicEntity te = (TopicEntity) method.invoke(proxy, args);
				if (te != null && te.getParticipants() != null&& te.getParticipants().length > 0) {
					ContactUserGroup[] cugs = te.getParticipants();
					SimpleUser simpleUser = null;
					// Only participants whose view type is a user are cached; group entries are
					// skipped.
					for (ContactUserGroup contactUserGroup : cugs) {
						if (contactUserGroup.getType() == ContactUserGroup.VIEWTYPE_USER) {
							simpleUser = contactUserGroup.toSimpleUser();
							if (simpleUser != null)
								UserCacheManager.getInstance().saveUserIfNotExist(simpleUser);
						}
					}
				}
				return te;
			}
			else if(mName.equals("getTopicReadInfo")){
				TopicRead topicRead = (TopicRead)method.invoke(proxy, args);
				if(topicRead != null){
					 // A non-null read record is written through to local storage before it is
					 // returned to the caller.
					 ChatUtils.updateTopicRead(topicRead.getTopicEntityId(), topicRead.getUserId(), topicRead.getSequence());
				}
				return topicRead;
			}
			
			else if(mName.equals("getSubUsers")){
			SortedMap<Integer, ContactUser> subUsers = (SortedMap<Integer, ContactUser>)method.invoke(proxy, args);
			ContactUser contactUser = null;
			SimpleUser simpleUser = null;
			// Each returned contact is converted and cached if not already present. An empty or
			// null result skips the loop and is returned as is.
			if(subUsers != null && subUsers.size() > 0){
				for (int index = 0; index < subUsers.size(); index++) {
					contactUser = subUsers.get(index);
					simpleUser = contactUser.toSimpleUser();
					if (simpleUser != null)
						UserCacheManager.getInstance().saveUserIfNotExist(simpleUser);
				}
			}
			
			return subUsers;
			}
			
			else if(mName.equals("searchUsersAcrossSubgroups")){
			SortedMap<Integer, ContactUser> subUsers = (SortedMap<Integer, ContactUser>)method.invoke(proxy, args);
			ContactUser contactUser = null;
			SimpleUser simpleUser = null;
			// This is the same caching as getSubUsers, applied to search results across subgroups.
			if(subUsers != null && subUsers.size() > 0){
				for (int index = 0; index < subUsers.size(); index++) {
					contactUser = subUsers.get(index);
					simpleUser = contactUser.toSimpleUser();
					if (simpleUser != null)
						UserCacheManager.getInstance().saveUserIfNotExist(simpleUser);
				}
			}
			
			return subUsers;
			}
	
			//从我的表情移除
			else if(mName.equals("removeSuitFromMyStickers")){
				String suitId = (String)args[0];
				Boolean isSucc = (Boolean)method.invoke(proxy, args);
				// The local row is deleted only when the server returns Boolean.TRUE. A null or
				// false result leaves the stored suit in place.
				if(isSucc != null && isSucc == true){
					//remove from db
					this.deleteStickerSuit(suitId);
				}
				return isSucc;
			}
			//从DB中移除表情
			else if(mName.equals("removeStickerSuitFromDB")){
				String suitId = (String)args[0];
				LogEx.d("delete", "befor called removeStickerSuitFromDB suitId= " + suitId);
				// This deletes the local row without contacting the server and always reports
				// true.
				this.deleteStickerSuit(suitId);
				LogEx.d("delete", "end called removeStickerSuitFromDB suitId= " + suitId);
				return true;
			}
			
			//保存表情内容
			else if(mName.equals("storeStickerSuit2DB")){
				StickerSuit stickerSuit = (StickerSuit)args[0];
				// Setting mine is what lets readLocalMyStickerSuit find the suit later, since that
				// query only selects rows with mine=1.
				stickerSuit.setMine(true);	//保存到我的表情
				this.storeStickerSuit2DB(stickerSuit);
				return null;
			}
			
			//获取本地我的表情
			else if(mName.equals("getDownloadStickers")){
				LogEx.d("EmojiLayout", "begor call getDownloadStickers");
				// A fresh map is filled on each call, so the result reflects only what is stored
				// now.
				SortedMap<String, StickerSuit> stickeSuits = new SortedMap<String, StickerSuit>();
				this.readLocalMyStickerSuit(stickeSuits);
				LogEx.d("EmojiLayout", " after getDownloadStickers resutl size = " + stickeSuits.size());
				return stickeSuits;
			}
			else if(mName.equals("updateSessonInfo")){
				TopicEntity teEntity = (TopicEntity)method.invoke(proxy, args);
				// Only the title from the server result is copied onto the live in-memory entity,
				// which is then persisted. If the id is not in the live map, nothing is stored and
				// no notification is sent.
				if(teEntity != null){
					SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
					if(allTe.containsKey(teEntity.getId())){
						TopicEntity _teObj = allTe.get(teEntity.getId());
						if(_teObj != null){
							_teObj.setTitle(teEntity.getTitle());
						}
						// storeSession returns early on a null entity, so a key mapped to null is
						// skipped silently.
						storeSession(_teObj);
						AcuServerUtils.notifySessionListChanged();
					}
				}
				return teEntity;
			}
			else if(mName.equals("updateSessionIcon")){
				TopicEntity teEntity = (TopicEntity)method.invoke(proxy, args);
				// This mirrors updateSessonInfo but copies only the icon.
				if(teEntity != null){
					SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
					if(allTe.containsKey(teEntity.getId())){
						TopicEntity _teObj = allTe.get(teEntity.getId());
						if(_teObj != null){
							_teObj.setIcon(teEntity.getIcon());
						}
						storeSession(_teObj);
						AcuServerUtils.notifySessionListChanged();
					}
				}
				return teEntity;
			}
			else if(mName.endsWith("recallTopic")){
				TopicEntity teEntity = (TopicEntity)args[0];
				Topic tMsg = (Topic)args[1];
				// teEntity and tMsg are the caller's objects. The server returns a replacement
				// topic, which takes the old one's place in local storage under the new object's
				// data.
				Topic newMsg = (Topic)method.invoke(proxy, args);
				
				//更新本地Topic数据
				if(newMsg != null){
					ChatUtils.deleteTopic(tMsg.getId());//删除老的topic
					ChatUtils.saveTopic(newMsg);
				}
				
				/******************************* 对应topicEntity，进行相应的更新（在列表上表现，如果是最后一条） Begain*************/
				if(newMsg != null){
					SortedMap<String, TopicEntity> allTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
					// The recall flags are set on the caller's entity, not on the instance held in
					// the map. That entity is then written to the session table and put at
					// position 0 of the in-memory list.
					if(allTe.containsKey(teEntity.getId())){
						teEntity.setLastMsgRecalled(newMsg.isRecalled());
						teEntity.setRecalledSequence(newMsg.getSequence());
						
						SessionDAOObject daoObject = new SessionDAOObject();
						daoObject.setId(teEntity.getId());
						// Any stored session row with this id is removed before a row built from
						// teEntity is added. Other branches call add through storeSession without
						// this delete.
						daoObject = (SessionDAOObject)sessionDao.query(daoObject);
						if(daoObject != null){
							sessionDao.delete(daoObject);
						}
						daoObject = new SessionDAOObject();
						daoObject.fromSession(teEntity);
						sessionDao.add(daoObject);
						
						
						allTe.insert(0, teEntity.getId(), teEntity);
						AcuServerUtils.notifySessionListChanged();
					}
				}
				/******************************对应topicEntity，进行相应的更新（在列表上表现，如果是最后一条） End*************/
				return newMsg;
			}
		
		// This is the default for any method name not handled above.
		return method.invoke(proxy, args);
	}

	@Override
	public void reset() {
		doneFlag = false;
		com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().clear();
		DAOFactory.getInstance().removeDAO(SessionDAO.class);
		DAOFactory.getInstance().removeDAO(StickerSuitDAO.class);
	}
	
	public static final String JSONKEY_DESP = "desp";
	public static final String JSONKEY_NEWESTMESSAGE = "message";
	public static final String JSONKEY_NEWESTSPEAKER = "speaker";
	public static final String JSONKEY_COMEFROM = "comeFrom";
	public static final String JSONKEY_RECEIVERNAME = "rname";  //自己的角色名称
	public static final String JSONKEY_RECEIVERID = "rid";      //自己的角色的id
	public static final String JSONKEY_RECEIVERAFFILIATE = "raffi";  //自己角色的单位
	public static final String JSONKEY_RECEIVERPRODUCTNAME = "rpname"; // 产品线的名称
	public static final String JSONKEY_SITE = "site";
	public static final String sps_flag = "isReadedSessionsFromServer";

	
	private void resetSessionUnread(Session session) throws DAOException{
	}
	
	/**
	 * The session row is deleted first, outside any transaction. Next the in-memory entry is
	 * removed. Then the topic and media rows keyed by SID are deleted together, and finally the
	 * launcher entry with the same id is removed.
	 */
	private void deleteSession(TopicEntity te) throws DAOException{
		SessionDAOObject daoObject = new SessionDAOObject();
		daoObject.setId(te.getId());
		sessionDao.delete(daoObject);
		
		if(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(te.getId())){
			com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().remove(te.getId());
		}
		
		MediaTopicDAO mediaDao = (MediaTopicDAO)DAOFactory.getInstance().getDAO(MediaTopicDAO.class);
		SQLiteDatabase db = sessionDao.getDb();
		// The transaction is opened on the session DAO's database. setTransactionSuccessful is
		// reached only if both deletes return; otherwise endTransaction ends the transaction
		// without marking it successful.
		db.beginTransaction();
		try{
			topicDAO.deleteBySQL("SID=?", new String[]{te.getId()});
			mediaDao.deleteBySQL("SID=?", new String[]{te.getId()});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		
		deleteRelationLauncher(te.getId());
	}

	/**
	 * Writes every session in one transaction on the session DAO's database. An empty map opens no
	 * transaction at all.
	 */
	private void storeSessions(SortedMap<String, TopicEntity> sessions) throws DAOException{
		if(sessions.size() > 0){
			SQLiteDatabase db = sessionDao.getDb();
			db.beginTransaction();
			try{
			Iterator<TopicEntity> iterator = sessions.values().iterator();
			while(iterator.hasNext()){
				TopicEntity session = iterator.next();
				SessionDAOObject daoObject = new SessionDAOObject();
				daoObject.fromSession(session);
				sessionDao.add(daoObject);
				if(session.getPerm() != null){
					// An entity whose perm reports addToSpringboard equal to 200 also gets a
					// launcher entry. A null perm skips this check.
					if(session.getPerm().getAddToSpringboard() == 200){
						addRelationLauncher(session);
					}
				}
			}
			db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * A null entity or a null id is ignored without error. The session row and the optional
	 * launcher entry are written inside one transaction on the session DAO's database.
	 */
	private void storeSession(TopicEntity session) throws DAOException{
		if(session == null || session.getId() == null){
			return;
		}
		SQLiteDatabase db = sessionDao.getDb();
		db.beginTransaction();
		try{
		SessionDAOObject daoObject = new SessionDAOObject();
		daoObject.fromSession(session);
		sessionDao.add(daoObject);
		
		if(session.getPerm() != null){
			if(session.getPerm().getAddToSpringboard() == 200){
				addRelationLauncher(session);
			}
		}
		
		db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}


    private void addRelationLauncher(TopicEntity te) throws DAOException{
    	// Converts the topic entity into a UrlEntity, stores it, and puts it into Runtime's URL
    	// map under the UrlEntity's own id. Launcher listeners are notified each time.
    	UrlEntity ue = te.toRelationUrlEntity();
    	LauncherDAO  launcherDAO = (LauncherDAO)DAOFactory.getInstance().getDAO(LauncherDAO.class);
		LauncherDAOObject daoObject = new LauncherDAOObject();
		daoObject.fromLauncher(ue);
    	launcherDAO.add(daoObject);
    	
    	com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().put(ue.getId(), ue);
    	AcuServerUtils.notifyLauncerLsitChanged();
    }
	
	/**
	 * The launcher row and the map entry are looked up by the topic entity id. Listeners are
	 * notified only when an in-memory entry was actually removed.
	 */
	private void deleteRelationLauncher(String teId) throws DAOException{
		LauncherDAO  launcherDAO = (LauncherDAO)DAOFactory.getInstance().getDAO(LauncherDAO.class);
		
		LauncherDAOObject daoObject = new LauncherDAOObject();
		daoObject.setId(teId);
		daoObject = (LauncherDAOObject)launcherDAO.query(daoObject);
		if(daoObject != null){
			launcherDAO.delete(daoObject);
		}
		
    	if(com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(teId)){
    		com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().remove(teId);
        	AcuServerUtils.notifyLauncerLsitChanged();
    	}
	}
	
	private SortedMap<String,Session> getAllSessionsFromServer(Object proxy, Method method, Object[] args) throws Throwable{
		SortedMap<String, Session> sessions = (SortedMap<String,Session>)method.invoke(proxy, args);
		return sessions;
	}
	
	/**
	 * Reads every session row, newest UPDATETIME first, into the given map, replacing entries with
	 * the same id. It returns the same map.
	 */
	private SortedMap<String,TopicEntity> readAllSessionsFromLocal(final SortedMap<String, TopicEntity> result) throws DAOException{
		sessionDao.queryBySQL("SELECT * FROM SESSION_V_7 ORDER BY UPDATETIME DESC", null, 
			new DAO.DAOIterator(){
				@Override
				public boolean iterator(DAOObject _object) throws DAOException {
					SessionDAOObject sessionObject = (SessionDAOObject)_object;
					final TopicEntity session = sessionObject.toSession();
					
					// This selects at most one topic with SEQ in (latest minus step, latest],
					// where step is 1 when latest > 1 and latest otherwise. Example: latest 10
					// selects only SEQ 10; latest 1 selects SEQ in (0,1]; latest 0 selects
					// nothing. When a row is found, mcseq is set to its sequence; otherwise mcseq
					// keeps the value toSession gave it.
					topicDAO.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND SEQ<=? AND SEQ>? ORDER BY SEQ DESC LIMIT ?", 
							new String[] {session.getId(),String .valueOf(session.getLastestSequence()),String.valueOf(session.getLastestSequence() - (session.getLastestSequence() > 1L ? 1L : session.getLastestSequence())),String.valueOf(1) }, 
							new DAO.DAOIterator(){
						
								@Override
								public boolean iterator(DAOObject object) throws DAOException {
									session.setMcseq(((TopicDAOObject)object).toTopic().getSequence());
									return true;
								}
								
							});
					result.put(session.getId(), session);
					
					return true;
				}

		});
		return result;
	}


	/**
	 * Batch-writes launchers in one transaction on the launcher DAO's database. An empty map does
	 * nothing.
	 */
	private void storeLaunchers(SortedMap<String, UrlEntity> launchers) throws DAOException{
		if(launchers.size() > 0){
			SQLiteDatabase db = launcherDao.getDb();
			db.beginTransaction();
			try{
			Iterator<UrlEntity> iterator = launchers.values().iterator();
			while(iterator.hasNext()){
				UrlEntity launcher = iterator.next();
				LauncherDAOObject daoObject = new LauncherDAOObject();
				daoObject.fromLauncher(launcher);
				launcherDao.add(daoObject);
			}
			db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * Launcher rows are read oldest UPDATETIME first. Rows with the same id replace existing
	 * entries in the given map.
	 */
	private SortedMap<String,UrlEntity> readAllLaunchersFromLocal(final SortedMap<String, UrlEntity> result) throws DAOException{
		launcherDao.queryBySQL("SELECT * FROM LAUNCHER_V_2 ORDER BY UPDATETIME ASC", null,
			new DAO.DAOIterator(){
				@Override
				public boolean iterator(DAOObject _object) {
					LauncherDAOObject daoObject = (LauncherDAOObject)_object;
					UrlEntity launcher = daoObject.toLauncher();
					result.put(launcher.getId(), launcher);
					return true;
				}

		});
		return result;
	}

	
	/**
	 * The entries are built from localTes and localUes.
	 * Every topic entity is sent, followed by launcher entries that have no teId, in map order.
	 */
	private EntityData[] getSyncParam(SortedMap<String, TopicEntity> localTes, SortedMap<String, UrlEntity> localUes){
		// Example: three topic entities and launchers with teIds [null, "x", null] produce five
		// entries, namely the three entities followed by the two launchers without a teId.
		List<EntityData> params = new ArrayList<EntityData>();
		
		for(int index = 0; index < localTes.size(); index++){
			TopicEntity localTe = localTes.get(index);
			EntityData data = new EntityData();
			data.fromTopicEntity(localTe);
			params.add(data);
		}
		
		for(int index = 0; index < localUes.size(); index++){
			UrlEntity localUe = localUes.get(index);
			if(localUe.getTeId() == null){
				EntityData data = new EntityData();
				data.fromUrlEntity(localUe);
				params.add(data);
			}
		}

		EntityData[] result = new EntityData[params.size()];
		params.toArray(result);
		
		return  result;
	}

	private List<TopicRead> getReadSyncParam(SortedMap<String, TopicEntity> localTes){
		// Stays null when there is no current user; in that case any non-null participant id
		// qualifies below.
		String curAccountId = null;
		if (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null)
			curAccountId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
		
		List<TopicRead> params = new ArrayList<TopicRead>();
		for(int index = 0; index < localTes.size(); index++){
			TopicEntity localTe = localTes.get(index);
			// Only single chats are included; every other type is skipped.
			if(!"singlechat".equals(localTe.getType())){
				continue;
			}
			TopicRead topicRead = new TopicRead();
			topicRead.setTopicEntityId(localTe.getId());
			String[] pIds = localTe.getpIds();
			// The user id ends up as the last participant id that is non-null and differs from the
			// current user. Example: pIds ["me","u2"] with current id "me" gives "u2". If no id
			// qualifies, the user id is never set.
			for (String pId : pIds) {
				if (pId != null && !pId.equals(curAccountId)) {
					topicRead.setUserId(pId);
				}
			}
			params.add(topicRead);
		}
		
		
		return  params;
	}

	
	/**
	 * Logs the title and id of each stored session row, newest first.
	 */
	private void printAllLocalSessions() throws DAOException {
		sessionDao.queryBySQL("SELECT * FROM SESSION_V_7 ORDER BY UPDATETIME DESC", null, 
				new DAO.DAOIterator(){
					@Override
					public boolean iterator(DAOObject _object) {
						SessionDAOObject sessionObject = (SessionDAOObject)_object;
						final TopicEntity session = sessionObject.toSession();
						LogEx.d(TAG, "te title = " + session.getTitle() + "   teId = " + session.getId());
						return true;
					}

			});
	}
	
	
	/**
	 * Logs the title and id of each stored launcher row, oldest first.
	 */
	private void printAllLocalLaunchers() throws DAOException {
		launcherDao.queryBySQL("SELECT * FROM LAUNCHER_V_2 ORDER BY UPDATETIME ASC", null,
				new DAO.DAOIterator(){
					@Override
					public boolean iterator(DAOObject _object) {
						LauncherDAOObject daoObject = (LauncherDAOObject)_object;
						UrlEntity launcher = daoObject.toLauncher();
						LogEx.d(TAG, "ue title = " + launcher.getTitle() + "   ueId = " + launcher.getId());
						return true;
					}

			});
	}
	
	
	private void printAllLocalTopicRead(){
		// Logs every stored topic-read row. A DAOException is printed here rather than thrown, so
		// a logging failure never interrupts the sync branch that calls this.
		TopicReadDAO topicReadDAO = (TopicReadDAO)DAOFactory.getInstance().getDAO(TopicReadDAO.class);
		try {
			topicReadDAO.queryBySQL("SELECT * FROM TOPICREAD_V_1", null,
			new DAO.DAOIterator(){
				@Override
				public boolean iterator(DAOObject _object) {
					TopicReadDAOObject daoObject = (TopicReadDAOObject)_object;
					TopicRead topicRead = daoObject.getTopicRead();
					LogEx.d(TAG, "topicread teid = " + topicRead.getTopicEntityId() + "  userId = " + topicRead.getUserId() + "  seq = " + topicRead.getSequence());
					return true;
				}

		});
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	

	/********************************* sticker Begain******************************************/

	//插入贴纸到db
	private void storeStickerSuit2DB(StickerSuit stickerSuit) throws DAOException{
		// Writes a row built from the given suit through the sticker-suit DAO's add.
		StickerSuitDAOObject daoObject = new StickerSuitDAOObject();
		daoObject.fromStickerSuit(stickerSuit);
		stickerSuitDAO.add(daoObject);
	}
	
	//从db删除一贴纸（按照贴纸ID）
	private void deleteSticker(String stickerId) throws DAOException{
		// Deletes sticker-suit rows matching the given id through a WHERE clause.
		String whereSql = "ID=?";
		stickerSuitDAO.deleteBySQL(whereSql, new String[]{stickerId});
	}
	
	/** 
	 * 读取本地的我的表情
	 */ 
	private int readLocalMyStickerSuit(final SortedMap<String, StickerSuit> result) throws DAOException {
		// Only suits flagged mine=1 are loaded, which are the ones set by storeStickerSuit2DB. The
		// return value is the size of the list that queryBySQL gives back.
		String sql = "SELECT * FROM STICKERSUIT_V_2 WHERE mine=? ";
		String[] args = new String[]{String.valueOf(1)};
		List<DAOObject> queryBySQL = stickerSuitDAO.queryBySQL(sql, args, new DAO.DAOIterator(){
			@Override
			public boolean iterator(DAOObject _object) throws DAOException {
				StickerSuitDAOObject spDao = (StickerSuitDAOObject)_object;
				StickerSuit stickerSuit = spDao.toStickerSuit();
				result.put(stickerSuit.getId(), stickerSuit);
				LogEx.d("myStickerDB", "stickerTitle = " + stickerSuit.getTitle());
				return true;
			}
		});
		
		return queryBySQL.size();
	}
	
	public void deleteStickerSuit(String id) throws DAOException{
		// The delete is keyed on a DAO object that carries only the id.
		StickerSuitDAOObject stickerSuitDAOObject = new StickerSuitDAOObject();
		stickerSuitDAOObject.setId(id);
		stickerSuitDAO.delete(stickerSuitDAOObject);
	}
	
}
