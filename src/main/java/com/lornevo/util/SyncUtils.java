/*
 * Applies the results of a sync response. dealWithDataAfterSync merges the UI events into the
 * local topic entities and uploads any collected read sequences. It then saves the account
 * permissions, advances the note timeline time and applies the per-topic read times from the "rue"
 * array. Each read time goes through handlerWithRstimeLogical, which updates the in-memory entity,
 * notifies an open session and rewrites the entity's database row through updateSessionDB.
 * refreshNoteTime repeats only the note-time step.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lornevo.data.AccountPerm;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

/**
 * 处理数据保存、通知逻辑 等随网络服务动作
 */

public class SyncUtils {

	private static final String TAG = AcuServerSyncUtils.class.getName();
/**
 * 同步后 处理数据逻辑 写入数据库、及操作java内存职责
 */
	public static void dealWithDataAfterSync(JsonObject json, List<Event> orgUieventList) {
		LogEx.d(TAG, "dealWithDataAfterSync() ");
		Event[] uiEvents = new Event[orgUieventList.size()];
		orgUieventList.toArray(uiEvents);

		// 处理合并界面更新事件，并更新到服务器
		SortedMap<String, Long> readMsgMaxSeqMap = new SortedMap<String, Long>();
		// The merge fills readMsgMaxSeqMap as a side effect. It must run before the size check
		// below, which uploads only when entries were added.
		AcuServerSyncUtils.dealWithServerTeAndLocalTeAfterSync(uiEvents, readMsgMaxSeqMap);
		// 处理 本人读消息数据上传服务器
		if (readMsgMaxSeqMap.size() > 0) {
			DataUtil.updateReadTopicByMultiple2Server(readMsgMaxSeqMap);
		}
		JsonElement permsdata = json.get("perm");
		if (permsdata != null && permsdata.isJsonObject()) {
			AccountPerm mPerm = new AccountPerm();
			mPerm.fromJsonObject(permsdata.getAsJsonObject());
			SharedPreferences settings = com.lornevo.runtime.Runtime.getInstance().getContext()
					.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
			// A failed save is only printed, and the in-memory search flag below is still updated
			// from the parsed permissions.
			try {
				ObjectPersistent.saveObject(settings, mPerm, "accountPerm");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (mPerm.getSearchInCompanyRelation() != null)
				AppBuffer.searchInCompanyRelation = mPerm.getSearchInCompanyRelation();
		}
		
		JsonElement noteTime = json.get("noteTime");
		if (noteTime != null) {
			long value = noteTime.getAsLong();
			// Two thresholds apply: the stored latest time is raised only for a newer value, and
			// the broadcast fires only when that value is also past the current time. With latest
			// 100 and current 80, a value of 90 is ignored, while 120 updates the time and
			// broadcasts.
			if (value > NoteUtil.getLatestNoteTime()) {
				NoteUtil.updateLatestNoteTime(value);
				if (value > NoteUtil.getCurrentNoteTime()) {
					// 通知时间轴，有新的接口可以请求
					NoteUtil.sendBroadcast2RefreshTimeLineState();
				}
			}
		}

		// 调岗rstime处理
		JsonElement rueElement = json.get("rue");
		if (rueElement != null && rueElement.isJsonArray()) {
			JsonArray rusArray = rueElement.getAsJsonArray();
			for (int i = 0; i < rusArray.size(); i++) {
				JsonElement rsJsonElement = rusArray.get(i);
				// Entries that are not objects, or that lack a non-null teId or rstime, are
				// skipped.
				if (rsJsonElement != null && rsJsonElement.isJsonObject()) {
					JsonObject jobj = rsJsonElement.getAsJsonObject();
					// TE id
					JsonElement teElement = jobj.get("teId");
					String teId = null;
					if (teElement != null && !teElement.isJsonNull()) {
						teId = teElement.getAsString();
					}
					// 最大读时间
					JsonElement rstimeElememt = jobj.get("rstime");
					Long rstime = null;
					if (rstimeElememt != null && !rstimeElememt.isJsonNull()) {
						rstime = rstimeElememt.getAsLong();
					}
					if (teId != null && rstime != null) {
						handlerWithRstimeLogical(teId, rstime);
					}
				}
			}
		}
	}

	/**
	 * 调岗rstime处理
	 * 
	 * @param teId
	 * @param rstime
	 */
	private static void handlerWithRstimeLogical(String teId, Long rstime) {
		Log.d(TAG, "handlerWithRstimeLogical: ");
		if (teId == null || rstime == null) {
			return;
		}
		// 当本地包含该te时候，且新的时间大于老的rstime;则走如下逻辑
		if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
			// Leaves the entity unchanged unless the received time is strictly greater; a stored
			// 500 and a received 500 do nothing.
			TopicEntity teEntity = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(teId);
			//服务器返回时间不大于当前rstime则不更新
			if (teEntity != null && rstime <= teEntity.getRstime()) {
				return;
			}
			if (teEntity != null) {
				teEntity.setRstime(rstime);
				teEntity.setMyReadCountSeq(AcuServerConstant.MAX_MYREADCOUNTSEQ);
			}

			// A UI event with action code 21 is sent only if the topic is currently active, but
			// the database row is rewritten either way.
			if (com.lornevo.runtime.Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
				Log.d(TAG, "handlerWithRstimeLogical: will send event TYPE_TOPICREAD to activity te teid == " + teId);
				List<Event> events1 = new ArrayList<Event>();
				SessionChangedEvent event = new SessionChangedEvent();
				event.setSessionId(teId);
				event.setActionCode(21);
				events1.add(event);
				EventManager.getInstance().processUIEvents(events1);

			}
			try {
				updateSessionDB(teEntity);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用于更新数据库 对应teEntity
	 * 
	 * @param teEntity
	 * @throws DAOException
	 */
	private static void updateSessionDB(TopicEntity teEntity) throws DAOException {
		LogEx.d(TAG, "updateSession()");
		SessionDAO sessionDAO = (SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class);
		SessionDAOObject session = new SessionDAOObject();
		session.setId(teEntity.getId());
		// Replaces the stored row by deleting it and adding a new one built from the entity. When
		// no row exists, the new one is simply added.
		SessionDAOObject sessionDao = (SessionDAOObject) sessionDAO.query(session);
		if (sessionDao != null) {
			sessionDAO.delete(sessionDao);
		}
		SessionDAOObject newSessionDao = new SessionDAOObject();
		newSessionDao.fromSession(teEntity);
		sessionDAO.add(newSessionDao);
		// 保存该TopicEntity的lastesMsgUser的信息
		if (teEntity.getLatesMsgUser() != null) {
			LogEx.d(TAG, "updateSession() LatesMsgUser != null and the name==== " + teEntity.getLatesMsgUser().getName());
			// 用户不存在时保存到用户缓存
			UserCacheManager.getInstance().saveUserIfNotExist(teEntity.getLatesMsgUser());
		}

	}

	/**
	 * 说明： 刷新通知时间轴使用
	 * 
	 * @param json
	 */
	public static void refreshNoteTime(JsonObject json) {
		// Applies the same two note-time thresholds as dealWithDataAfterSync, without the rest of
		// the sync handling.
		LogEx.d(TAG, "dealWithDataAfterSync() ");
		JsonElement noteTime = json.get("noteTime");
		if (noteTime != null) {
			long value = noteTime.getAsLong();
			if (value > NoteUtil.getLatestNoteTime()) {
				NoteUtil.updateLatestNoteTime(value);
				if (value > NoteUtil.getCurrentNoteTime()) {
					// 通知时间轴，有新的接口可以请求
					NoteUtil.sendBroadcast2RefreshTimeLineState();
				}
			}
		}
	}

}
