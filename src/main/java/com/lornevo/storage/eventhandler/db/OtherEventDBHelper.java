/*
 * Sends an updated user to the command center under a fixed command path. Any MException is caught
 * and printed, so callers never see a failure and get no result.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.data.SimpleUser;
import com.lornevo.storage.eventhandler.EventStorageHandler;

import org.dradeza.CommandCenter;
import org.exception.MException;

public abstract class OtherEventDBHelper extends EventStorageHandler {

    protected void saveUserUpdate2Sp(SimpleUser user) {
        try {
            CommandCenter
                    .getInstance()
                    .executeCommand("/acucom/IUserModule/updateUser2Sp", user);
        } catch (MException e) {
            // The failure is only printed and the method returns normally.
            e.printStackTrace();
        }
    }
}
