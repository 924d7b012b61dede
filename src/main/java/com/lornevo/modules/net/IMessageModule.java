/*
 * Contract for the messaging module. It pages topics from the server or the local database, with
 * filtering by type. It tracks read state and readers, sends, forwards and uploads topics, and
 * deletes topics and messages. It also drives the voice and WebRTC call lifecycle from start or
 * join through answer, reject and cancel. Each call may throw MException. Methods marked
 * @DontCareDisconnect are grouped apart from the rest.
 */
package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;

import java.util.List;

import org.exception.MException;
import org.brivonix.IModule;
import org.util.SortedMap;

public interface IMessageModule extends IModule {


    /**
     * Pages topics before or after postTime, depending on older. fromServer chooses the source,
     * and pt is a second time value. The result is keyed by Long.
     */
    SortedMap<Long, Topic> getTopics(String sessionId, Long postTime, Integer limit, boolean fromServer, long pt, boolean older, Boolean icomeMsg) throws MException;

    SortedMap<Long, Topic> getWallBoardTopic(String sessionId, int page, int size) throws MException;

    /**
     * The local-database counterpart returns a map keyed by String rather than Long. Callers
     * switching between the two must also switch key types.
     */
    SortedMap<String, Topic> getDBTopics(String sessionId, Long postTime, Integer limit, boolean older, long pt) throws MException;

    SortedMap<Long, Topic> getTopicsByType(String sessionId, Long postTime, Integer limit, String type, String messageId, boolean fromServer, long pt) throws MException;

    /**
     * Database form of getTopicsByType. The flag here is named old, while the server form has
     * fromServer in the same slot.
     */
    SortedMap<Long, Topic> getTopicsByTypeFromDB(String sessionId, Long postTime, Integer limit, String type, String messageId, boolean old, long pt) throws MException;

    /**
     * ids is an array of Long. isEvent chooses how they are read.
     */
    @DontCareDisconnect
    SortedMap<Long, TopicReadCount> getReadCounts(String stId, Long[] ids, boolean isEvent) throws MException;

    List<SimpleUser> getTopicReaders(String tid, long postTime, int limit, int type) throws MException;

    @DontCareDisconnect
    void readTopic(String tid, Long postTime) throws MException;

    /**
     * Batch form of readTopic: each map entry pairs a tid with its postTime.
     */
    @DontCareDisconnect
    void readTopicByMultiple(SortedMap<String, Long> map) throws MException;

    @DontCareDisconnect
    Topic forwardTopic(Topic topic, TopicEntity newTopic) throws MException;

    /**
     * fromAmiMessage is a boxed Boolean and may be null.
     */
    @DontCareDisconnect
    Topic sendTopic(Topic topic, TopicEntity xData, Boolean fromAmiMessage) throws MException;

    @DontCareDisconnect
    Topic uploadTopicRes(MediaTopic topic, String sessionId) throws MException;

    @DontCareDisconnect
    Topic createTopicTemplate(String type) throws MException;

    void deleteTopic(String stId, String tId) throws MException;

    void deleteAllTopicsByTeId(String teid) throws MException;

    void deleteMessage(Message message, Session session) throws MException;

    void deleteMessageInSilence(Message message, String teid) throws MException;

    /**
     * The voice-call methods below pass their ids in differing order. answerVoipInvite takes
     * callid before stId, while rejectVoipInvite and cancelVoipByCaller take stId first. Watch the
     * argument order at call sites.
     */
    VoipConfig startVoip2Server(String sessionId, int callType) throws MException;

    VoipConfig joinVoip2Server(String stid, String callid, int callType) throws MException;

    void answerVoipInvite(String callid, String stId, int callType) throws MException;

    void rejectVoipInvite(String stId, String callId, String reason, int callType) throws MException;

    void cancelVoipByCaller(String stId, String callid) throws MException;

    /**
     * The WebRTC group mirrors the voice group. Here answer, reject and cancel take stId before
     * callid, and tellServerWebRtcStateUpdate forwards a session description string for a call.
     */
    WebRTCConfig joinWebRTC2Server(String callid) throws MException;

    WebRTCConfig startWebRTC2Server(String teid, Integer type) throws MException;

    void tellServerWebRtcStateUpdate(String callId, String sessionDescription, int type) throws MException;

    void answerWebRTC2Server(String stId, String callid, int type) throws MException;

    void rejectWebRTC2Server(String stId, String callid, String reason, int type) throws MException;

    void cancelWebRTC2Server(String stId, String callid, int type) throws MException;

    @DontCareDisconnect
    SortRichTopic sendWallBoradTopic(String teid, SortRichTopic templateTopic) throws MException;

    /**
     * older is a boxed Boolean and the result is keyed by String.
     */
    @DontCareDisconnect
    SortedMap<String, Topic> getTopicsByOffsetAndLimit(String seId, Long time, Integer limit, Boolean older) throws MException;

    @DontCareDisconnect
    SortedMap<String, Topic> getTopics4Prepare(SortedMap<String, TopicEntity> map, int type) throws MException;

    @DontCareDisconnect
    SortedMap<String, Topic> getSyncTopics(String tid, long postTime, Integer limit) throws MException;

    /**
     * Takes two post times, postTime and Dbopostime, alongside the limit.
     */
    SortedMap<String, Message> getMessages(Session session, long postTime, long Dbopostime, int limit) throws MException;

    List<Message> getEmailMessage(String subject) throws MException;
}
