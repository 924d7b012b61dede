/*
 * Intercepts launcher service calls so the url entity map held by Runtime and the LAUNCHER_V_2
 * table stay in step. Loading fills the runtime map from the table and sorts it. Add, delete and
 * badge clearing write the table, update the map and post a SpringboardChangedEvent for the UI.
 * Detail lookups cache the participating users. Handled branches other than getDetailUeById return
 * null; unmatched methods go straight to the service.
 */
package com.lornevo.storage;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.util.DataUtil;
import com.lornevo.util.UserCacheManager;

import java.util.ArrayList;

import org.exception.MException;
import org.util.SortedMap;

public class LauncherStorage implements Storage {
   public static final String sps_flag = "isReadedLaunchersFromServer";

   boolean doneFlag = false;
   private LauncherDAO launcherDao  = (LauncherDAO) DAOFactory.getInstance()
            .getDAO(LauncherDAO.class);


    @Override
    public Object handleCommand(final Object service, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {
        // Most branches match on a name fragment with contains; only getDetailUeById needs an
        // exact name.
        String methodName = method.getName();

        if( methodName.contains("getAllLocalUes") ) {

            // Rows are loaded into the runtime map itself and then sorted. The caller gets null,
            // so the loaded data is read through Runtime.
            SortedMap<String, UrlEntity> map = Runtime.getInstance().getAllUrlEntity();
            readAllLaunchersFromLocal( map );
            DataUtil.sortLauncherLogic(map);

        }else if(methodName.contains("deleteLauncher") || methodName.contains("terminateUrlEntity" ))
        {
            UrlEntity ue = (UrlEntity)args[0];
            // A delete is refused with code 40001 when addToSpringboard is 2 or delete is 0.
            // Example: addToSpringboard 1 with delete 1 passes, while delete 0 is refused whatever
            // addToSpringboard is.
            if(ue.getPerm().getAddToSpringboard()==2 || ue.getPerm().getDelete()==0){
                throw new MException(40001,"This luancher can't be delete");
            }
            if(ue.getPerm().getAddToSpringboard()!=1 && ue.getPerm().getDelete()==0){
                throw new MException(40001,"This luancher can't be delete");
            }

            // The service is called only when the entity has no topic entity id, and its result is
            // ignored. Otherwise only the local row and map entry are removed.
            if(ue.getTeId() == null) {
                method.invoke(service, args);
            }

            deleteLaucher(ue);

            // The UI event is posted only when the runtime map actually held this id.
            if(Runtime.getInstance().getAllUrlEntity().containsKey(ue.getId())) {
                Runtime.getInstance().getAllUrlEntity().remove(ue.getId());
                notifyLauncerLsitChanged();
            }
        }
        else if(methodName.contains("addLauncher")){
            UrlEntity ue = (UrlEntity)args[0];
            LauncherDAOObject daoobject = new LauncherDAOObject();
            daoobject.fromLauncher(ue);
            // Adding writes the row and the map entry, re-sorts the map and notifies the UI. The
            // service itself is not called.
            launcherDao.add(daoobject);
            SortedMap<String, UrlEntity> allUes = Runtime.getInstance().getAllUrlEntity();
            allUes.put(ue.getId(),ue);
            DataUtil.sortLauncherLogic(allUes);
            notifyLauncerLsitChanged();
        }else if( methodName.contains("clearBadge")) {

            UrlEntity ue = (UrlEntity)args[0];
            // Only the id and an empty badge are set on the object passed to update.
            LauncherDAOObject dao = new LauncherDAOObject();
            dao.setBadge("");
            dao.setId(ue.getId());
            launcherDao.update(dao);

            // The entity must already be in the runtime map; a null here ends in a
            // NullPointerException.
            UrlEntity urlEntity = Runtime.getInstance().getAllUrlEntity().get(ue.getId());
            urlEntity.setBadge("");
            notifyLauncerLsitChanged();
        } else if (methodName.equals("getDetailUeById")) {
            UrlEntity detailUe = (UrlEntity) method.invoke(service,args);
            // Only participants of user type are turned into SimpleUser objects and cached, and
            // only when the cache lacks them. The detail entity is returned as the service
            // produced it.
            if (detailUe != null && detailUe.getParticipants() != null && detailUe.getParticipants().length > 0) {
                ContactUserGroup[] participants = detailUe.getParticipants();
                for (ContactUserGroup participant : participants)
                    if (participant.getType()==ContactUserGroup.VIEWTYPE_USER) {
                        SimpleUser simpeUser = participant.toSimpleUser();
                        if(simpeUser !=null)
                            UserCacheManager.getInstance().saveUserIfNotExist(simpeUser);
                    }
            }
            return detailUe;
        } else {

            return method.invoke(service, args);
        }
        return null;
    }

    @Override
    public void reset() {

        doneFlag = false;
        Runtime.getInstance().getAllUrlEntity().clear();
        DAOFactory.getInstance().removeDAO(LauncherDAO.class);
        launcherDao = (LauncherDAO) DAOFactory.getInstance().getDAO(LauncherDAO.class);
    }



    /**
     * Takes the DAO from the factory on each call instead of using the field, deletes the row by
     * id, and returns true whenever delete does not throw.
     */
    private boolean deleteLaucher(final UrlEntity ue) throws MException {
        LauncherDAO dao = (LauncherDAO) DAOFactory.getInstance().getDAO(LauncherDAO.class);
        LauncherDAOObject daoobject = new LauncherDAOObject();
        daoobject.setId(ue.getId());
        dao.delete(daoobject);
        return true;
    }


    /**
     * Fills the given map in ascending UPDATETIME order, keyed by entity id, and returns the same
     * map.
     */
    private SortedMap<String, UrlEntity> readAllLaunchersFromLocal( final SortedMap<String, UrlEntity> map ) throws DAOException {

            launcherDao.queryBySQL("SELECT * FROM LAUNCHER_V_2 ORDER BY UPDATETIME ASC", null,
                    new DAO.DAOIterator() {
                        @Override
                        public boolean iterator(DAOObject record) {
                            LauncherDAOObject recordObject = (LauncherDAOObject) record;
                            UrlEntity ue = recordObject.toLauncher();
                            map.put(ue.getId(), ue);
                            return true;
                        }
                    });
            return map;
        }

    /**
     * Sends a one-element event list through the UI event path so springboard views reload.
     */
    private void notifyLauncerLsitChanged() {
        ArrayList<Event> list = new ArrayList<Event>(1);
        list.add(new SpringboardChangedEvent());
        EventManager.getInstance().processUIEvents(list);
    }
}
