/*
 * Wraps calls on a topic storage proxy, selected by method name, and adds local caching around the
 * real implementation reached through method.invoke. Server results are saved to the database
 * through ChatUtils or the TopicDAO, merged into the per-topic-entity active map that Runtime
 * holds, and announced to the UI through EventManager. Some method names read only the local
 * database through the readLocal helpers, and any name not matched falls through to the real
 * method unchanged. checkTopics decides whether a local page for getTopics can stand in for a
 * server fetch. The static saveTopic transformer turns a prefetch response into add-entity and
 * add-topic events dispatched through CommandCenter.
 */
package com.lornevo.storage;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.fetch.PrefetchTopicEntityResponce;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadCountDAO;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ReadCountUtil;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.UserCacheManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Storage handler that StorageIntercepter calls with the proxy, the intercepted method and its
 * arguments; each active topic map is locked while this class writes to it.
 */
public class TopicStorage implements Storage {

    private static final String TAG = "TopicStorage";

    /**
     * Fetched once, when the storage object is created, and used for every local query and for the
     * direct inserts in getSyncTopics.
     */
    private TopicDAO messageDao = (TopicDAO) DAOFactory.getInstance().getDAO(TopicDAO.class);

    @Override
    public Object handleCommand(Object proxy, StorageIntercepter.AcuMethod method, Object[] args)
            throws Throwable {
        // Dispatch is by plain string comparison, so a renamed interface method no longer matches
        // any branch and falls through to the default invoke at the end.
        String methodName = method.getName();

        /*
         * Arguments of getTopics:
         * String teId, Long curSeq, Integer limit, Boolean isIncrement,
         * Long teCurSeq, Boolean isFromLoadMore, Boolean isForceFetch
         */
        if (methodName.equals("sendTopic") ||
                methodName.equals("forwardTopic")) {

            // The argument is the locally cached sending topic, and its id is the temporary key
            // under which it sits in the sending map and the active map until the server copy
            // replaces it.
            Topic topic = (Topic) args[0];
            String cacheId = topic.getId();

            LogEx.d("MR", "Sending topic " + topic.getId() + " in topicEntity " + topic.getTopicEntityId());
            // The server copy gets the default sending sequence, which sets it apart from the
            // cached copy still marked as sending.
            Topic result = (Topic) method.invoke(proxy, args);
            result.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
            LogEx.d("MR", "Sent topic " + result.getId() + " in topicEntity " + result.getTopicEntityId());

            com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
            // Looked up before any cache change; it is null when the entity has no active map, and
            // then only the database and the session are updated.
            SortedTopicMap<String, Topic> activeTopics =
                    rt.getActiveTopicEntitiess().get(topic.getTopicEntityId());

            // Replace the locally cached sending topic with the one returned by the server
            ChatUtils.deleteTopic(cacheId);

            ChatUtils.saveTopic(result);
            ChatUtils.saveMediaTopic(result);

            // Evaluated before the session update calls below and acted on only after them, so the
            // order of these steps must be kept.
            boolean isNeedUpdate = DataUtil.judgeNeedUpdateNotifyAfterSendTopic(result.getTopicEntityId());

            ChatUtils.dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(result);
            ChatUtils.updateSessionForNewTopic(result,true,true);


            if (isNeedUpdate) {
                DataUtil.updateNotifyAfterSendTopic();
            }
            LogEx.d("MR", "finally dealwith topic " + result.getId() + " in topicEntity " + result.getTopicEntityId());

            // The temporary entry leaves the sending map only after the server copy is saved.
            rt.getSendingTopic().remove(cacheId);

            if (activeTopics != null) {
                synchronized (activeTopics) {
                    // replaceByKey swaps the temporary key for the server id in place, so the sent
                    // topic keeps its slot; if the temporary entry is already gone, the server
                    // copy is put under its own id.
                    if (activeTopics.containsKey(cacheId)) {
                        activeTopics.replaceByKey(cacheId, result.getId(), result);
                    } else {
                        activeTopics.put(result.getId(), result);
                    }
                }

                // The event carries the temporary cache id as its object, with action code 100, so
                // listeners get the id that was replaced rather than the new one.
                List<Event> events = new ArrayList<Event>(1);
                SessionChangedEvent scEvent = new SessionChangedEvent();
                scEvent.setSessionId(topic.getTopicEntityId());
                scEvent.setActionCode(100);
                scEvent.setObj(cacheId);
                events.add(scEvent);
                EventManager.getInstance().processUIEvents(events);
                LogEx.d("MR", "notifySessionChanged " + topic.getTopicEntityId() + ". Sending Topics "
                        + rt.getSendingTopic().size());
            }
            return result;
        } else if (methodName.equals("getTopics")) {
            LogEx.d(TAG, "In getTopics");
            // Arguments follow the layout in the comment above; a null current or entity sequence
            // becomes -1, and a current sequence of -1 is rejected just below.
            String teId = (String) args[0];
            Long curSeq = (args[1] == null) ? -1 : (Long) args[1];
            Integer limit = (Integer) args[2];
            Boolean isIncrement = (Boolean) args[3];
            Long teCurSeq = (args[4] == null) ? -1 : (Long) args[4];
            // Cast to a primitive, so this argument must not be null.
            boolean isFromLoadMore = (boolean) args[5];
            Boolean isForceFetch = (Boolean) args[6];

            LogEx.d(TAG, "getTopics in topicStorage teId = " + teId + " offset = " + curSeq + " te curSeq = " + teCurSeq + " isFromlaodMore = " + isFromLoadMore);

            // A sequence of 0 or -1, or a missing or zero limit, ends the call with null before
            // any lookup or fetch.
            if (curSeq == -1 || curSeq == 0 || limit == null || limit == 0) {
                // 参数不合法
                return null;
            }

            // For incremental calls the gap between the requested and known sequence picks the
            // case. curSeq 120 with teCurSeq 100 and limit 50 gives delta 20, so the limit and
            // args[2] both become 20 and the server is asked for just that gap. curSeq 100 with
            // teCurSeq 100 or 130 returns false with no fetch. curSeq 200 with teCurSeq 100 and
            // limit 50 changes nothing and needSync stays true.
            boolean needSync = true;
            if (isIncrement != null && isIncrement) {
                // 增量同步鉴定
                long delta = (curSeq - teCurSeq);
                if (curSeq > 0 && delta > 0 && delta < limit) {
                    limit = (int) delta;
                    // args[2] is written back because the same array is passed to the server call
                    // below.
                    args[2] = limit;
                    needSync = false;
                } else if (curSeq > 0 && (curSeq == teCurSeq || curSeq < teCurSeq)) {
                    // not need fetch
                    return false;
                }
            }

            com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
            SortedTopicMap<String, Topic> activeTopics =
                    rt.getActiveTopicEntitiess().get(teId);
            if (activeTopics == null) {
                return null;
            }

            // Incremental or forced calls skip the local read, so topics stays empty; since curSeq
            // and limit are both nonzero, checkTopics then fails and the server is always called.
            SortedTopicMap<String, Topic> topics = new SortedTopicMap<>();
            // 同步拉取先取本地. 试探
            if (!isIncrement && !isForceFetch) {
                readLocalMessage(topics, teId, curSeq, limit);
            }

            for (int i = 0; i < topics.size(); i++) {
                topics.get(i).getSequence();
            }

            // The local page is used only when it has the expected count and unbroken sequences;
            // otherwise it is dropped and the server page is fetched with the possibly shortened
            // args.
            if (!checkTopics(topics, curSeq,limit)) {
                // 本地数据不对，需要去invoke真的接口
                // 清理上次的struct
                topics.clear();

                // topics stays empty after this branch, so a non-incremental call that reached the
                // server returns false.
                SortedMap<Long, Topic> serverTopicMap = (SortedMap<Long, Topic>) method.invoke(proxy, args);
                LogEx.d(TAG, "Data from server size ====== " + serverTopicMap.size());

                synchronized (activeTopics) {
                    // 加入到active list中
                    for (int i = 0; i < serverTopicMap.size(); i++) {
                        Topic topic = serverTopicMap.get(i);
                        LogEx.d(TAG, "server Topic teId ====== " + topic.getTopicEntityId() + "  seq = " + topic.getSequence());
                        // Only topics not yet in the active map are written to the database, but
                        // each one is put into the map, so an existing entry is overwritten by the
                        // server copy.
                        if (!activeTopics.containsKey(topic.getId())) {
                            // 先保存到本地
                            ChatUtils.saveTopic(topic);
                            LogEx.d(TAG, "save severTopic to DB Topic teId ====== " + topic.getTopicEntityId() + "  seq = " + topic.getSequence());

                        }
                        activeTopics.put(topic.getId(), topic);
                    }
                }
            } else if (isFromLoadMore) {
                LogEx.d(TAG, "Data OK and isFromLoadMore get topics from DB only");
                synchronized (activeTopics) {
                    for (int i = topics.size() - 1; i >= 0; i--) {
                        activeTopics.put(topics.get(i).getId(), topics.get(i));
                    }
                }
            }
            if (isIncrement) {
                return needSync;
            } else {
                // The return compares the page size with limit, not with the count checkTopics
                // expected. With curSeq 10 and limit 20, a full local page of 10 passes the check,
                // yet this returns false.
                return topics.size() == limit;
            }

        } else if (methodName.equals("getDBTopics")) {

            // Local-only variant of getTopics: no server call and no check of the page. It always
            // returns null after a valid read, or false for an incremental request.
            LogEx.d(TAG, "In getDBTopics");
            String teId = (String) args[0];
            Long curSeq = (args[1] == null) ? -1 : (Long) args[1];
            Integer limit = (Integer) args[2];
            Boolean isIncrement = (Boolean) args[3];
            Long teCurSeq = (args[4] == null) ? -1 : (Long) args[4];

            if (curSeq == -1 || curSeq == 0 || limit == null || limit == 0) {
                // 参数不合法
                return null;
            }

            if (isIncrement != null && isIncrement) {
                return false;
            }

            com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
            SortedTopicMap<String, Topic> activeTopics =
                    rt.getActiveTopicEntitiess().get(teId);
            if (activeTopics == null) {
                return null;
            }

            // Whatever the database holds in the range is merged, even a short or gapped page.
            SortedTopicMap<String, Topic> topics = new SortedTopicMap<>();
            // 只取本地数据
            readLocalMessage(topics, teId, curSeq, limit);
            LogEx.d(TAG, "topics from db size= " + topics.size());

            synchronized (activeTopics) {
                for (int i = topics.size() - 1; i >= 0; i--) {
                    activeTopics.put(topics.get(i).getId(), topics.get(i));
                }
            }
            return null;

        } else if (methodName.equals("getTopics4Prepare")) {
            LogEx.d(TAG, "befor prepare net");
            // The prefetched page is only written to the database; the active map is left as it
            // is.
            SortedMap<Long, Topic> serverMap = (SortedMap<Long, Topic>) method.invoke(proxy, args);
            LogEx.d(TAG, "end prepare net serverMap.size= " + serverMap.size());
            for (int i = 0; i < serverMap.size(); i++) {
                ChatUtils.saveTopic(serverMap.get(i));
            }
            LogEx.d(TAG, "end prepare store 2 DB");
            return null;
        } else if (methodName.equals("getWallBoardTopic")) {
            String teId = (String) args[0];
            // The offset is passed to readLocalWallBoradMessage, which compares it with the update
            // time, not the sequence.
            Long offset = (args[1] == null) ? -1 : (Long) args[1];
            Integer limit = (Integer) args[2];
            com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
            SortedTopicMap<String, Topic> activeTopics =
                    rt.getActiveTopicEntitiess().get(teId);
            if (activeTopics == null) {
                return null;
            }
            // Returns the same local page it merged into the active map, in oldest-first order.
            SortedTopicMap<String, Topic> topics = new SortedTopicMap<>();
            readLocalWallBoradMessage(topics, teId, offset, limit);
            synchronized (activeTopics) {
                for (int i = topics.size() - 1; i >= 0; i--) {
                    activeTopics.put(topics.get(i).getId(), topics.get(i));
                }
            }
            return topics;
        } else if (methodName.equals("getSyncTopics")) {
            String teId = (String) args[0];
            Long curSeq = (args[1] == null) ? -1 : (Long) args[1];
            Integer limit = (Integer) args[2];
            com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
            SortedTopicMap<String, Topic> activeTopics =
                    rt.getActiveTopicEntitiess().get(teId);

            if (activeTopics == null) {
                return null;
            }
            // The server call is made before the lock is taken; every returned topic is then put,
            // stored and its user cached while the active map is held.
            SortedMap<Long, Topic> serverTopicMap = (SortedMap<Long, Topic>) method.invoke(proxy, args);
            synchronized (activeTopics) {
                for (int i = 0; i < serverTopicMap.size(); i++) {
                    Topic topic = serverTopicMap.get(i);
                    LogEx.d("sync", "t id = " + topic.getId() + " tSeq = " + topic.getSequence());
                    activeTopics.put(topic.getId(), topic);
                    // A failed insert is logged and skipped, so one bad row does not stop the rest
                    // of the page from being stored or its user from being cached.
                    try {
                        TopicDAOObject topicDAO = new TopicDAOObject();
                        topicDAO.fromTopic(topic);
                        messageDao.add(topicDAO);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        LogEx.w(TAG, "Save topic failed, " + t.getMessage());
                    }
                    UserCacheManager.getInstance().saveUserIfNotExist(topic.getUser());
                }
            }
            return serverTopicMap;
        } else if (methodName.equals("deleteAllTopicsByTeId")) {
            String teId = (String) args[0];
            ChatUtils.deleteAllTopicsByTeId(teId);
            return null;
        } else if (methodName.equals("deleteMessageInSilence")) {
            Topic topic = (Topic) args[0];
            String teId = (String) args[1];
            // The database row is deleted in every case; the active map entry is removed, and the
            // session event is sent, only when the topic is in that map.
            ChatUtils.deleteTopic(topic.getId());
            com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
            SortedTopicMap<String, Topic> activeTopics =
                    rt.getActiveTopicEntitiess().get(teId);
            if (activeTopics != null && activeTopics.containsKey(topic.getId())) {
                activeTopics.remove(topic.getId());
                notifySessionChanged(teId);
            }
            return null;
        } else if (methodName.equals("getReadCounts")) {
            String teId = (String) args[0];
            Long[] readId = (Long[]) args[1];
            // true asks the server and caches each count through ReadCountUtil; false answers only
            // from that local store.
            boolean readCount = (boolean) args[2];
            if (readCount) {
                SortedMap<Long, TopicReadCount> readIds = (SortedMap<Long, TopicReadCount>) method.invoke(proxy, args);

                for (int i = 0; i < readIds.size(); i++) {
                    ReadCountUtil.saveReadCount(readIds.get(i));
                }

                return readIds;
            } else {
                return ReadCountUtil.getReadCount(teId, readId);
            }
        } else if (methodName.equals("sendWallBoradTopic")) {
            SortRichTopic sortRichTopic = (SortRichTopic) method.invoke(proxy, args);

            ChatUtils.saveTopic(sortRichTopic);

            return sortRichTopic;

        } else if (methodName.equals("getTopicsByOffsetAndLimit")) {

            SortedMap<Long, Topic> topicSortedMap = (SortedMap<Long, Topic>) method.invoke(proxy, args);

            for (int i = 0; i < topicSortedMap.size(); i++) {
                Topic topic = topicSortedMap.get(i);
                // Entries with no topic or no user are passed over so that only real users reach
                // the user cache.
                if (topic != null && topic.getUser() != null) {
                    UserCacheManager.getInstance().saveUserIfNotExist(topic.getUser());
                }
            }

            return topicSortedMap;
        } else if (methodName.equals("getTopicReaders")) {

            List<SimpleUser> simpleUsers = (List<SimpleUser>) method.invoke(proxy, args);

            for (SimpleUser simpleUser : simpleUsers) {

                UserCacheManager.getInstance().saveUserIfNotExist(simpleUser);
            }

            return simpleUsers;
        } else if (methodName.equals("getTopicsByType")) {//获取媒体文档

            // Arguments five and six are the load-more flag and the boundary sequence; a boundary
            // of -1 returns the server map as is, with nothing saved.
            boolean isFromLoadMore = (boolean) args[5];
            Long seq = (Long) args[6];
            SortedMap<Long, Topic> topicsMap = (SortedMap<Long, Topic>) method.invoke(proxy, args);

            if (seq == -1) {
                return topicsMap;
            }
            SortedMap<Long, Topic> topicTempMap = new SortedMap<>();
            // On load-more only topics past the boundary sequence are kept and saved as media
            // topics; otherwise every topic is kept and saved. The result is keyed by sequence.
            for (int i = 0; i < topicsMap.size(); i++) {
                Topic topic = topicsMap.get(i);
                if (isFromLoadMore) {
                    if (topic.getSequence() > seq) {
                        topicTempMap.put(topic.getSequence(), topic);
                        ChatUtils.saveMediaTopic(topic);
                    }

                } else {
                    topicTempMap.put(topic.getSequence(), topic);
                    ChatUtils.saveMediaTopic(topic);
                }
            }
            return topicTempMap;
        } else if (methodName.equals("getTopicsByTypeFromDB")) {
            // Arguments are cast to primitives, so none of them may be null; the read stays local
            // and the real method is never called.
            String teId = (String) args[0];
            long curSeq = (long) args[1];
            int limit = (int) args[2];
            String filterType = (String) args[3];
            String sortType = (String) args[4];
            boolean isFromLoadMore = (boolean) args[5];
            long seq = (long) args[6];
            SortedMap<String, Topic> map = new SortedMap<>();
            readLocalGalleryMessage(map, teId, curSeq, limit, filterType, sortType, isFromLoadMore, seq);
            return map;
        }
        return method.invoke(proxy, args);
    }

    /**
     * Accepts a local page only when it holds exactly min(offset, limit) topics and their
     * sequences rise by one at each step. With offset 5 and limit 20 the page must hold five
     * topics; sequences 41, 42 and 44 fail at 44.
     */
    private boolean checkTopics(SortedTopicMap<String, Topic> topics, Long offset, Integer limit) {

        // Despite its name this holds the expected topic count, the smaller of offset and limit.
        long curSeq = (offset > limit) ? limit : offset;
        if (topics.size() != curSeq) {
            LogEx.d(TAG, "checkTopics() 本地数据长度不到limit 返回false");
            return false;
        }
        // 检查seq是否连续
        long preSeq = 0;
        // A preSeq of 0 marks the first topic, whose sequence becomes the base for the run check.
        Topic topic = null;
        for (int i = 0; i < topics.size(); i++) {
            topic = topics.get(i);
            if (preSeq == 0) {
                preSeq = topic.getSequence();
                continue;
            }

            if (preSeq + 1 != topic.getSequence()) {
                LogEx.d(TAG, "checkTopics() 数据有间隔遗漏， 返回false preSeq = " + preSeq + " Seq = " + topic.getSequence());
                return false;
            }
            preSeq = topic.getSequence();
        }
        return true;
    }



    /**
     * Drops the topic, topic-read and read-count DAOs from the DAOFactory cache.
     */
    @Override
    public void reset() {
        // reset dao
        DAOFactory.getInstance().removeDAO(TopicDAO.class);
        DAOFactory.getInstance().removeDAO(TopicReadDAO.class);
        DAOFactory.getInstance().removeDAO(TopicReadCountDAO.class);
    }

    /**
     * Sends a session-changed event with only the session id set, with no action code or object.
     */
    private void notifySessionChanged(String teId) {
        List<Event> events = new ArrayList<Event>(1);
        SessionChangedEvent scEvent = new SessionChangedEvent();
        scEvent.setSessionId(teId);
        events.add(scEvent);
        EventManager.getInstance().processUIEvents(events);
    }

    /**
     * Same as the single-argument form, with an action string added to the event.
     */
    private void notifySessionChanged(String teId, String action) {
        List<Event> events = new ArrayList<Event>(1);
        SessionChangedEvent scEvent = new SessionChangedEvent();
        scEvent.setSessionId(teId);
        scEvent.setAction(action);
        events.add(scEvent);
        EventManager.getInstance().processUIEvents(events);
    }

    /**
     * Read local topics for that topicEntity from storage. They were in order
     * ascending.
     */
    private int readLocalMessage(final SortedTopicMap<String, Topic> topics, String topicEntityId,
                                 long curSeq, final int limit) throws DAOException {
        // Reads the topics with sequence in the range (curSeq - min(curSeq, limit), curSeq],
        // newest first. curSeq 100 and limit 20 select 81 to 100; curSeq 5 and limit 20 select 1
        // to 5. All bound values are passed as strings.
        LogEx.d(TAG, "readLocalMessage() called with: topicEntityId = [" + topicEntityId + "], offset = [" + curSeq + "], limit = [" + limit + "]");
        List<DAOObject> resultSet = messageDao.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND SEQ<=? AND SEQ>? ORDER BY SEQ " +
                        "DESC " +
                        "LIMIT" +
                        " " +
                        "?",
                new String[]{topicEntityId, String.valueOf(curSeq), String.valueOf(curSeq - (curSeq <= limit ? curSeq : limit)), String.valueOf(limit)},
                new DAO.DAOIterator() {
                    @Override
                    public boolean iterator(DAOObject userDAOObject) {
                        TopicDAOObject templeDAOObject = (TopicDAOObject) userDAOObject;
                        Topic temple = templeDAOObject.toTopic();
                        // Each row, arriving newest first, is inserted at the front, so the map
                        // ends up in ascending sequence order.
                        topics.insert(0, temple.getId(), temple);

                        return true;
                    }
                });
        LogEx.d(TAG, "readLocalMessage: return size == " + (resultSet != null ? resultSet.size() : null));
        // The count returned is the number of rows the query produced, which getTopics and
        // getDBTopics do not use.
        return resultSet.size();
    }



    private int readLocalGalleryMessage(final SortedMap<String, Topic> map, String topicEntityId,
                                        long curSeq, final int limit,String filterType, String sort, boolean isFromLoadMore, long seq) throws DAOException {
        // The way in sort: "f" (forward) reads the limit topics after curSeq, "i" and "b" the limit up
        // to it. On load-more only those after seq are read, as getTopicsByType keeps them.
        boolean forward = "f".equals(sort);
        // Any sort value other than "f" takes the up-to path; without load-more the lower bound is
        // -1.
        List<DAOObject> resultSet = messageDao.queryBySQL("SELECT * FROM MediaTopic_V_4 WHERE SID=? AND TYPE=? AND SEQ" + (forward ? ">" : "<=")
                        + "? AND SEQ>? ORDER BY SEQ " + (forward ? "ASC" : "DESC") + " LIMIT ?",
                new String[]{topicEntityId, filterType, String.valueOf(curSeq), String.valueOf(isFromLoadMore ? seq : -1), String.valueOf(limit)}, new DAO.DAOIterator() {
                    @Override
                    public boolean iterator(DAOObject daoObject) {
                        TopicDAOObject templeDAOObject = (TopicDAOObject) daoObject;
                        Topic temple = templeDAOObject.toTopic();
                        // Topics are keyed by id in this map, unlike getTopicsByType, which keys
                        // by sequence.
                        map.put(temple.getId(), temple);
                        LogEx.d(TAG, "readLocalGalleryMessage teId = " + temple.getTopicEntityId() + " topic Id= " +
                                temple.getId() + " seq = " + temple.getSequence());
                        return true;
                    }
                });

        return resultSet.size();
    }

    private int readLocalWallBoradMessage(final SortedTopicMap<String, Topic> topics, String topicEntityId,
                                          long curSeq, final int limit) throws DAOException {
        // Reads only topics of type sortrich whose update time is strictly before curSeq, newest
        // first, capped at limit.
        List<DAOObject> resultSet = messageDao.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND TYPE=? AND UTIME<? ORDER BY UTIME DESC " +
                        "LIMIT" +
                        " " +
                        "?",
                new String[]{topicEntityId, "sortrich", String.valueOf(curSeq), String.valueOf(limit)}, new DAO.DAOIterator
                        () {
                    @Override
                    public boolean iterator(DAOObject daoObject) {
                        TopicDAOObject templeDAOObject = (TopicDAOObject) daoObject;
                        Topic temple = templeDAOObject.toTopic();
                        // Front insertion turns the newest-first query order into oldest-first
                        // order in the map.
                        topics.insert(0, temple.getId(), temple);
                        LogEx.d("ppp", "teId = " + temple.getTopicEntityId() + " " +
                                "topic Id= " + temple.getId() + " seq = " + temple.getSequence() + " and sending seq " +
                                "= " + temple.getSendingSeq());

                        return true;
                    }
                });

        return resultSet.size();
    }
    /**
     * Builds a transformer that, for each prefetch response, creates the topic entity if it is not
     * yet known, then dispatches one add-topic event per parsed topic and emits true. Each
     * response is handled in its own Observable, flattened into the stream by flatMap.
     */
    public static ObservableTransformer<PrefetchTopicEntityResponce, Boolean> saveTopic(final String topicEntityId) {
        return upstream -> upstream.flatMap(new Function<PrefetchTopicEntityResponce, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(PrefetchTopicEntityResponce prefetchTopicEntityResponce) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        Logger.t("SAVE_TOPIC").d("prefetch:"+prefetchTopicEntityResponce.getTopics());
                        com.lornevo.runtime.Runtime rt = com.lornevo.runtime.Runtime.getInstance();
                        SortedTopicMap<String, Topic> activeTopics =
                                rt.getActiveTopicEntitiess().get(topicEntityId);
                        // The entity event is sent first, on its own, so the entity is registered
                        // before its topics arrive; a dispatch failure here is printed and the
                        // topics are still processed.
                        if (!rt.getAllTopicEntity().containsKey(topicEntityId)) {
                            TopicEntity topicEntity = new TopicEntity();
                            topicEntity.fromEventJsonObjectHttpPreFetch(prefetchTopicEntityResponce.getTopicEntity());

                            AddTopicEntityEvent tEvent = new AddTopicEntityEvent();
                            tEvent.setTopicEntity(topicEntity);
                            tEvent.setType(Event.TYPE_ADDTOPICENTITY);

                            List<Event> events = new ArrayList<Event>();
                            events.add(tEvent);

                            try {
                                CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", events);
                            } catch (MException mex) {
                                mex.printStackTrace();
                            }
                        }

                        // Topics are collected into one batch and dispatched together after the
                        // loop, not one at a time.
                        List<JsonObject> topics = prefetchTopicEntityResponce.getTopics();
                        List<Event> addEvents = new ArrayList<>();
                        for (JsonObject json : topics) {
                            JsonElement typeElement = json.get("contentType");

                            // A topic with no contentType throws out of subscribe, which ends this
                            // response's Observable with an error and dispatches none of the
                            // batch.
                            if (typeElement == null) {
                                throw new MException(20203, "Invalid JSON");
                            }
                            Topic topic = null;
                            // 根据具体的type构建不同topic的实例
                            topic = Topic.createInstanceByContentType(typeElement.getAsString());
                            Logger.t("SAVE_TOPIC").d("server Topic teId ====== " + topic.getTopicEntityId() + "  seq = " + topic.getSequence());
                            // Parse failures are only printed, and that topic is left out of the
                            // batch while the rest go on.
                            try {
                                topic.fromJsonObject(json);

                                AddTopicEvent ev = new AddTopicEvent();
                                ev.setTopic(topic);
                                ev.setType(Event.TYPE_ADDTOPIC);
                                // Each add event is marked not to notify.
                                ev.setNeedNotify(false);
                                addEvents.add(ev);
                                Logger.t("SAVE_TOPIC").d("server Topic teId ====== " + topic.getTopicEntityId() + "  seq = " + topic.getSequence());
                            } catch (Throwable t) {
                                t.printStackTrace();
                                System.out.println("Parse topic failed, " + t.getMessage() + " Topic " + json.toString());
                                continue;
                            }
                        }

                        // Unlike the entity dispatch, a failure here is rethrown, so the
                        // subscriber gets an error instead of true.
                        try {
                            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", addEvents);
                        } catch (MException mex) {
                            mex.printStackTrace();
                            throw mex;
                        }

                        // true is emitted only after the whole batch has been dispatched, then the
                        // stream completes.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }
        });
    }
}
