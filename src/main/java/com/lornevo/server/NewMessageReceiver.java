package com.lornevo.server;

import android.content.Context;

import com.lornevo.data.TCCallTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.util.List;

/**
 * @title: NewMessageReceiver
 * @description: 接收新消息事件
 */
public class NewMessageReceiver implements EventListener<AddTopicEvent> {
    private static final String TAG = "NewMessageReceiver";
    
    @Override
    public void onEvent(List<AddTopicEvent> events) {
        // Several early returns below end the whole batch, not just the current event. Later
        // events in the list are then not handled.
        for (AddTopicEvent event : events) {
            Topic topic = event.getTopic();
            LogEx.v(TAG, "NewMessageReceiver message");
            if (topic == null || topic.getId() == null) {
                LogEx.w(TAG, "recived msg is null");
                return;
            }
            String topicEntityId = topic.getTopicEntityId();
            TopicEntity te = null;
            boolean needNotify = true;
            
            // te stays null when the entity is unknown, and the call-topic checks below then skip
            // it.
            if (Runtime.getInstance().getAllTopicEntity().containsKey(topicEntityId)) {
                te = Runtime.getInstance().getAllTopicEntity().get(topicEntityId);
            }
            
            // For call topics of type 1, the assistant unread mark is shown only when the message
            // is newer than the entity. For example, with current sequence 10, a sequence of 10 or
            // lower hides it and 11 shows it. Call topics with other content types always clear
            // it.
            if (topic instanceof TCCallTopic) {
                if ("call".equals(topic.getContentType())) {
                    int type = ((TCCallTopic) topic).getType();
                    if (1 == type) {
                        if (topic.getSequence() != null && te != null) {
                            if (topic.getSequence() <= te.getCurrentSequence()) {
                                needNotify = false;
                            }
                            te.setShowUnreadUseForAssistant(needNotify);
                        }
                    }
                } else {
                    if (te != null) {
                        te.setShowUnreadUseForAssistant(false);
                    }
                }
            }
            // A message sent by the current user never notifies. It only triggers a recount when
            // the entity has temporary unread messages.
            String currentUserId = null;
            if (Runtime.getInstance().getCurrentUser() != null) {
                currentUserId = Runtime.getInstance().getCurrentUser().getId();
            }
            //判断是否是自己，是自己则不发出通知
            if (currentUserId != null && topic.getUserId() != null && currentUserId.equals(topic.getUserId())) {
                //有临时未读则重新处理
                if (te != null && te.getTempUnread() > 0) {
                    ChatUtils.dealWithTempUnreadLogical(te.getId(), 0, false);
                }
                return;
            }
            // For the conversation that is open on screen, only sound and vibration are played,
            // unless it is muted. No notification entry is posted, and handling moves on to the
            // next event.
            if (AppBuffer.curViewTopicEntity != null && AppBuffer.curViewTopicEntity.getId().equals(topic.getTopicEntityId())) {
                if (!Runtime.getInstance().getDoNotDisturbSet().contains(topic.getTopicEntityId())) {
                    Context currentActivityContext = Runtime.getInstance().getContext();
                    NotificationManagerCtl.getInstance().playAndVibrate(currentActivityContext);
                }
                continue;
            }
            // Besides the muted set, the entity-level flag and the per-message flag must both
            // allow notifying.
            if (!Runtime.getInstance().getDoNotDisturbSet().contains(topic.getTopicEntityId())) {
                TopicEntity teInMap = Runtime.getInstance().getAllTopicEntity().get(topicEntityId);
                if (teInMap == null) {
                    return;
                }
                //判断te级别的免打扰
                if (!teInMap.isNeedNotify()) {
                    return;
                }
                //判断单条消息级别的免打扰
                if (!event.isNeedNotify()) {
                    return;
                }
                //新发送消息通知
                notifyLogic(topic);
            } else {
                //免打扰会话的未读处理
                DataUtil.dealWithUnreadLogic4DoNotDisturbTopic();
            }
        }
    }
    
    /**
     * A message older than the entity's current sequence is dropped. An equal sequence still goes
     * through. For example, with current sequence 10, sequence 9 is skipped and 10 is handled.
     */
    private void notifyLogic(Topic topic) {
        if (topic != null && topic.getTopicEntityId() != null) {
            TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(topic.getTopicEntityId());
            if (te == null) {
                return;
            }
            if (te.getCurrentSequence() != null && te.getCurrentSequence() > topic.getSequence()) {
                LogEx.d(TAG, "Recived the new msg seq is lower than te latestSeq so will not send notify !" + " topicSeq= " + topic.getSequence() + " the teSeq= " + te.getLastestSequence());
                return;
            }
            // The title is recomputed for the current user before the unread handling runs.
            te.setTitle(DataUtil.getTeTileLogical(te, Runtime.getInstance().getCurrentUser()));
            DataUtil.dealWithUnreadLogicNew(topic, te);
        }
    }
}
