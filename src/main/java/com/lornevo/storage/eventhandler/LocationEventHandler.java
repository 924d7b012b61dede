package com.lornevo.storage.eventhandler;

import com.lornevo.data.LocationEntity;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.RequestLocationEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ReportLocationHelper;

import org.exception.MException;

/**
 * Location requests (42): the request is kept per session in the runtime, and location reporting
 * starts for it; a deleted request stops it.
 */
public class LocationEventHandler extends EventStorageHandler {

    @Override
    public void handleEvent(Event event) throws MException {
        if (event.getType() != Event.TYPE_REQUESTLOCATION) {
            return;
        }
        LocationEntity entity = ((RequestLocationEvent) event).getLocationEntity();
        if (entity == null || entity.getTeId() == null) {
            return;
        }
        if (Boolean.TRUE.equals(entity.getDeleted())) {
            Runtime.getInstance().getLocationEntityHashMap().remove(entity.getTeId());
            ReportLocationHelper.getInstance().removeTask(entity.getTeId());
        } else {
            Runtime.getInstance().getLocationEntityHashMap().put(entity.getTeId(), entity);
            DataUtil.startReportLocationService(entity);
        }
    }
}
