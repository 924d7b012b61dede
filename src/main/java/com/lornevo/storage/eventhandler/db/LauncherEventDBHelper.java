/*
 * Wraps launcher-table writes for event handlers that store UrlEntity data. Each method fetches
 * LauncherDAO from the DAOFactory singleton, builds a LauncherDAOObject from either a whole entity
 * or just an id, and issues one delete, add or update. getUrlEntityFromEvent pulls the entity out
 * of an add-url-entity event so a handler can pass it on to these methods. No state is kept
 * between calls.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.event.AddUrlEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.eventhandler.EventStorageHandler;

import org.exception.MException;

public abstract class LauncherEventDBHelper extends EventStorageHandler {
    /**
     * Only the entity's id is copied into the DAO object, so the row is matched by id alone. The
     * result is true whenever delete does not throw, so failures show up only as exceptions.
     */
    protected boolean deleteLaucher(UrlEntity rue) throws MException {
        // delete
        LauncherDAO launcherDAO = (LauncherDAO) DAOFactory.getInstance()
                .getDAO(LauncherDAO.class);
        LauncherDAOObject launcher = new LauncherDAOObject();
        launcher.setId(rue.getId());
        launcherDAO.delete(launcher);

        return true;
    }

    /**
     * Same id-only delete as above, for callers that hold just the id string.
     */
    protected boolean deleteLaucher(String launcherId) throws DAOException {
        LauncherDAO launcherDAO = (LauncherDAO) DAOFactory.getInstance()
                .getDAO(LauncherDAO.class);
        LauncherDAOObject launcher = new LauncherDAOObject();
        launcher.setId(launcherId);
        launcherDAO.delete(launcher);
        return true;
    }

    protected void addLauncher(UrlEntity rue) throws DAOException {
        LauncherDAO launcherDAO = (LauncherDAO) DAOFactory.getInstance()
                .getDAO(LauncherDAO.class);
        LauncherDAOObject launcher = new LauncherDAOObject();
        // fromLauncher fills the whole DAO object from the entity, so the stored row mirrors every
        // field it maps.
        launcher.fromLauncher(rue);
        launcherDAO.add(launcher);

    }

    protected void updateLauncher(UrlEntity ue) throws DAOException {
        LauncherDAO launcherDAO = (LauncherDAO) DAOFactory.getInstance()
                .getDAO(LauncherDAO.class);
        LauncherDAOObject launcher = new LauncherDAOObject();
        // The DAO object is rebuilt from the entity, so the update writes whatever fromLauncher
        // maps, not only changed fields.
        launcher.fromLauncher(ue);
        launcherDAO.update(launcher);
    }

    /**
     * Returns null for every event type except TYPE_ADDURLENTITY; the cast depends on the event's
     * type code matching its class.
     */
    protected UrlEntity getUrlEntityFromEvent(Event e) {
        int type = e.getType();
        UrlEntity rue = null;

        switch (type) {
            case Event.TYPE_ADDURLENTITY:
                AddUrlEntityEvent uaEvent = (AddUrlEntityEvent) e;
                rue = uaEvent.getUe();
                break;
            default:
                return null;
        }
        return rue;
    }

}
