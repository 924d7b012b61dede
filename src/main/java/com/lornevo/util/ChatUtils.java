package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.MediaTopicDAO;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.storage.dao.TopicReadDAOObject;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.util.SortedMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local copy of the chats in step: messages in the database, the chat's latest message,
 * its unread counts and the read marks.
 */
public class ChatUtils {
    private static final String TAG = "ChatUtils";

    private ChatUtils() {
    }

    private static TopicDAO topicDao() {
        return (TopicDAO) DAOFactory.getInstance().getDAO(TopicDAO.class);
    }

    private static MediaTopicDAO mediaDao() {
        return (MediaTopicDAO) DAOFactory.getInstance().getDAO(MediaTopicDAO.class);
    }

    private static boolean isMedia(Topic t) {
        String ct = t.getContentType();
        return t instanceof MediaTopic && (Topic.CONTENTTYPE_IMAGE.equals(ct) || Topic.CONTENTTYPE_VIDEO.equals(ct)
                || Topic.CONTENTTYPE_FILE.equals(ct) || Topic.CONTENTTYPE_AUDIO.equals(ct));
    }

    /** Writes a message to the local database (replacing a row with the same id). */
    public static void saveTopic(Topic topic) throws DAOException {
        if (topic == null || topic.getId() == null) {
            return;
        }
        TopicDAOObject o = new TopicDAOObject();
        o.fromTopic(topic);
        topicDao().replace(o);
    }

    /** Media messages are also kept in the media table that the galleries read. */
    public static void saveMediaTopic(Topic topic) {
        if (topic == null || topic.getId() == null || !isMedia(topic)) {
            return;
        }
        try {
            TopicDAOObject o = new TopicDAOObject();
            o.fromTopic(topic);
            mediaDao().replace(o);
        } catch (DAOException e) {
            LogEx.e(TAG, "saveMediaTopic " + topic.getId() + " failed: " + e.getMessage());
        }
    }

    public static void deleteTopic(String topicId) {
        if (topicId == null) {
            return;
        }
        try {
            topicDao().deleteBySQL(TopicDAO.FIELD_ID + "=?", new String[]{topicId});
            mediaDao().deleteBySQL(TopicDAO.FIELD_ID + "=?", new String[]{topicId});
        } catch (DAOException e) {
            LogEx.e(TAG, "deleteTopic " + topicId + " failed: " + e.getMessage());
        }
    }

    public static void deleteAllTopicsByTeId(String teId) {
        if (teId == null) {
            return;
        }
        try {
            topicDao().deleteBySQL(TopicDAO.FIELD_SESSIONID + "=?", new String[]{teId});
            mediaDao().deleteBySQL(TopicDAO.FIELD_SESSIONID + "=?", new String[]{teId});
        } catch (DAOException e) {
            LogEx.e(TAG, "deleteAllTopicsByTeId " + teId + " failed: " + e.getMessage());
        }
        SortedMap<String, ?> active = Runtime.getInstance().getActiveTopicEntitiess();
        if (active != null) {
            active.remove(teId);
        }
    }

    public static TopicEntity getTopicEntityIfExist(String teId) {
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        return all == null || teId == null ? null : all.get(teId);
    }

    private static void storeTe(TopicEntity te) {
        try {
            SessionDAOObject o = new SessionDAOObject();
            o.fromSession(te);
            ((SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class)).replace(o);
        } catch (DAOException e) {
            LogEx.e(TAG, "store session " + te.getId() + " failed: " + e.getMessage());
        }
    }

    /**
     * A new message becomes the chat's latest: text, type, time, author and sequence; the chat
     * moves to the top of the list. Own messages count as read.
     */
    public static void updateSessionForNewTopic(Topic topic, boolean isStore, boolean isNotify) throws DAOException {
        if (topic == null) {
            return;
        }
        TopicEntity te = getTopicEntityIfExist(topic.getTopicEntityId());
        if (te == null) {
            return;
        }
        te.setLatestMessageType(topic.getContentType());
        te.setLatestTextMessage(AcuServerUtils.getShortLatestText(topic instanceof TextTopic ? ((TextTopic) topic).getText() : topic.getContent()));
        te.setLatestMessageTime(topic.getCreateTime());
        te.setLatestMessageUserId(topic.getUserId());
        te.setLatesMsgUser(topic.getUser());
        te.setLastMsgRecalled(topic.isRecalled());
        Long seq = topic.getSequence();
        if (seq != null && (te.getLastestSequence() == null || seq > te.getLastestSequence())) {
            te.setLastestSequence(seq);
            if (Runtime.getInstance().getCurrentUser() != null
                    && Runtime.getInstance().getCurrentUser().getId() != null
                    && Runtime.getInstance().getCurrentUser().getId().equals(topic.getUserId())) {
                te.setCurrentSequence(seq);
            }
        }
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        all.remove(te.getId());
        all.insert(0, te.getId(), te);
        if (isStore) {
            SessionDAOObject o = new SessionDAOObject();
            o.fromSession(te);
            ((SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class)).replace(o);
        }
        if (isNotify) {
            AcuServerUtils.notifySessionListChanged();
        }
    }

    /** The chat is read up to its latest message: the session list shows it without its unread count. */
    public static void resetTopicEntityUnRead(TopicEntity te) {
        if (te == null) {
            return;
        }
        te.setCurrentSequence(te.getLastestSequence());
        te.setTempUnread(0);
        storeTe(te);
        DataUtil.dealWithRefreshNotify();
        AcuServerUtils.notifySessionListChanged();
    }

    /** Tells the server that the chat is read up to its latest message. */
    public static void topicReadForRemote(TopicEntity te) {
        if (te == null || te.getLastestSequence() == null) {
            return;
        }
        SortedMap<String, Long> map = new SortedMap<>();
        map.put(te.getId(), te.getLastestSequence());
        try {
            CommandCenter.getInstance().sendCommand(Command.create("/lornevo/IMessageModule/readTopicByMultiple", map));
        } catch (Exception e) {
            LogEx.e(TAG, "topicReadForRemote failed: " + e.getMessage());
        }
    }

    /** Stores how far a member has read a chat. */
    public static void updateTopicRead(String teId, String userId, Long seq) {
        if (teId == null || userId == null || seq == null) {
            return;
        }
        TopicRead read = new TopicRead();
        read.setTopicEntityId(teId);
        read.setUserId(userId);
        read.setSequence(seq);
        read.setId(teId + "_" + userId);
        try {
            TopicReadDAOObject o = new TopicReadDAOObject();
            o.setTopicRead(read);
            ((TopicReadDAO) DAOFactory.getInstance().getDAO(TopicReadDAO.class)).replace(o);
        } catch (DAOException e) {
            LogEx.e(TAG, "updateTopicRead failed: " + e.getMessage());
        }
    }

    /** Sets the messages a chat holds that were counted while it was open (temporary unread). */
    public static void dealWithTempUnreadLogical(String teId, int tempUnread, boolean isNotify) {
        TopicEntity te = getTopicEntityIfExist(teId);
        if (te == null) {
            return;
        }
        te.setTempUnread(Math.max(tempUnread, 0));
        DataUtil.dealWithRefreshNotify();
        if (isNotify) {
            AcuServerUtils.notifySessionListChanged();
        }
    }

    /** Sending a message reads the chat: its temporary unread count is dropped. */
    public static void dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(Topic topic) {
        if (topic == null) {
            return;
        }
        TopicEntity te = getTopicEntityIfExist(topic.getTopicEntityId());
        if (te != null && te.getTempUnread() > 0) {
            te.setTempUnread(0);
        }
    }

    public static void sendBroadCast2ReGetMyTopicReadCountsInActiveTe(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type", AppBuffer.REGET_MYTOPIC_READNUMB_AFTERSYNC);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Opens the forward screen with the chosen messages. */
    public static void forwardTopicsLogical(Context context, String teId, List<Topic> topics) {
        if (context == null || topics == null || topics.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("forwardTopics", (Serializable) new ArrayList<>(topics));
        Intent intent = new Intent();
        intent.setClassName(context, "com.lornevo.activities.TopicForwardNewActivity");
        intent.putExtra("type", "forwardTopic");
        intent.putExtra("teId", teId);
        intent.putExtra("forwardTopicsBundle", bundle);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
