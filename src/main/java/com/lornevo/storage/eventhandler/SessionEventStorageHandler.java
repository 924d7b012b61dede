/*
 * Applies topic-entity (session) events to the session map held by Runtime and to the inherited
 * addSession, updateSession and deleteSessionAndRelationData calls, then runs the side effects
 * each change needs. handleEvent switches on the event type. Adds and updates put the entity at
 * the front of the runtime map. Deletes remove it from that map, from the active-entity stack and
 * from the top-data map, and share-location events go to LocationChatUtil. After the switch, every
 * event whose model type is not syncDataModel is reported to AcuServerUtils with its action and
 * entity id. For updates, the private helper compares the entity's sequence before and after the
 * event and, for an active entity whose sequence grew, queues a SessionChangedEvent for
 * EventManager's UI processing.
 */
package com.lornevo.storage.eventhandler;

import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.DeleteTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.messagecenter.event.ShareLocationEvent;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.SessionEventDBHelper;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.EventUtil;
import com.lornevo.util.LocationChatUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

/**
 * Keeps no state of its own: each event is applied to maps obtained from Runtime.getInstance() and
 * to the inherited session calls.
 */
public class SessionEventStorageHandler extends SessionEventDBHelper {

    private static final String TAG = "SessionEventStorageHandler";

    @Override
    public void handleEvent(Event event) throws MException {

        // TYPE_SERVICE_PER_CHANGED_EVENT only sends the service-change broadcast.
        int eventAction = event.getType();
        String modelType = event.getModelType();
        TopicEntity target = null;
        // The add and delete branches skip their map work when this is null.
        SortedMap<String, TopicEntity> existTopicEntitys = Runtime.getInstance().getAllTopicEntity();
        LogEx.d(TAG, "in SessionEventStorageHandler handleEvent() eventType == " + eventAction +
                " modelType == " + modelType);

        // The service-change and default branches leave this null, so notifySessionListChanged
        // receives a null id for them.
        String topic_entity_id = null;

        switch (eventAction) {
            case Event.TYPE_ADDTOPICENTITY:
                LogEx.d(TAG, "handleEvent: Event.TYPE_ADDTOPICENTITY");
                target = EventUtil.getTopicEntityFromEvent(event);
                topic_entity_id = target.getId();
                // addSession runs before the insert at index 0, so the newest added entity sits
                // first in the runtime map; with a null map only the insert is skipped and the
                // other side effects still run.
                addSession(target);
                if (existTopicEntitys != null) {
                    existTopicEntitys.insert(0, target.getId(), target);
                }
                DataUtil.storeParties(target.getParticipants(), target.getLatesMsgUser());
                // The second argument is 0 on add and update and 1 on delete.
                DataUtil.judegeReportLocation(target, 0);
                DataUtil.sendBoardCast4WallBoardTeChange(true);
                DataUtil.updateDoNotDistrubValue2SpAndRuntime(topic_entity_id, target.getMute());
                break;
            case Event.TYPE_UPDATE_TOPIC_ENTITY:
                LogEx.d(TAG, "handleEvent: Event.TYPE_UPDATE_TOPIC_ENTITY");
                topic_entity_id = EventUtil.getTopicEntityIDFromEvent(event);
                // This value feeds only the log line below; the sequence comparison uses the
                // event's lastestSequence field instead.
                long recivedLastestSequence = EventUtil.getTopicEntityIDFromEventS(event);
                // An update for an entity absent from the runtime map changes nothing here, yet
                // still reaches notifySessionListChanged with its id.
                if (existTopicEntitys.containsKey(topic_entity_id)) {
                    target = existTopicEntitys.get(topic_entity_id);
                    Logger.t("upDateTopicEntity").d("cur:" + target.getLastestSequence() + ":latest:" + recivedLastestSequence);
                    UpdateTopicEntityEvent updateTopicEntity = (UpdateTopicEntityEvent) event;
                    // Read before updateNewParame copies the event's values into target, so the
                    // helper compares the sequence held before this event with the received one: 5
                    // held and 8 received leads to a sync check, 8 and 8 does not.
                    Long curSequence = target.getLastestSequence();
                    target.setLatestRedDotSeq(updateTopicEntity.getLatestRedDotSeq());
                    Long latestSequence = updateTopicEntity.lastestSequence;
                    updateTopicEntity.updateNewParame(target);
                    judegIfCallSyncTopic4AcitveTeLogicalWhenUpdateTopicEntityEvent(target.getId(), curSequence, latestSequence);
                    LogEx.d("SyncNotifyUtil", "TYPE_UPDATE_TOPIC_ENTITY" + " lastesText = " + target.getLatestTextMessage());
                    updateSession(target);
                    // Remove then insert at index 0 moves the updated entity to the front of the
                    // map, the same position an added entity takes.
                    existTopicEntitys.remove(target.getId());
                    existTopicEntitys.insert(0, target.getId(), target);
                    DataUtil.storeParties(target.getParticipants(), target.getLatesMsgUser());
                    DataUtil.judegeReportLocation(target, 0);
                    DataUtil.updateDoNotDistrubValue2SpAndRuntime(topic_entity_id, target.getMute());
                    LogEx.d(TAG, "handleEvent: Event.TYPE_UPDATE_TOPIC_ENTITY existShareLocationNum == " + target.getShareLocation() + " recived shareLocationNum == " + updateTopicEntity.shareLocation);
                    // Passes the count carried by the event; the log above prints both the
                    // entity's count and the event's count.
                    LocationChatUtil.dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent(topic_entity_id, updateTopicEntity.shareLocation);
                }
                break;
            case Event.TYPE_DELETETOPICENTITY:
                LogEx.d(TAG, "handleEvent: Event.TYPE_DELETETOPICENTITY");
                DeleteTopicEntityEvent deleteTopicEntityEvent = (DeleteTopicEntityEvent) event;
                topic_entity_id = deleteTopicEntityEvent.getTeId();
                if (topic_entity_id != null) {
                    // Runs whenever the event carries an id, even if the entity is in none of the
                    // runtime maps; a null id skips the whole branch but still notifies with null.
                    deleteSessionAndRelationData(topic_entity_id);
                    SortedMap<String, SortedTopicMap<String, Topic>> stackTe = Runtime.getInstance().getActiveTopicEntitiess();
                    // The delete-current broadcast goes out only when the entity was in the
                    // active-entity stack.
                    if (stackTe != null && stackTe.containsKey(topic_entity_id)) {
                        stackTe.remove(topic_entity_id);
                        DataUtil.sendDeleteCurTeBroadCast();
                    }
                    if (existTopicEntitys != null && existTopicEntitys.containsKey(topic_entity_id)) {
                        TopicEntity curTe = existTopicEntitys.get(topic_entity_id);

                        existTopicEntitys.remove(topic_entity_id);
                        // curTe is read before removal; unread plus temp-unread above 0, such as 2
                        // + 0, triggers a notification refresh, while 0 + 0 skips it.
                        if (curTe != null && (curTe.getUnread() + curTe.getTempUnread()) > 0) {
                            DataUtil.dealWithRefreshNotify();
                        }

                        DataUtil.judegeReportLocation(curTe, 1);
                        DataUtil.sendBoardCast4WallBoardTeChange(false);
                    }
                    // updateTopEntity receives the whole top-data map after this entry is removed
                    // from it.
                    if (Runtime.getInstance().getTopDataMap().containsKey(topic_entity_id)) {
                        Runtime.getInstance().getTopDataMap().remove(topic_entity_id);
                        DataUtil.updateTopEntity(Runtime.getInstance().getTopDataMap());
                    }

                }
                break;
            case Event.TYPE_SHARELOCATIONEVENT_EVENT:
                LogEx.d(TAG, "handleEvent: Event.TYPE_SHARELOCATIONEVENT_EVENT");
                ShareLocationEvent shareLocationEvent = (ShareLocationEvent) event;
                topic_entity_id = shareLocationEvent.getTeId();
                // Both calls get the same entity id and share count, with the realtime-location
                // call first, as in the update branch.
                LocationChatUtil.dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent(topic_entity_id, shareLocationEvent.getShareLocationNum());
                LocationChatUtil.dealWithShareLocationEvent(topic_entity_id, shareLocationEvent.getShareLocationNum(), shareLocationEvent.getList());
                break;
            case Event.TYPE_SERVICE_PER_CHANGED_EVENT:
                DataUtil.sendBoardCast4ServicePerChanged();
                break;
            default:
                topic_entity_id = null;
                LogEx.e(SessionEventStorageHandler.class.getName(), "Unsupport root topic event action");
                break;
        }

        // The sync model type returns here, so only events with any other or a null model type
        // reach notifySessionListChanged.
        if (modelType != null && "syncDataModel".equals(modelType)) {
            return;
        }

        AcuServerUtils.notifySessionListChanged(eventAction, topic_entity_id);

    }

    /**
     * Acts only when all three arguments are non-null and the sequence grew, such as old 5 and new
     * 8; equal or lower values do nothing. The entity must also be in the active-entity stack.
     * Then one SessionChangedEvent with action code 101, the entity id and the entity from the
     * all-topic map goes to EventManager.processUIEvents as a single-element list.
     */
    private void judegIfCallSyncTopic4AcitveTeLogicalWhenUpdateTopicEntityEvent(String teId, Long oldSeq, Long newSeq) {
        if (teId != null && oldSeq != null && newSeq != null && oldSeq < newSeq) {
            SortedMap<String, SortedTopicMap<String, Topic>> stackTe = Runtime.getInstance().getActiveTopicEntitiess();
            if (stackTe.containsKey(teId)) {
                TopicEntity curTe = Runtime.getInstance().getAllTopicEntity().get(teId);
                List<Event> queue = new ArrayList<>(1);
                SessionChangedEvent event = new SessionChangedEvent();
                event.setActionCode(101);
                event.setSessionId(teId);
                event.setObj(curTe);
                queue.add(event);
                EventManager.getInstance().processUIEvents(queue);

            }
        }
    }
}
