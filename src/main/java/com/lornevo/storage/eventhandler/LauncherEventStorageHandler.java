package com.lornevo.storage.eventhandler;

import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.DeleteUrlEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.messagecenter.event.UpdateUrlEntityEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.LauncherEventDBHelper;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import org.exception.MException;
import org.util.SortedMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Url entity (launcher) events 51 add, 52 update, 53 delete: the launcher table and the runtime
 * map follow them, and the springboard lists are told.
 */
public class LauncherEventStorageHandler extends LauncherEventDBHelper {

    private static final String TAG = "LauncherEventStorageHandler";

    @Override
    public void handleEvent(Event event) throws MException {
        SortedMap<String, UrlEntity> allUes = Runtime.getInstance().getAllUrlEntity();
        switch (event.getType()) {
            case Event.TYPE_ADDURLENTITY: {
                UrlEntity ue = getUrlEntityFromEvent(event);
                if (ue == null || ue.getId() == null) {
                    return;
                }
                // A launcher that is already stored is replaced by the new one.
                deleteLaucher(ue.getId());
                addLauncher(ue);
                allUes.put(ue.getId(), ue);
                DataUtil.sortLauncherLogic(allUes);
                break;
            }
            case Event.TYPE_UPDATEURLENTITY: {
                UpdateUrlEntityEvent updateEvent = (UpdateUrlEntityEvent) event;
                UrlEntity ue = allUes.get(updateEvent.ueId);
                if (ue == null) {
                    LogEx.d(TAG, "update of an unknown launcher " + updateEvent.ueId);
                    return;
                }
                updateEvent.updateNewParame(ue);
                updateLauncher(ue);
                DataUtil.sortLauncherLogic(allUes);
                break;
            }
            case Event.TYPE_DELETEURLENTITY: {
                String ueId = ((DeleteUrlEntityEvent) event).getUeId();
                if (ueId == null) {
                    return;
                }
                deleteLaucher(ueId);
                allUes.remove(ueId);
                break;
            }
            default:
                return;
        }
        List<Event> list = new ArrayList<>(1);
        list.add(new SpringboardChangedEvent());
        EventManager.getInstance().processUIEvents(list);
    }
}
