/*
 * Fetches chat topics by sequence number from the chat server and turns a replied-to topic into a
 * compact RepliedMsg attached to a local topic. getReplyMsg and getReplyMsgS build the same
 * repeated-seqs query and send a GET. Both walk the "topics" array from the last element to the
 * first, creating each Topic through Topic.createInstanceByContentType and filling it with
 * fromJsonObject. The first returns a list in that reversed order; the second returns a SortedMap
 * keyed by each topic's sequence. A topic that fails to fill is printed and skipped, but a
 * non-object entry or a missing contentType aborts the whole call with MException 20203;
 * processReplyMsg needs no network and copies fields according to the remote topic's runtime type.
 */
package com.lornevo.modules.net.impl;

import android.util.Log;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class GetReplyMessage {
    private static final String TAG = "GetReplyMessage";

    /**
     * Returns the parsed topics for the given sequences. An MException from the request or from
     * the JSON checks is logged with the full URL and rethrown. IOException from the request is
     * not caught here and reaches the caller directly.
     */
    public List<Topic> getReplyMsg(String cid, List<Long> seqs) throws IOException, MException {

        List<Topic> resultList = new ArrayList<Topic>();
        StringBuilder queryString = new StringBuilder();
        // The first sequence opens the query with "?" and the rest join with "&". For seqs [5, 9]
        // the query is ?seqs=5&seqs=9. An empty list leaves the query empty, so the URL ends at
        // topicseqs.
        for (int i = 0; i < seqs.size(); i++) {
            if (i ==0){
                queryString.append("?seqs=").append(seqs.get(i));
            }else{
                queryString.append("&seqs=").append(seqs.get(i));
            }
        }
        String url = Conf.getAcuChatServer() + "/rest/apis/chat/" + cid + "/" + "topicseqs" + queryString.toString();
        String responseData = null;
        try {
            responseData = HttpConnUtil.doGetRequest(url);
        } catch (MException e1) {
            e1.printStackTrace();
            //异常日志记录
            Log.e(TAG,"getReplyMsg: url:"+url,e1);
            throw e1;
        }
        try {
            // If the response has no "topics" array, nothing is parsed and an empty list is
            // returned rather than an error.
            JsonObject topicObj = JsonUtil.parseResponseData(responseData);
            JsonElement topicsJE = topicObj.get("topics");
            if (topicsJE != null && topicsJE.isJsonArray()) {
                JsonArray topicsJA = topicsJE.getAsJsonArray();
                // Walking from the highest index down reverses server order: for topics [t1, t2,
                // t3] the list becomes [t3, t2, t1].
                for (int i = topicsJA.size() - 1; i >= 0; i--) {
                    JsonElement topicJE = topicsJA.get(i);
                    // A bad entry rejects the whole response with 20203, so topics already
                    // collected from later array positions are discarded along with it.
                    if (topicJE == null || !topicJE.isJsonObject()) {
                        throw new MException(20203, "Invalid JSON");
                    }
                    JsonObject topicJson = topicJE.getAsJsonObject();
                    JsonElement contentTypeJE = topicJson.get("contentType");
                    if (contentTypeJE == null) {
                        throw new MException(20203, "Invalid JSON");
                    }
                    String contentTypeStr = contentTypeJE.getAsString();
                    Topic topic = Topic.createInstanceByContentType(contentTypeStr);
                    // Any Throwable while filling a single topic is printed and that topic is
                    // dropped, so the rest of the array still loads. Only topics that filled
                    // without error reach the list.
                    try {
                        topic.fromJsonObject(topicJson);
                        resultList.add(topic);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicJson.toString());
                    }
                }
            }
        } catch (MException e) {
            e.printStackTrace();
            //异常日志记录
            Log.e(TAG,"getReplyMsg: url:"+url,e);
            throw e;
        }
        return resultList;
    }

    /**
     * Package-private variant that keys the result by sequence. An empty seqs list returns an
     * empty map before any request is made. Unlike getReplyMsg, it does not log before an
     * MException propagates.
     */
    SortedMap<Long, Topic> getReplyMsgS(String cid, List<Long> seqs) throws MException, IOException {
        SortedMap<Long, Topic> replySeqs = new SortedMap<Long, Topic>();
        if (seqs.size() == 0) {
            return replySeqs;
        }
        StringBuilder queryString = new StringBuilder();
        for (int i = 0; i < seqs.size(); i++) {
            if (i == 0) {
                queryString.append("?seqs=").append(seqs.get(i));
            } else {
                queryString.append("&seqs=").append(seqs.get(i));
            }
        }
        String responseData = HttpConnUtil.doGetRequest(Conf.getAcuChatServer() + "/rest/apis/chat/" + cid + "/" + "topicseqs" + queryString.toString());

        JsonObject topicObj = JsonUtil.parseResponseData(responseData);
        JsonElement topicsJE = topicObj.get("topics");

        if (topicsJE != null && topicsJE.isJsonArray()) {
            JsonArray topicsJA = topicsJE.getAsJsonArray();
            // Same reverse walk and the same 20203 rejection of entries without an object or a
            // contentType as in getReplyMsg.
            for (int i = topicsJA.size() - 1; i >= 0; i--) {
                JsonElement topicJE = topicsJA.get(i);
                if (topicJE == null || !topicJE.isJsonObject()) {
                    throw new MException(20203, "Invalid JSON");
                }
                JsonObject topicJson = topicJE.getAsJsonObject();
                JsonElement contentTypeJE = topicJson.get("contentType");
                if (contentTypeJE == null) {
                    throw new MException(20203, "Invalid JSON");
                }
                String contentTypeStr = contentTypeJE.getAsString();
                Topic topic = Topic.createInstanceByContentType(contentTypeStr);
                try {
                    topic.fromJsonObject(topicJson);
                    // The key is read after fromJsonObject, so it is the sequence parsed from the
                    // JSON. If getSequence throws, the topic is skipped like any other fill
                    // failure.
                    replySeqs.put(topic.getSequence(), topic);
                } catch (Throwable e) {
                    e.printStackTrace();
                    System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicJson.toString());
                }
            }
        }
        return replySeqs;
    }

    /**
     * Stores the replied topic's sequence on localTopic first, so that link is set even when no
     * RepliedMsg can be built. A RepliedMsg subtype is then chosen from rmTopic's runtime class.
     * The checks are separate ifs rather than else-ifs, so a topic matching more than one type
     * ends with the last matching block's result.
     */
    public void processReplyMsg(Topic localTopic, Topic rmTopic) {
        localTopic.setRmsgL(rmTopic.getSequence());
        RepliedMsg result = null;
        RepliedMsg.User user = null;

        if (rmTopic instanceof TextTopic) {
            TextReplyMsg trm = new TextReplyMsg();
            trm.setAts(rmTopic.getAts());
            trm.setReserve(rmTopic.getReserve());
            trm.setContent(((TextTopic) rmTopic).getText());
            result = trm;
        }

        // Media topics are split further by their contentType string. A null type, or any type
        // other than file, image or video, leaves result null, and nothing is attached to
        // localTopic.
        if (rmTopic instanceof MediaTopic) {
            String contentType = rmTopic.getContentType();
            if (contentType != null) {
                switch (contentType) {
                    case "file":
                        FileReplyMsg frm = new FileReplyMsg();
                        FileReplyMsg.FileReplyContent fileReplyContent = new FileReplyMsg.FileReplyContent();
                        fileReplyContent.setLength(((MediaTopic) rmTopic).getLength());
                        fileReplyContent.setLocalPath(((MediaTopic) rmTopic).getLocalPath());
                        fileReplyContent.setName(((MediaTopic) rmTopic).getName());
                        fileReplyContent.setCaption(((MediaTopic) rmTopic).getCaption());
                        fileReplyContent.setResourceId(((MediaTopic) rmTopic).getResourceId());
                        frm.setContent(fileReplyContent);
                        result = frm;
                        break;
                    case "image":
                        ImageRepliedMsg irm = new ImageRepliedMsg();
                        ImageRepliedMsg.ImageReplyContent imageReplyContent = new ImageRepliedMsg.ImageReplyContent();
                        imageReplyContent.setBig(((MediaTopic) rmTopic).getBig());
                        imageReplyContent.setLength(((MediaTopic) rmTopic).getLength());
                        imageReplyContent.setName(((MediaTopic) rmTopic).getName());
                        imageReplyContent.setRid(((MediaTopic) rmTopic).getResourceId());
                        imageReplyContent.setSmall(((MediaTopic) rmTopic).getSmall());
                        imageReplyContent.setTrid(((MediaTopic) rmTopic).gettResourceId());
                        imageReplyContent.setCaption(((MediaTopic) rmTopic).getCaption());
                        irm.setContent(imageReplyContent);
                        result = irm;
                        break;
                    case "video":
                        VideoReplyMsg videoreply = new VideoReplyMsg();
                        VideoReplyContent videoReplyContent = new VideoReplyContent();
                        videoReplyContent.setBig(((MediaTopic) rmTopic).getBig());
                        videoReplyContent.setLength(((MediaTopic) rmTopic).getLength());
                        videoReplyContent.setName(((MediaTopic) rmTopic).getName());
                        videoReplyContent.setRid(((MediaTopic) rmTopic).getResourceId());
                        videoReplyContent.setSmall(((MediaTopic) rmTopic).getSmall());
                        videoReplyContent.setTrid(((MediaTopic) rmTopic).gettResourceId());
                        videoreply.setContent(videoReplyContent);
                        result = videoreply;
                        break;
                }
            }
        }

        if (rmTopic instanceof LinkTopic) {
            LinkReplyMsg grm = new LinkReplyMsg();
            LinkReplyMsg.LinkReplyContent linkReplyContent = new LinkReplyMsg.LinkReplyContent();
            linkReplyContent.setDesp(((LinkTopic) rmTopic).getDesp());
            linkReplyContent.setIcon(((LinkTopic) rmTopic).getIcon());
            linkReplyContent.setTitle(((LinkTopic) rmTopic).getTitle());
            linkReplyContent.setUrl(((LinkTopic) rmTopic).getUrl());
            grm.setContent(linkReplyContent);
            result = grm;
        }

        if (rmTopic instanceof LocationTopic) {
            LocationReplyMsg lrm = new LocationReplyMsg();
            LocationReplyMsg.LocationReplyContent locationReplyContent = new LocationReplyMsg.LocationReplyContent();
            locationReplyContent.setAddress(((LocationTopic) rmTopic).getAddress());
            locationReplyContent.setLatitude(((LocationTopic) rmTopic).getLatitude());
            locationReplyContent.setLongitude(((LocationTopic) rmTopic).getLongitude());
            locationReplyContent.setCaption(((LocationTopic) rmTopic).getCaption());
            locationReplyContent.setName(((LocationTopic) rmTopic).getName());
            locationReplyContent.setZoom(((LocationTopic) rmTopic).getZoom());
            lrm.setContent(locationReplyContent);
            result = lrm;
        }
        // Common fields are set only when some branch produced a message. For an unsupported topic
        // type, setRepliedMsg is not called, so localTopic keeps whatever replied message it
        // already had.
        if (result != null) {
            result.setCreateTime(rmTopic.getCreateTime());
            result.setTeid(rmTopic.getTopicEntityId());
            result.setRecall(rmTopic.isRecalled());
            //处理Users相关
            SimpleUser simpleUser = rmTopic.getUser();
            // Only id, icon and name are copied into a new RepliedMsg.User. When the topic has no
            // user, setUser is not called on the result.
            if (simpleUser != null) {
                user = new RepliedMsg.User();
                user.setId(simpleUser.getId());
                user.setIcon(simpleUser.getIcon());
                user.setName(simpleUser.getName());
                result.setUser(user);
            }
            result.setId(rmTopic.getId());
            result.setSeq(rmTopic.getSequence());
            //添加对象
            localTopic.setRepliedMsg(result);
        }
    }
}
