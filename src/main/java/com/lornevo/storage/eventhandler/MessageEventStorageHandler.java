package com.lornevo.storage.eventhandler;

import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.storage.dao.TopicReadDAOObject;
import com.lornevo.storage.eventhandler.db.MessageEventDBHelper;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.UserCacheManager;

import org.exception.MException;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic events: 11 add and 13 update store the topic (and put it into the session's open topics);
 * an added topic newer than its session's latest one moves the session on (its latest text, type,
 * time and user, and so its unread count) and to the top of the session list, which is told to
 * redraw; an update of the session's latest topic marks its row recalled or not, as
 * SessionStorage.recallTopic does for one's own recall. 21 stores a read mark.
 * An open chat of the session is told of either (SessionChangedEvent 100 or 21).
 */
public class MessageEventStorageHandler extends MessageEventDBHelper {

    @Override
    public void handleEvent(Event event) throws MException {
        int type = event.getType();
        if (type == Event.TYPE_ADDTOPIC || type == Event.TYPE_UPDATETOPIC) {
            Topic topic = getTopicFromEvent(event, type);
            if (topic == null || topic.getId() == null) {
                return;
            }
            TopicDAOObject daoObject = new TopicDAOObject();
            daoObject.fromTopic(topic);
            DAOFactory.getInstance().getDAO(TopicDAO.class).replace(daoObject);
            UserCacheManager.getInstance().saveUserIfNotExist(topic.getUser());

            Runtime rt = Runtime.getInstance();
            String teId = topic.getTopicEntityId();
            SortedTopicMap<String, Topic> activeTopics = teId == null ? null : rt.getActiveTopicEntitiess().get(teId);
            if (activeTopics != null) {
                synchronized (activeTopics) {
                    activeTopics.put(topic.getId(), topic);
                }
                notifyOpenChat(teId, 100, topic.getId());
            }
            TopicEntity te = teId == null ? null : rt.getAllTopicEntity().get(teId);
            Long seq = topic.getSequence();
            if (type == Event.TYPE_ADDTOPIC && te != null && seq != null
                    && (te.getLastestSequence() == null || seq > te.getLastestSequence())) {
                te.setLastestSequence(seq);
                te.setLatestMessageType(topic.getContentType());
                te.setLatestTextMessage(topic instanceof TextTopic ? ((TextTopic) topic).getText() : topic.getContent());
                te.setLastMsgRecalled(topic.isRecalled());
                te.setLatestMessageTime(topic.getCreateTime());
                te.setLatestMessageUserId(topic.getUserId());
                te.setLatesMsgUser(topic.getUser());
                updateSession(te);
                rt.getAllTopicEntity().remove(teId);
                rt.getAllTopicEntity().insert(0, teId, te);
                AcuServerUtils.notifySessionListChanged(type, teId);
            } else if (type == Event.TYPE_UPDATETOPIC && te != null && seq != null && seq.equals(te.getLastestSequence())) {
                te.setLastMsgRecalled(topic.isRecalled());
                te.setRecalledSequence(seq);
                updateSession(te);
                AcuServerUtils.notifySessionListChanged(type, teId);
            }
        } else if (type == Event.TYPE_TOPICREAD) {
            TopicRead topicRead = getTopicReadFromEvent(event);
            if (topicRead != null) {
                TopicReadDAOObject daoObject = new TopicReadDAOObject();
                daoObject.setTopicRead(topicRead);
                DAOFactory.getInstance().getDAO(TopicReadDAO.class).replace(daoObject);
                notifyOpenChat(topicRead.getTopicEntityId(), 21, topicRead);
            }
        }
    }

    /** Tells the open chat screen of the session (SessionChangedEvent) that it changed. */
    private void notifyOpenChat(String teId, int actionCode, Object obj) {
        if (teId != null && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
            List<Event> events = new ArrayList<>(1);
            SessionChangedEvent event = new SessionChangedEvent();
            event.setSessionId(teId);
            event.setActionCode(actionCode);
            event.setObj(obj);
            events.add(event);
            EventManager.getInstance().processUIEvents(events);
        }
    }
}
