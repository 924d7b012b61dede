package com.lornevo.util;

import com.lornevo.data.EntityData;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.runtime.Runtime;

import org.util.SortedMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat server helpers: what a sync sends, the read endpoint, and the UI events that tell the
 * lists to refresh.
 */
public class AcuServerUtils {
    /** Longest text kept as a chat's latest message. */
    static final int SHORT_TEXT_LENGTH = 100;

    private AcuServerUtils() {
    }

    /** The URL that read marks of a chat are posted to. */
    public static String getRobotRequestMapping(String teId) {
        return Conf.getAcuChatServer() + "/rest/apis/robot/read?id=" + teId;
    }

    public static String getShortLatestText(String text) {
        if (text == null || text.length() <= SHORT_TEXT_LENGTH) {
            return text;
        }
        return text.substring(0, SHORT_TEXT_LENGTH);
    }

    /** What the client knows of every chat and service entry, sent with a sync request. */
    public static EntityData[] getSyncEntityData() {
        List<EntityData> list = new ArrayList<>();
        SortedMap<String, TopicEntity> tes = Runtime.getInstance().getAllTopicEntity();
        if (tes != null) {
            for (TopicEntity te : tes.values()) {
                EntityData d = new EntityData();
                d.fromTopicEntity(te);
                list.add(d);
            }
        }
        SortedMap<String, UrlEntity> ues = Runtime.getInstance().getAllUrlEntity();
        if (ues != null) {
            for (UrlEntity ue : ues.values()) {
                EntityData d = new EntityData();
                d.fromUrlEntity(ue);
                list.add(d);
            }
        }
        return list.toArray(new EntityData[0]);
    }

    private static void post(Event e) {
        List<Event> list = new ArrayList<>(1);
        list.add(e);
        EventManager.getInstance().processUIEvents(list);
    }

    public static void notifySessionListChanged() {
        post(new SessionListChangedEvent());
    }

    public static void notifySessionListChanged(int eventType, String teId) {
        SessionListChangedEvent e = new SessionListChangedEvent();
        e.setEventType(eventType);
        e.setTeId(teId);
        post(e);
    }

    public static void notifyLauncerLsitChanged() {
        post(new SpringboardChangedEvent());
    }

    /** Download progress (0 to 100) of a sticker suit, for the sticker lists. */
    public static void notifyStickerSuitListChanged(String categoryId, String suitId, int proNum) {
        StickerSuitChangedEvent e = new StickerSuitChangedEvent();
        e.setCategoryId(categoryId);
        e.setSuitId(suitId);
        e.setProNum(proNum);
        post(e);
    }
}
