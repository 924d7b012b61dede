/*
 * Fetches read counts for the current user's own topics in one session and applies them to shared
 * state held by the Runtime singleton. dealWithReadCounts gathers the user's positive topic
 * sequences and hands them to getReadCount, which sends a getReadCounts command through
 * CommandCenter. On success the listener merges the counts into the runtime's per-session cache,
 * signals the handler and passes the counts on, so that the smallest returned sequence becomes the
 * session's my-read-count sequence in memory and through SessionDAO. The remaining methods read
 * and write single read-count records through TopicReadCountDAO.
 */
package com.lornevo.util;

import android.os.Handler;

import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicReadCountDAO;
import com.lornevo.storage.dao.TopicReadCountDAOObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class ReadCountUtil {
    /**
     * Tag passed to every LogEx call in this class.
     */
    public static final String TAG = "ReadCountUtil";

    /**
     * Does nothing unless mteId is a key of the runtime's active topic map; myKey must be non-null
     * because equals is called on it for each topic.
     */
    public static void dealWithReadCounts(Handler handler, String mteId, SortedTopicMap<String, Topic> topicList, String myKey, Long myReadCountSeq) {
        LogEx.d(TAG, "dealWithReadCounts() teId == " + mteId + " myReadCountSeq == " + myReadCountSeq);

        Runtime runtime = Runtime.getInstance();
        if (!runtime.getActiveTopicEntitiess().containsKey(mteId)) return;

        SortedTopicMap listTemp = runtime.getActiveTopicEntitiess().get(mteId);
        if (listTemp == null) return;

        // The session's active topic map stays locked while sequences are gathered and the command
        // is sent.
        synchronized (listTemp) {
            List<Long> seqList = new ArrayList<Long>();
            for (int i = 0; i < topicList.size(); i++) {
                Topic topic = topicList.get(i);

                if (topic == null) {
                    continue;
                }

                // Only topics whose user id equals myKey are counted, so read counts are requested
                // for the current user's own topics.
                if (!myKey.equals(topic.getUserId())) {
                    continue;
                }

                // Null, zero and negative sequences are skipped, so they never reach the command.
                if (topic.getSequence() == null || topic.getSequence() <= 0) continue;

                seqList.add(topic.getSequence());
            }

            // No qualifying topics means no command is sent.
            if (seqList.size() == 0) return;

            // Sorted ascending, so topics with sequences 12, 3 and 7 are sent as [3, 7, 12].
            Collections.sort(seqList);
            Long lastSeq = seqList.get(0);

            LogEx.d(TAG, "before call for readcount teId=" + mteId + " isNeedFromServer true");
            getReadCount(handler, mteId, seqList, true);
        }
    }

    /**
     * The list is copied into a Long array because the command takes its arguments in the order
     * session id, sequence array, server flag.
     */
    private static void getReadCount(final Handler handler, final String mteId, List<Long> seqList, boolean isNeedFromServer) {
        int size = seqList.size();
        Long[] seqs = new Long[size];
        seqList.toArray(seqs);
        LogEx.d(TAG, "getReadCount() Begin call for readcount teId=" + mteId + " isNeedFromServer == " + isNeedFromServer + " seqSize == " + size);
        for (int i = 0; i < size; i++) {
            LogEx.d(TAG, " seq == " + seqs[i]);
        }
        Command cmdTopicUnread = Command.create("/lornevo/IMessageModule/getReadCounts", mteId, seqs, isNeedFromServer);
        cmdTopicUnread.addOnCommandResultListener(rst -> {

            // Only a Success result is handled; every other result type is ignored.
            CommandResult.ResultType resultType = rst.getResultType();
            switch (resultType) {
                case Success:
                    SortedMap<Long, TopicReadCount> topicReadCounts = (SortedMap<Long, TopicReadCount>) rst.getResult();

                    SortedMap<String, SortedMap<Long, TopicReadCount>> activeTesReadCount = Runtime.getInstance().getActiveTesReadCount();
                    // If the session has no entry in the read-count cache, the result is dropped,
                    // with no UI refresh and no sequence update.
                    if (activeTesReadCount.containsKey(mteId)) {
                        LogEx.d(TAG, "getReadCount() After call for readcount teId=" + mteId);
                        SortedMap<Long, TopicReadCount> teReadCounts = activeTesReadCount.get(mteId);
                        // putAll replaces any cached count that has the same sequence key.
                        teReadCounts.putAll(topicReadCounts);

                        if (handler != null) {
                            handler.sendEmptyMessage(AcuUIEvent.REFRESHUI4_READCOUNT);
                        }
                        // A storage failure is printed, not rethrown, after the UI has already
                        // been signalled.
                        try {
                            dealWithRelationTe(mteId, topicReadCounts);
                        } catch (DAOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmdTopicUnread);
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the smallest sequence in the returned counts: counts for 12, 3 and 7 set the session's
     * sequence to 3. An empty map changes nothing, and rsTime is passed as null so the stored
     * rstime is left alone.
     */
    protected static void dealWithRelationTe(String sessionEid, SortedMap<Long, TopicReadCount> topicReadCounts) throws DAOException {
        List<Long> seqList = new ArrayList<Long>();
        for (int i = 0; i < topicReadCounts.size(); i++) {
            seqList.add(topicReadCounts.get(i).getSeq());
        }
        Collections.sort(seqList);
        if (seqList.size() == 0) return;
        ReadCountUtil.updateTeMyReadCountSeqAndRsTime(sessionEid, seqList.get(0), null);
    }


    /**
     * Does nothing if eid is not a key of the runtime's topic entities or maps to null. mySeq is
     * always written; rstime only moves forward.
     */
    public static void updateTeMyReadCountSeqAndRsTime(String eid, Long mySeq, Long mRsTime) throws DAOException {
        SortedMap<String, TopicEntity> allTopicEntity = Runtime.getInstance().getAllTopicEntity();
        if (allTopicEntity.containsKey(eid)) {
            TopicEntity te = allTopicEntity.get(eid);
            if (te == null) return;

            te.setMyReadCountSeq(mySeq);
            // With a stored rstime of 400, passing 500 sets it to 500, while passing 300 keeps
            // 400.
            if (mRsTime != null && mRsTime > te.getRstime()) {
                te.setRstime(mRsTime);
            }
            // Listeners are told before the change is persisted, so a later DAOException leaves
            // memory updated but the database not.
            AcuServerUtils.notifySessionListChanged();

            SessionDAO sessionDAO = (SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class);
            SessionDAOObject sessionDAOObject = new SessionDAOObject();
            sessionDAOObject.setId(eid);
            sessionDAOObject.setMyReadCountSeq(mySeq);
            // rstime goes into the update only when the in-memory value now equals mRsTime,
            // meaning it was just advanced or already matched.
            if (mRsTime != null && mRsTime.equals(te.getRstime())) {
                sessionDAOObject.setRstime(mRsTime);
            }
            sessionDAO.update(sessionDAOObject);
            LogEx.d(TAG, "updateTeMyReadCountSeq teId = " + eid + " myReadCountSeq = " + mySeq);
        }
    }

    /**
     * Sequences without a stored record are left out, so an empty array gives an empty map; the
     * first failing query's DAOException ends the loop.
     */
    public static SortedMap<Long, TopicReadCount> getReadCount(String teId, Long[] seqs) throws DAOException {
        SortedMap<Long, TopicReadCount> map = new SortedMap<Long, TopicReadCount>();
        for (Long seq : seqs) {
            TopicReadCount topicReadCount = getReadCount(teId, seq);
            if (topicReadCount != null) {
                map.put(seq, topicReadCount);
            }
        }
        return map;
    }

    public static TopicReadCount getReadCount(String teId, Long seq) throws DAOException {
        TopicReadCountDAO dao = (TopicReadCountDAO) DAOFactory.getInstance().getDAO(TopicReadCountDAO.class);
        TopicReadCountDAOObject topicReadCountDAOObject = new TopicReadCountDAOObject();
        // Records are keyed by session id and sequence joined with an underscore, for example
        // "s1_42".
        topicReadCountDAOObject.setId(teId + "_" + seq);
        TopicReadCountDAOObject storedObject = (TopicReadCountDAOObject) dao.query(topicReadCountDAOObject);
        if (storedObject != null) {
            return storedObject.getTopicReadCount();
        }
        return null;
    }

    /**
     * Any Throwable from conversion or storage is caught and logged, and the caller cannot tell
     * that saving failed.
     */
    public static void saveReadCount(TopicReadCount topicReadCount) {
        TopicReadCountDAO dao = (TopicReadCountDAO) DAOFactory.getInstance().getDAO(TopicReadCountDAO.class);
        try {
            TopicReadCountDAOObject topicReadCountDAOObject = new TopicReadCountDAOObject();
            topicReadCountDAOObject.fromTopicReadCount(topicReadCount);
            dao.add(topicReadCountDAOObject);
        } catch (Throwable e) {
            e.printStackTrace();
            LogEx.d(TAG, "Save topic from event failed, " + e.getMessage());
        }

    }
}
