/*
 * Holds a call configuration as received in JSON: server endpoints, the ICE server list, timeouts
 * and retry limits, call and RTC type codes, bandwidth and resolution, participant limits, and the
 * host names kept in the nested Hosts object. fromJsonObject reads a Gson JsonObject key by key
 * through the FIELD_ constants. For most keys it overwrites a field only when the key is present
 * and not JSON null, so defaults and values set earlier through setters survive a payload that
 * omits them. Each ICE entry is parsed by IceServerConfig and the hosts object by Hosts. The
 * remaining fields are set and read through plain accessors.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The block below is a sample payload whose keys match the FIELD_ constants; fromJsonObject also
 * reads SenderID, teid, hosts and focusUserJid, which the sample lacks.
 */
public class WebRTCConfig implements Serializable {

    /**
     *  "server": "http://192.168.1.68:8080/rtcconf",
     *   "serverSfu": "http://192.168.1.68:8080/rtcconf",
     *   "ice": [
     *     {
     *       "url": "stun:iceserver1",
     *       "username": "user",
     *       "credentials": "password"
     *     },
     *     {
     *       "url": "stun:iceserver2",
     *       "username": "user",
     *       "credentials": "password"
     *     },
     *     {
     *       "url": "turn:iceserver3",
     *       "username": "user",
     *       "credentials": "password"
     *     }
     *   ],
     *   "expire": 60000,
     *   "retryWait": 10000,
     *   "signalMaxRetry": 2,
     *   "httpMaxRetry": 3,
     *   "audioBandwidth": 0,
     *   "videoBandwidth": 500,
     *   "resolution": 640,
     *   "maxParticipants": 4,
     *   "maxViews": 4,
     *   "SenderDisplayName": "DisplayName1234567",
     *   "RtcType" ： 0,
     *   "CallType": 1,
     *   "VideoCall": 1,
     *   "SessionID": "2113",
     *   "Title": "8888888",
     */

    public static final String FIELD_SERVER = "server";//服务器地址
    public static final String FIELD_SERVERSFU = "serverSfu";
    /**
     * Expected to hold a JSON array whose object elements each become one IceServerConfig; any
     * other value type is ignored.
     */
    public static final String FIELD_ICE = "ice";//存储ice的信息
    /**
     * Read as a long into expireTime, replacing its 60000 default only when the key is present.
     */
    public static final String FIELD_EXPIRE = "expire";

    /**
     * 呼叫类型
     */
    public static final String FIELD_CALLTYPE = "CallType";
    /**
     * 是否是视频通话
     */
    public static final String FIELD_VIDEOCALL = "VideoCall";

    public static final String FIELD_SESSIONID = "SessionID";//会话id
    public static final String FIELD_SIGNALRETRYWAIT = "retryWait";
    public static final String FIELD_SIGNALMAXRETRY = "signalMaxRetry";
    public static final String FIELD_HTTPMAXRETRY = "httpMaxRetry";
    public static final String FIELD_TITLE = "Title";
    public static final String FIELD_WEBRCT_CONNECTTIMEOUT = "timeout";
    public static final String FIELD_SENDERID = "SenderID";//存储发送者id
    public static final String FIELD_SENDERDISPLAYNAME = "SenderDisplayName";//显示对方个人名称

    public static final String FIELD_TEID = "teid";
    public static final String FIELD_RTCTYPE = "RtcType";
    public static final String FIELD_AUDIOBANDWIDTH = "audioBandwidth";
    public static final String FIELD_VIDEOBANDWIDTH = "videoBandwidth";
    public static final String FIELD_RESOLUTION = "resolution";
    /**
     * Must be a JSON object to be read at all; its four inner keys are the Hosts.FIELD_ constants.
     */
    public static final String FIELD_HOSTS = "hosts";//存储xmpp域名
    /**
     * The value is stored in focusUserid, whose name drops the Jid suffix of this key.
     */
    public static final String FIELD_FOCUSUSERJID = "focusUserJid";
    public static final String FIELD_MAXPARTICIPANTS = "maxParticipants";
    public static final String FIELD_MAXVIEWS = "maxViews";

    /**
     * These two put 0 for group chat and 1 for single chat, the reverse of RTCTYPE_ONEPERSON and
     * RTCTYPE_GROUP below, so the two pairs cannot stand in for each other.
     */
    public static final int GROUPCHAT_VIDEOCALL = 0;//群聊视频通话
    public static final int SINGLECHAT_VIDEOCALL = 1;//单人聊天视屏通话
    public static final int RTCTYPE_ONEPERSON = 0;
    public static final int RTCTYPE_GROUP = 1;

    /**
     * Codes for the CallType value; fromJsonObject stores whatever integer arrives without
     * checking it against this range of 0 to 4.
     */
    public static final int CALLTYPE_VIDEO = 0;
    public static final int CALLTYPE_AUDIO = 1;
    public static final int CALLTYPE_VOICE = 2;
    public static final int CALLTYPE_PTT_NORMAL = 3;
    public static final int CALLTYPE_PTT_INTERACTIVE = 4;

    /**
     * Object under the "hosts" key with four string entries, each left null unless its key
     * arrives. It is an inner, non-static class, so every instance is bound to the WebRTCConfig
     * that created it, and Java serialization of a Hosts also writes that enclosing object.
     */
    public class Hosts implements Serializable{
        public static final String FIELD_BRIDGE = "bridge";
        public static final String FIELD_DOMAIN = "domain";
        public static final String FIELD_FOCUS = "focus";
        public static final String FIELD_MUC = "muc";

        private String bridge;
        private String domain;
        private String focus;
        private String muc;

        @Override
        public String toString() {
            return "Hosts{" +
                    "bridge='" + bridge + '\'' +
                    ", domain='" + domain + '\'' +
                    ", focus='" + focus + '\'' +
                    ", muc='" + muc + '\'' +
                    '}';
        }

        /**
         * Copies each of the four keys that is present and not JSON null, keeping the current
         * value otherwise; a null root returns at once. getAsString throws if a value is a nested
         * JSON object, while a number such as 5 comes back as the text "5".
         */
        public void fromJsonObject(JsonObject root) {
            if (root == null || !root.isJsonObject()) {
                return;
            }
            JsonElement sub = root.get(FIELD_BRIDGE);
            if (sub != null && !sub.isJsonNull()) {
                bridge = sub.getAsString();
            }
            sub = root.get(FIELD_DOMAIN);
            if (sub != null && !sub.isJsonNull()) {
                domain = sub.getAsString();
            }
            sub = root.get(FIELD_FOCUS);
            if (sub != null && !sub.isJsonNull()) {
                focus = sub.getAsString();
            }
            sub = root.get(FIELD_MUC);
            if (sub != null && !sub.isJsonNull()) {
                muc = sub.getAsString();
            }
        }

        public String getBridge() {
            return bridge;
        }

        public void setBridge(String bridge) {
            this.bridge = bridge;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getFocus() {
            return focus;
        }

        public void setFocus(String focus) {
            this.focus = focus;
        }

        public String getMuc() {
            return muc;
        }

        public void setMuc(String muc) {
            this.muc = muc;
        }
    }



    private String server;//存储服务地址
    private String serverSfu;
    /**
     * Stays null until a non-empty "ice" array arrives; each such array replaces the list rather
     * than adding to it.
     */
    private List<IceServerConfig> iceServerConfigs;
    private String senderId;
    /**
     * 显示对方个人名称
     */
    private String senderDisplayName;
    /**
     * 显示群名称
     */
    private String title;
    private String sessionId;
    private String teId;
    /**
     * Milliseconds, like webRtcConnectTimeout below, where 30 * 1000 is noted as 30 seconds; 60 *
     * 1000 is 60000, one minute.
     */
    private long expireTime = 60 * 1000L;
    private long webRtcConnectTimeout = 30 * 1000L; //超时30秒
    /**
     * These three stay 0 until fromJsonObject reads retryWait, signalMaxRetry and httpMaxRetry.
     */
    private long retrywaitTime;
    private int signalMaxRetry;
    private int httpMaxRetry;
    /**
     * Boxed so that null can mean the key never arrived; unboxing the getter's result into an int
     * while it is null throws NullPointerException.
     */
    private Integer callType;
    private Integer videoCall;
    private Integer rtcType;
    /**
     * Default to 0 when the payload omits them; the sample sends 0 audio and 500 video bandwidth
     * and resolution 640.
     */
    private int videoBandwidth;
    private int audioBandwidth;
    private int resolution;
    private Hosts hosts;
    private String focusUserid;
    private int maxParticipants;
    private int maxViews;
    //对方的本机显示图标
    private String remoteLocalIconPath;
    /**
     * Public, and assigned once per instance by the constructor to a random value from 1 to 100.
     */
    public int sendIqId;

    private String jingleSid;


    public WebRTCConfig() {
        // Math.random() lies in [0, 1), so times 100 gives [0, 100), plus 1 gives [1, 101), and
        // the int cast truncates to 1..100; for example 0.4237 gives 43.37 and then 43.
        sendIqId = (int)((Math.random()*100f)+1);
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Integer getCallType() {
        return callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
    }

    public Integer getVideoCall() {
        return videoCall;
    }

    public void setVideoCall(Integer videoCall) {
        this.videoCall = videoCall;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getRemoteLocalIconPath() {
        return remoteLocalIconPath;
    }

    public void setRemoteLocalIconPath(String remoteLocalIconPath) {
        this.remoteLocalIconPath = remoteLocalIconPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getRetrywaitTime() {
        return retrywaitTime;
    }

    public void setRetrywaitTime(long retrywaitTime) {
        this.retrywaitTime = retrywaitTime;
    }

    public int getSignalMaxRetry() {
        return signalMaxRetry;
    }

    public void setSignalMaxRetry(int signalMaxRetry) {
        this.signalMaxRetry = signalMaxRetry;
    }

    public int getHttpMaxRetry() {
        return httpMaxRetry;
    }

    public void setHttpMaxRetry(int httpMaxRetry) {
        this.httpMaxRetry = httpMaxRetry;
    }

    public long getWebRtcConnectTimeout() {
        return webRtcConnectTimeout;
    }

    public void setWebRtcConnectTimeout(long webRtcConnectTimeout) {
        this.webRtcConnectTimeout = webRtcConnectTimeout;
    }

    public List<IceServerConfig> getIceServerConfigs() {
        return iceServerConfigs;
    }

    public void setIceServerConfigs(List<IceServerConfig> iceServerConfigs) {
        this.iceServerConfigs = iceServerConfigs;
    }

    public Integer getRtcType() {
        return rtcType;
    }

    public void setRtcType(Integer rtcType) {
        this.rtcType = rtcType;
    }

    public String getServerSfu() {
        return serverSfu;
    }

    public void setServerSfu(String serverSfu) {
        this.serverSfu = serverSfu;
    }

    public int getVideoBandwidth() {
        return videoBandwidth;
    }

    public void setVideoBandwidth(int videoBandwidth) {
        this.videoBandwidth = videoBandwidth;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public void setAudioBandwidth(int audioBandwidth) {
        this.audioBandwidth = audioBandwidth;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public Hosts getHosts() {
        return hosts;
    }

    public void setHosts(Hosts hosts) {
        this.hosts = hosts;
    }

    public String getFocusUserid() {
        return focusUserid;
    }

    public void setFocusUserid(String focusUserid) {
        this.focusUserid = focusUserid;
    }

    public String getJingleSid() {
        return jingleSid;
    }

    public void setJingleSid(String jingleSid) {
        this.jingleSid = jingleSid;
    }

    public int getMaxParticipants() {
        return maxParticipants;
    }

    public void setMaxParticipants(int maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    public int getMaxViews() {
        return maxViews;
    }

    public void setMaxViews(int maxViews) {
        this.maxViews = maxViews;
    }

    /**
     * Merges a payload into this object: each key that is present replaces its field, and absent
     * or JSON-null keys leave the field as it was, so two calls with partial payloads keep values
     * from both. Numeric fields use getAsInt or getAsLong, which also accept numeric text such as
     * "2" but throw NumberFormatException on other text; string fields accept numbers too, so a
     * SessionID of 2113 becomes "2113".
     */
    public void fromJsonObject(JsonObject root) {
        if (root == null || !root.isJsonObject()) {
            return;
        }
        JsonElement sub = root.get(FIELD_SERVER);
        if (sub != null && !sub.isJsonNull()) {
            server = sub.getAsString();
        }
        sub = root.get(FIELD_SERVERSFU);
        if (sub != null && !sub.isJsonNull()) {
            serverSfu = sub.getAsString();
        }
        // Only an array is handled; a missing key, JSON null or any other type leaves
        // iceServerConfigs untouched, and so does an empty array because of the size check below.
        sub = root.get(FIELD_ICE);
        if (sub != null && sub.isJsonArray()) {
            JsonArray jarray =  sub.getAsJsonArray();
            if (jarray != null && jarray.size() > 0) {
                // A fresh list replaces the old one and keeps array order, so three object entries
                // give a list of three.
                iceServerConfigs = new ArrayList<>();
                for (int i =0; i < jarray.size(); i++) {
                    JsonElement obj = jarray.get(i);

                    // Elements that are not objects, such as a bare string or nested array, are
                    // skipped without affecting the rest of the list.
                    if (obj != null && obj.isJsonObject()) {
                        IceServerConfig config = new IceServerConfig();
                        config.fromJsonObject(obj.getAsJsonObject());
                        iceServerConfigs.add(config);
                    }
                }
            }
        }
        // Stored as given; the sample value 1 equals CALLTYPE_AUDIO.
        sub = root.get(FIELD_CALLTYPE);
        if (sub != null && !sub.isJsonNull()) {
            callType = sub.getAsInt();
        }
        sub = root.get(FIELD_VIDEOCALL);
        if (sub != null && !sub.isJsonNull()) {
            videoCall = sub.getAsInt();
        }
        sub = root.get(FIELD_SENDERID);
        if (sub != null && !sub.isJsonNull()) {
            senderId = sub.getAsString();
        }
        sub = root.get(FIELD_SENDERDISPLAYNAME);
        if (sub != null && !sub.isJsonNull()) {
            senderDisplayName = sub.getAsString();
        }
        sub = root.get(FIELD_TITLE);
        if (sub != null && !sub.isJsonNull()) {
            title = sub.getAsString();
        }
        sub = root.get(FIELD_SESSIONID);
        if (sub != null && !sub.isJsonNull()) {
            sessionId = sub.getAsString();
        }
        sub = root.get(FIELD_TEID);
        if (sub != null && !sub.isJsonNull()) {
            teId = sub.getAsString();
        }
        // When the key is absent, expireTime keeps its 60000 default or whatever a setter stored.
        sub = root.get(FIELD_EXPIRE);
        if (sub != null && !sub.isJsonNull()) {
            expireTime = sub.getAsLong();
        }
        sub = root.get(FIELD_SIGNALRETRYWAIT);
        if (sub != null && !sub.isJsonNull()) {
            retrywaitTime = sub.getAsLong();
        }
        sub = root.get(FIELD_SIGNALMAXRETRY);
        if (sub != null && !sub.isJsonNull()) {
            signalMaxRetry = sub.getAsInt();
        }
        sub = root.get(FIELD_HTTPMAXRETRY);
        if (sub != null && !sub.isJsonNull()) {
            httpMaxRetry = sub.getAsInt();
        }
        sub = root.get(FIELD_RTCTYPE);
        if (sub != null && !sub.isJsonNull()) {
            rtcType = sub.getAsInt();
        }
        sub = root.get(FIELD_AUDIOBANDWIDTH);
        if (sub != null && !sub.isJsonNull()) {
            audioBandwidth = sub.getAsInt();
        }
        sub = root.get(FIELD_VIDEOBANDWIDTH);
        if (sub != null && !sub.isJsonNull()) {
            videoBandwidth = sub.getAsInt();
        }
        sub = root.get(FIELD_RESOLUTION);
        if (sub != null && !sub.isJsonNull()) {
            resolution = sub.getAsInt();
        }
        // The Hosts is filled completely before being assigned, so if getAsString throws inside it
        // the previous hosts stays; a non-object value is ignored.
        sub = root.get(FIELD_HOSTS);
        if (sub != null && sub.isJsonObject()) {
            Hosts obj = new Hosts();
            obj.fromJsonObject(sub.getAsJsonObject());
            hosts = obj;
        }
        sub = root.get(FIELD_FOCUSUSERJID);
        if (sub != null && !sub.isJsonNull()) {
            focusUserid = sub.getAsString();
        }
        // maxParticipants and maxViews stay 0 when their keys are missing; the sample sends 4 for
        // each.
        sub = root.get(FIELD_MAXPARTICIPANTS);
        if (sub != null && !sub.isJsonNull()) {
            maxParticipants = sub.getAsInt();
        }
        sub = root.get(FIELD_MAXVIEWS);
        if (sub != null && !sub.isJsonNull()) {
            maxViews = sub.getAsInt();
        }
    }

    /**
     * Lists every field, including those fromJsonObject never sets such as remoteLocalIconPath,
     * sendIqId and jingleSid; the ICE list prints through List.toString, which calls each
     * IceServerConfig's toString.
     */
    @Override
    public String toString() {
        return "WebRTCConfig{" +
                "server='" + server + '\'' +
                ", serverSfu='" + serverSfu + '\'' +
                ", iceServerConfigs=" + iceServerConfigs +
                ", senderId='" + senderId + '\'' +
                ", senderDisplayName='" + senderDisplayName + '\'' +
                ", title='" + title + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", teId='" + teId + '\'' +
                ", expireTime=" + expireTime +
                ", webRtcConnectTimeout=" + webRtcConnectTimeout +
                ", retrywaitTime=" + retrywaitTime +
                ", signalMaxRetry=" + signalMaxRetry +
                ", httpMaxRetry=" + httpMaxRetry +
                ", callType=" + callType +
                ", videoCall=" + videoCall +
                ", rtcType=" + rtcType +
                ", videoBandwidth=" + videoBandwidth +
                ", audioBandwidth=" + audioBandwidth +
                ", resolution=" + resolution +
                ", hosts=" + hosts +
                ", focusUserid='" + focusUserid + '\'' +
                ", remoteLocalIconPath='" + remoteLocalIconPath + '\'' +
                ", sendIqId=" + sendIqId +
                ", jingleSid='" + jingleSid + '\'' +
                ", maxParticipants=" + maxParticipants +
                ", maxViews=" + maxViews +
                '}';
    }

    /**
     * Returns the same "server" key as FIELD_SERVER.
     */
    public static String getFieldServer() {
        return FIELD_SERVER;
    }
}
