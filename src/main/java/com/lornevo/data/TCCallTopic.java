/*
 * Represents a call-event message as a Topic subclass and turns its call type, caller,
 * participants and duration into a localized one-line summary. fromJsonObject passes the "content"
 * element to fromContentJsonElement, which fills the fields, and toContentJsonElement writes them
 * back in the same shape. getTitle then formats a string resource chosen by type, using getInfo to
 * collect the caller's name and the other participants. toForwardTopic copies the call fields onto
 * the base class's forward copy.
 */
package com.lornevo.data;

import acu.base.R;

import android.text.TextUtils;
import android.util.Log;

import com.lornevo.Json;
import com.lornevo.TimeUtil;
import com.lornevo.data.msgs.Topic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TCCallTopic extends Topic {
    private static final String TAG = "TCCallTopic";
    /**
     * Selects the summary in getTitle. Values 1 to 6 each pick their own string resources, and any
     * other value leaves title unchanged.
     */
    private int type;
    private String conferenceId;
    private int reEnter;
    private String callerId;
    /**
     * Holds the last summary computed by getTitle; it is never read from or written to JSON.
     */
    private String title;
    /**
     * Participants keyed by user id. Both the current user's id and callerId are looked up in it.
     */
    private Map<String, CallerBean> userMap;
    private int reason;
    /**
     * getTitle divides this by 1000 into whole seconds, so 1500 gives 1, and anything under 1000
     * counts as no duration.
     */
    private long duration;

    public String getCallerId() {
        // A null caller id reads as "".
        return callerId == null ? "" : callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /**
     * Returns "" without touching title when userMap is null. Otherwise the switch picks a string
     * resource by type, formats it with names from getInfo and getParticipant, stores the result
     * in title and returns it.
     */
    public String getTitle() {
        if (userMap == null) {
            return "";
        }
        StringBuilder partisions = new StringBuilder();
        // For example, a duration of 65000 gives sec 65, which cases 3 and 4 pass to
        // TimeUtil.secToTime, while 999 gives 0 and selects the no-duration string.
        long sec = duration / 1000;
        // Must run before the switch. Besides returning the caller's name, it fills partisions,
        // which cases 2 to 5 format.
        String callName = getInfo(partisions);
        switch (type) {
            case 1:
                CallerBean callerBean = userMap.get(callerId);
                if (callerBean != null) {
                    Log.d(TAG, "getTitle: caller id" + callerId + "user map" + userMap);
                    // getParticipant rebuilds the same participant list as partisions. When that
                    // list is empty, only the caller's name is formatted.
                    if (TextUtils.isEmpty(getParticipant())) {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.not_answer_with_nopeople), callerBean.getName());
                    } else {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.not_answer), callerBean.getName(), getParticipant());
                    }
                }
                break;
            case 2:
                /**
                 * 接受人拒绝
                 */
                if (TextUtils.isEmpty(partisions.toString())) {
                    // Reached when userMap holds no one besides the current user and the caller.
                    title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.reject_call), callName);
                } else {
                    title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.rejetc_with_partision), callName, partisions.toString());
                }

                break;
            case 3:
                /**
                 * 挂断
                 */

                //有效通话
                if (sec > 0) {
                    // In cases 3 and 4, if the current user placed the call the formatted name is
                    // the partisions list of the other side; otherwise it is the caller's name.
                    // String.format calls toString on the builder.
                    if (com.lornevo.runtime.Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.user_has_hangup), partisions, TimeUtil.secToTime(sec));
                    } else {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.user_has_hangup), callName, TimeUtil.secToTime(sec));
                    }
                } else {
                    if (com.lornevo.runtime.Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.user_has_hungup), partisions);
                    } else {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.user_has_hungup), callName);
                    }
                }
                break;
            case 4:
                if (sec > 0) {
                    if (com.lornevo.runtime.Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.call_end_with_duration), partisions, TimeUtil.secToTime(sec));
                    } else {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.call_end_with_duration), callName, TimeUtil.secToTime(sec));
                    }
                } else {
                    if (com.lornevo.runtime.Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.call_end_with_noduration), partisions);
                    } else {
                        title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.call_end_with_noduration), callName);
                    }
                }
                break;
            case 5:
                // Names the other participants regardless of who placed the call.
                title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.call_not_resp), partisions);
                break;
            case 6:
                // Both branches format the caller's name; only the string resource differs,
                // depending on whether the current user placed the call.
                if (com.lornevo.runtime.Runtime.getInstance().getUserId().equals(callerId)) {
                    title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.your_call_cancel), callName);
                } else {
                    title = String.format(com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.caller_cancel_call), callName);
                }
                break;
            default:
                break;
        }
        // title is only assigned inside the switch. A type matching no case, or type 1 with no map
        // entry for the caller, returns the previous result, or "" on a fresh object.
        return title != null ? title : "";
    }

    /**
     * Copies userMap before removing the current user and the caller, so the stored map stays
     * intact. The remaining names are joined with " ,  " and the last gets no separator, so {me,
     * caller, B, C} yields "B ,  C" in HashMap iteration order, which is not fixed.
     */
    private String getParticipant() {
        if (userMap == null) {
            return "";
        }
        Map<String, CallerBean> userMapT = new HashMap<>(userMap);
        StringBuilder partisions = new StringBuilder();
        userMapT.remove(com.lornevo.runtime.Runtime.getInstance().getUserId());
        userMapT.remove(callerId);
        int i = 0;
        for (CallerBean value : userMapT.values()) {
            if (i != userMapT.size() - 1) {
                partisions.append(value.getName());
                partisions.append(" ,  ");
            } else {
                partisions.append(value.name);
            }
            i++;
        }
        return partisions.toString();
    }

    /**
     * Applies the same filtering and joining as getParticipant but writes into the caller's
     * builder. The return value is the caller's name, or "" if callerId has no entry.
     */
    private String getInfo(StringBuilder partisions) {
        if (userMap == null) {
            return "";
        }
        Map<String, CallerBean> userMapT = new HashMap<>(userMap);
        String fromUserName = "";
        CallerBean fromBean = userMapT.get(callerId);
        if (fromBean != null) {
            fromUserName = fromBean.getName();
        }
        userMapT.remove(com.lornevo.runtime.Runtime.getInstance().getUserId());
        userMapT.remove(callerId);
        int i = 0;
        for (CallerBean value : userMapT.values()) {
            if (i != userMapT.size() - 1) {
                partisions.append(value.getName());
                partisions.append(" ,  ");
            } else {
                partisions.append(value.name);
            }
            i++;
        }
        return fromUserName;
    }

    public Map<String, CallerBean> getUserMap() {
        return userMap;
    }

    public void setUserMap(Map<String, CallerBean> userMap) {
        this.userMap = userMap;
    }

    @Override
    public JsonElement toContentJsonElement() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        if (conferenceId != null)
            jsonObject.addProperty("conferenceId", conferenceId);
        jsonObject.addProperty("reEnter", reEnter);
        jsonObject.addProperty("callerId", callerId);
        jsonObject.addProperty("duration", duration);
        jsonObject.addProperty("reason", reason);
        if (userMap != null) {
            JsonObject mapJson = new JsonObject();
            for (String key : userMap.keySet()) {
                CallerBean callerBean = userMap.get(key);
                JsonObject callerJson = new JsonObject();
                if (callerBean != null) {
                    callerJson.addProperty("type", callerBean.type);
                    callerJson.addProperty("id", callerBean.idX);
                    callerJson.addProperty("name", callerBean.name);
                }
                mapJson.add(key, callerJson);
            }
            jsonObject.add("userMap", mapJson);
        }
        return jsonObject;
    }

    @Override
    public void fromContentJsonElement(JsonElement contentJsonObject) {
        super.fromContentJsonElement(contentJsonObject);
        if (contentJsonObject != null && contentJsonObject.isJsonObject()) {
            JsonObject txtJsonObject = contentJsonObject.getAsJsonObject();
            if (txtJsonObject != null) {
                JsonElement tmpElement = txtJsonObject.get("conferenceId");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    conferenceId = tmpElement.getAsString();
                }

                tmpElement = txtJsonObject.get("callerId");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    callerId = tmpElement.getAsString();
                }

                tmpElement = txtJsonObject.get("reason");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    reason = tmpElement.getAsInt();
                }

                tmpElement = txtJsonObject.get("type");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    type = tmpElement.getAsInt();
                }

                tmpElement = txtJsonObject.get("duration");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    duration = tmpElement.getAsLong();
                }

                tmpElement = txtJsonObject.get("reEnter");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    reEnter = tmpElement.getAsInt();
                }

                tmpElement = txtJsonObject.get("userMap");
                if (tmpElement != null && !tmpElement.isJsonNull()) {
                    JsonObject mapJsonObject = tmpElement.getAsJsonObject();
                    // Captures the full Map<String, CallerBean> type, which Map.class alone cannot
                    // express after generic erasure.
                    Type type = new TypeToken<Map<String, CallerBean>>() {
                    }.getType();
                    userMap = Json.getInstance().fromJson(mapJsonObject, type);
                    Log.d(TAG, "fromContentJsonElement: " + userMap);

                }
            }
        }
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        super.fromJsonObject(jsonObject);

        if (jsonObject == null)
            return;

        super.fromJsonObject(jsonObject);
        JsonElement contentJsonElement = jsonObject.get("content");
        if(contentJsonElement!=null){
            fromContentJsonElement(contentJsonElement);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getReEnter() {
        return reEnter;
    }

    public void setReEnter(int reEnter) {
        this.reEnter = reEnter;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    private long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "TCCallTopic{" +
                "type=" + type +
                ", conferenceId='" + conferenceId + '\'' +
                ", reEnter=" + reEnter +
                ", callerId='" + callerId + '\'' +
                ", title='" + title + '\'' +
                ", userMap=" + userMap +
                ", reason=" + reason +
                ", duration=" + duration +
                '}';
    }

    /**
     * Takes an int although duration is a long, so toForwardTopic assigns the field directly to
     * keep values above the int range.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public Topic toForwardTopic() {
        // Relies on the base copy being a TCCallTopic. userMap is passed by reference, so the
        // forward copy shares the same map object.
        TCCallTopic forwardTopic = (TCCallTopic) super.toForwardTopic();
        forwardTopic.setConferenceId(conferenceId);
        forwardTopic.setType(type);
        forwardTopic.setReEnter(reEnter);
        forwardTopic.setCallerId(callerId);
        forwardTopic.setReason(reason);
        forwardTopic.duration = duration;
        forwardTopic.setUserMap(userMap);

        return forwardTopic;
    }

    /**
     * Participant entry filled by the map parse in fromContentJsonElement; the JSON key "id" is
     * mapped onto idX.
     */
    public static class CallerBean {
        private int type;
        @SerializedName("id")
        private String idX;
        private String name;


        @Override
        public String toString() {
            return "CallerBean{" +
                    "type=" + type +
                    ", idX='" + idX + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getIdX() {
            return idX;
        }

        public void setIdX(String idX) {
            this.idX = idX;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
