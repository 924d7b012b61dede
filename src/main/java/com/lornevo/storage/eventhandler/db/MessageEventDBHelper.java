/*
 * Helpers for message and topic event handlers. They extract a Topic or TopicRead from typed
 * events, build a single-chat session from a message's author, delete a message by id, test
 * whether a message is stored, and replace a session row from a TopicEntity. Each database method
 * fetches its DAO from DAOFactory on every call. makeSingleSession also changes the message it is
 * given.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SingleSession;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.TopicReadEvent;
import com.lornevo.messagecenter.event.UpdateTopicEvent;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.MessageDAO;
import com.lornevo.storage.dao.MessageDAOObject;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.eventhandler.EventStorageHandler;

public abstract class MessageEventDBHelper extends EventStorageHandler {
    /**
     * Switches on the type argument, not on e.getType(), so the caller must pass the code that
     * matches the event's class or the cast fails. Any other type returns null.
     */
    protected Topic getTopicFromEvent(Event e, int type) {
        Topic topic = null;
        switch (type) {

            case Event.TYPE_ADDTOPIC:
                AddTopicEvent atEvent = (AddTopicEvent) e;
                topic = atEvent.getTopic();
                break;
            case Event.TYPE_UPDATETOPIC:
                UpdateTopicEvent utEvent = (UpdateTopicEvent) e;
                topic = utEvent.getTopic();
                break;

        }
        return topic;

    }

    /**
     * Anything but TYPE_TOPICREAD gives null.
     */
    protected TopicRead getTopicReadFromEvent(Event e) {
        int type = e.getType();
        TopicRead tr = null;
        switch (type) {
            case Event.TYPE_TOPICREAD:
                TopicReadEvent event = (TopicReadEvent) e;
                tr = event.getTopicRead();
                break;

        }
        return tr;
    }

    /**
     * 创建一个新的单聊会话
     */
    protected SingleSession makeSingleSession(Message m) {
        SimpleUser sUser = m.getAuthor();
        // Side effect: the message's session id becomes the author id. This ties the message to
        // the session built below, which uses the same id.
        m.setSessionId(sUser.getId());
        // add a new single session
        SingleSession single = new SingleSession();
        single.setAuthor(sUser);
        single.setType(Session.TYPE_SINGLECHAT);
        // A freshly built session starts with no unread messages.
        single.setUnread(0);
        single.setComeFrom(m.getTerminal());
        single.setTitle(sUser.getName());
        single.setReceiverName(sUser.getName());

        // Session id and receiver id are both the author id, so one author maps to one single-chat
        // session.
        single.setId(sUser.getId());
        single.setReceiverId(sUser.getId());
        single.setTime(m.getTime());
        single.setPermission(new Session.Permission());
        return single;
    }

    protected void addSingleSession(SingleSession single) throws DAOException {

    }

    protected void deleteMessage(String msgId) throws DAOException {
        MessageDAO msgDAO = (MessageDAO) DAOFactory.getInstance().getDAO(MessageDAO.class);
        MessageDAOObject msgDOO = new MessageDAOObject();

        msgDOO.setId(msgId);

        msgDAO.delete(msgDOO);
    }

    /**
     * The query object is filled from the whole message, and any non-null query result counts as
     * existing.
     */
    protected boolean isMessageExitst(Message m) throws DAOException {
        MessageDAO mDAO = (MessageDAO) DAOFactory.getInstance().getDAO(MessageDAO.class);
        MessageDAOObject mDOO = new MessageDAOObject();
        mDOO.fromMessage(m);

        Object obj = mDAO.query(mDOO);

        return (obj != null);
    }

    protected void updateSession(TopicEntity te) throws DAOException {
        // 1.先判断会话表里是否存在该 会话，
        // 如果存在删除，
        // 2.添加的 会话
        SessionDAO sessionDAO = (SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class);

        // Looks up the existing session by id only. Other fields of te play no part in the match.
        SessionDAOObject sqObj = new SessionDAOObject();
        sqObj.setId(te.getId());

        SessionDAOObject sdo = (SessionDAOObject) sessionDAO.query(sqObj);

        // Deleting first means the add below replaces the row rather than adding a second one for
        // the same id.
        if (null != sdo) {
            sessionDAO.delete(sdo);
        }

        SessionDAOObject sessionDOO = new SessionDAOObject();
        // The new row is built entirely from te, so fields absent from te are not carried over
        // from the old row.
        sessionDOO.fromSession(te);

        sessionDAO.add(sessionDOO);

    }

    protected void updateSession(String topicId, Message m, int unRead) throws DAOException {
    }

}
