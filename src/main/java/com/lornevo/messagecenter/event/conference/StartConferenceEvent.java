/*
 * Event payload that announces a new conference to invitees. It carries an event uid, an invite
 * time and a nested ConferenceBean with the call settings and a participant map of User entries.
 * The constructor stamps the inherited start-conference code into both the base type and
 * eventType. The Gson annotations on ConferenceBean control how its JSON keys map onto fields.
 * ConferenceBean and User implement Serializable, so the conference object can be passed as a
 * Java-serialized value apart from the event.
 */
package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class StartConferenceEvent extends Event {

    private int eventType;
    private String eventUid;
    /**
     * Set only through setInviteTime. It is not part of toString, so it never shows up in logged
     * output.
     */
    private long inviteTime;
    /**
     * Holds the whole call description. The event fields above only identify the event, while call
     * parameters and participants live in this bean.
     */
    private ConferenceBean conference;

    public StartConferenceEvent() {
        setType(TYPE_START_CONFERENCE);
        setEventType(TYPE_START_CONFERENCE);
    }

    public long getInviteTime() {
        return this.inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventUid() {
        return this.eventUid;
    }

    public void setEventUid(String eventUid) {
        this.eventUid = eventUid;
    }

    public ConferenceBean getConference() {
        return this.conference;
    }

    public void setConference(ConferenceBean conference) {
        this.conference = conference;
    }

    /**
     * Leaves out inviteTime and the inherited type. The conference part is printed through
     * ConferenceBean.toString.
     */
    @Override
    public String toString() {
        return "StartConferenceEvent{" +
                "eventType=" + eventType +
                ", eventUid='" + eventUid + '\'' +
                ", conference=" + conference +
                '}';
    }

    /**
     * Call settings for a conference: the id, call type, caller, several timeouts and a ping
     * interval, the participants, the start time and an action code. Units for the timeouts are
     * not fixed here; callers pass and read them as they are.
     */
    public static class ConferenceBean implements Serializable {

        /**
         * Under Gson the JSON key "id" fills idX. Renaming the field is safe for JSON, but
         * changing this annotation breaks parsing of incoming payloads.
         */
        @SerializedName("id")
        private String idX;
        private int callType;
        private String callerId;
        private int responseTimeout;
        private long wsConnectTimeout;
        private long p2pConnectTimeout;
        private int p2pPingTimeout;
        private int p2pPingInterval;
        /**
         * Maps a string key to each participant's display data. toString prints it through the
         * map's own toString, which calls User.toString for each value.
         */
        private Map<String, User> userMap;
        private long startTime;
        @Expose
        public int action;

        public long getStartTime() {
            return startTime;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public String getIdX() {
            return this.idX;
        }

        public void setIdX(String idX) {
            this.idX = idX;
        }

        public int getCallType() {
            return this.callType;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public String getCallerId() {
            return this.callerId;
        }

        public void setCallerId(String callerId) {
            this.callerId = callerId;
        }

        public int getResponseTimeout() {
            return this.responseTimeout;
        }

        public void setResponseTimeout(int responseTimeout) {
            this.responseTimeout = responseTimeout;
        }

        public long getWsConnectTimeout() {
            return this.wsConnectTimeout;
        }

        public void setWsConnectTimeout(long wsConnectTimeout) {
            this.wsConnectTimeout = wsConnectTimeout;
        }

        public long getP2pConnectTimeout() {
            return this.p2pConnectTimeout;
        }

        public void setP2pConnectTimeout(long p2pConnectTimeout) {
            this.p2pConnectTimeout = p2pConnectTimeout;
        }

        public int getP2pPingTimeout() {
            return this.p2pPingTimeout;
        }

        public void setP2pPingTimeout(int p2pPingTimeout) {
            this.p2pPingTimeout = p2pPingTimeout;
        }

        public int getP2pPingInterval() {
            return this.p2pPingInterval;
        }

        public void setP2pPingInterval(int p2pPingInterval) {
            this.p2pPingInterval = p2pPingInterval;
        }

        public Map<String, User> getUserMap() {
            return this.userMap;
        }

        public void setUserMap(Map<String, User> userMap) {
            this.userMap = userMap;
        }

        /**
         * Leaves out action. Every other field of the bean is included, in declaration order.
         */
        @Override
        public String toString() {
            return "ConferenceBean{" +
                    "idX='" + idX + '\'' +
                    ", callType=" + callType +
                    ", callerId='" + callerId + '\'' +
                    ", responseTimeout=" + responseTimeout +
                    ", wsConnectTimeout=" + wsConnectTimeout +
                    ", p2pConnectTimeout=" + p2pConnectTimeout +
                    ", p2pPingTimeout=" + p2pPingTimeout +
                    ", p2pPingInterval=" + p2pPingInterval +
                    ", userMap=" + userMap +
                    ", startTime=" + startTime +
                    '}';
        }

        /**
         * Display data for one conference participant: a name and an icon string. It is
         * Serializable so that entries inside userMap do not block Java serialization of the bean,
         * provided the map implementation itself is serializable.
         */
        public static class User implements Serializable {

            private String icon;
            private String name;

            @Override
            public String toString() {
                return "User{" +
                        "name='" + name + '\'' +
                        ", icon='" + icon + '\'' +
                        '}';
            }

            public String getName() {
                return this.name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return this.icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }
}
