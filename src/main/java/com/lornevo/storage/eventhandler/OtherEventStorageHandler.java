package com.lornevo.storage.eventhandler;

import com.lornevo.data.SimpleUser;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UserUpdateEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.OtherEventDBHelper;
import com.lornevo.util.UserCacheManager;

import org.exception.MException;

/**
 * User update events (45): the user cache takes the newer user, and an update of the current user
 * is saved as the current user too.
 */
public class OtherEventStorageHandler extends OtherEventDBHelper {

    @Override
    public void handleEvent(Event event) throws MException {
        if (event.getType() != Event.TYPE_TARGET_USERUPDATE) {
            return;
        }
        SimpleUser user = ((UserUpdateEvent) event).getUser();
        if (user == null || user.getId() == null) {
            return;
        }
        UserCacheManager.getInstance().saveUserIfNotExist(user);
        SimpleUser current = Runtime.getInstance().getCurrentUser();
        if (current != null && user.getId().equals(current.getId())) {
            saveUserUpdate2Sp(user);
        }
    }
}
