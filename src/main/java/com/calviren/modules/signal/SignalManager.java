/*
 * Contract for a signalling session. start yields a promise of a JSON object, stop ends the
 * session, sendData sends IM data, and getMediaUsers lists the current users. Every event name
 * carries the "signal" prefix; for example, e_MESSAGE_USER_ADDED is "signal.data.UserAdded".
 */
package com.calviren.modules.signal;

import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.promise.Promise;

import java.util.List;

public interface SignalManager {
    String EVENT_PREFIX = "signal";

    String e_CLOSED = EVENT_PREFIX + ".closed";
    String e_ERROR = EVENT_PREFIX + ".error";
    String e_JOINED = EVENT_PREFIX + ".joined";

    String e_MESSAGE_USER_ADDED = EVENT_PREFIX + ".data.UserAdded";
    String e_MESSAGE_USER_CHANGED = EVENT_PREFIX + ".data.UserChanged";
    String e_MESSAGE_USER_LEFT = EVENT_PREFIX + ".data.UserLeft";

    /**
     * Values accepted for the toWhat argument of switchAudio and switchVideo.
     */
    int SWITCH_ON = 1;
    int SWITCH_OFF = 2;

    Promise<JSONObject> start();

    void stop();

    Promise<IMResult> sendData(IMData data);

    List<MediaUser> getMediaUsers();

    void switchAudio(int toWhat);
    void switchVideo(int toWhat);
}
