/*
 * Stores session rows built from TopicEntity and keeps launcher entries tied to a session in step
 * in both the launcher table and the in-memory url-entity map in Runtime. Each change to that map
 * is followed by AcuServerUtils.notifyLauncerLsitChanged. addSession and updateSession write the
 * session row, add a related launcher when the permission value is 200, and cache the latest
 * message user; updateSession then refreshes an existing launcher. deleteSessionAndRelationData
 * removes the session, topic and media-topic rows in one transaction, then the launcher and the
 * location report task.
 */
package com.lornevo.storage.eventhandler.db;

import android.database.sqlite.SQLiteDatabase;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.dao.MediaTopicDAO;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.eventhandler.EventStorageHandler;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.ReportLocationHelper;
import com.lornevo.util.UserCacheManager;

public abstract class SessionEventDBHelper extends EventStorageHandler {
    private static final String TAG = "SessionEventDBHelper";

    protected void addSession(TopicEntity te) throws DAOException {

        //首先初始化去掉空指针判断
        LogEx.d(TAG, "addSession() teTitle== "+te.getTitle()+" te.getLatesMsgUser() == "+te.getLatesMsgUser());
        // Defaulting perm before fromSession runs means the stored row and the check below both
        // see a Permission object.
        if(te.getPerm() == null){
            te.setPerm(new TopicEntity.Permission());
        }

        // save Session
        SessionDAO sessionDAO = (SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class);
        SessionDAOObject sessionDOO = new SessionDAOObject();
        sessionDOO.fromSession(te);
        sessionDAO.add(sessionDOO);

        TopicEntity.Permission perm = te.getPerm();
        // After the default above perm is never null here, so the launcher is added only when
        // getAddToSpringboard returns exactly 200.
        if (perm != null && perm.getAddToSpringboard() == 200) {
                addRelationLauncher(te);
        }

        // Only a present latest user is handed to the user cache.
        if(te.getLatesMsgUser() != null){
            LogEx.d(TAG, "addSession() LatesMsgUser != null and the name==== "+te.getLatesMsgUser().getName());
            UserCacheManager.getInstance().saveUserIfNotExist(te.getLatesMsgUser());
        }
    }

    /**
     * Refreshes a launcher only if one already exists for te's id. A missing launcher is not
     * created here.
     */
    protected void updateRelationalLauncher(TopicEntity te) throws DAOException {

        LauncherDAO launcherDAO = (LauncherDAO) DAOFactory.getInstance().getDAO(LauncherDAO.class);

        LauncherDAOObject launcher = new LauncherDAOObject();
        launcher.setId(te.getId());

        LauncherDAOObject launcherdo = (LauncherDAOObject) launcherDAO.query(launcher);

        if (null != launcherdo) {
            // The queried object is reused: its row is deleted, then it is refilled from te's
            // relation entity and added back, which replaces the row.
            launcherDAO.delete(launcherdo);
            launcherdo.fromLauncher(te.toRelationUrlEntity());
            launcherDAO.add(launcherdo);
        }

        if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity()
                .containsKey(te.getId())) {// 首先查看是否在allurlentity里面，
            // 如果有就更新，没有
            // 就直接
            // return;
            com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity()
                    .replace_2(te.getId(), te.getId(), te.toRelationUrlEntity());
            // Launcher listeners are notified only when the in-memory map was changed.
            AcuServerUtils.notifyLauncerLsitChanged();
        }
    }

    /**
     * Writes the launcher row and puts the same relation entity into the in-memory map under its
     * own id, then notifies listeners.
     */
    protected void addRelationLauncher(TopicEntity te)
            throws DAOException {
        LauncherDAO launcherDAO;
        UrlEntity rue = te.toRelationUrlEntity();
        launcherDAO = (LauncherDAO) DAOFactory.getInstance().getDAO(LauncherDAO.class);
        LauncherDAOObject launcher = new LauncherDAOObject();
        launcher.fromLauncher(rue);


        launcherDAO.add(launcher);

        com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().put(rue.getId(), rue);
        AcuServerUtils.notifyLauncerLsitChanged();
    }

    protected void updateSession(TopicEntity te) throws DAOException {
        LogEx.d(TAG, "updateSession()");
        // 1.先判断会话表里是否存在该 会话，
        // 如果存在删除，
        // 2.添加的 会话
        SessionDAO sessionDAO = (SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class);

        SessionDAOObject sqObj = new SessionDAOObject();
        sqObj.setId(te.getId());

        // Same delete-then-add replacement as in addSession's path, matched by id only.
        SessionDAOObject sdo = (SessionDAOObject) sessionDAO.query(sqObj);

        if (null != sdo) {
            sessionDAO.delete(sdo);
        }

        SessionDAOObject sessionDOO = new SessionDAOObject();
        sessionDOO.fromSession(te);
        sessionDAO.add(sessionDOO);

        TopicEntity.Permission perm = te.getPerm();
        if (perm != null && perm.getAddToSpringboard() == 200) {
            // Unlike updateRelationalLauncher, this adds a launcher row even if none existed
            // before.
            addRelationLauncher(te);
        }

        if(te.getLatesMsgUser() != null){
            LogEx.d(TAG, "updateSession() LatesMsgUser != null and the name==== "+te.getLatesMsgUser().getName());
            UserCacheManager.getInstance().saveUserIfNotExist(te.getLatesMsgUser());
        }

        // Runs after the add above. If a launcher row now exists under te's id, it is deleted and
        // added back, and a map entry under that id is replaced again with a new notification.
        updateRelationalLauncher(te);// 修改关联的launcher内容
    }

    protected void deleteSessionAndRelationData(String sid) throws DAOException {

        // te is built only to carry sid, so te.getId() below equals sid.
        TopicEntity te = new TopicEntity();
        te.setId(sid);

        SessionDAO sessionDAO = (SessionDAO) DAOFactory.getInstance().getDAO(SessionDAO.class);
        TopicDAO topicDAO = (TopicDAO) DAOFactory.getInstance().getDAO(TopicDAO.class);
        MediaTopicDAO mtDAO = (MediaTopicDAO) DAOFactory.getInstance().getDAO(MediaTopicDAO.class);

        SQLiteDatabase db = sessionDAO.getDb();
        // The three deletes commit together. If any throws before setTransactionSuccessful,
        // endTransaction in finally rolls all of them back.
        db.beginTransaction();
        try {
            sessionDAO.deleteBySQL("ID=?", new String[]{sid});
            topicDAO.deleteBySQL("SID=?", new String[]{te.getId()});
            mtDAO.deleteBySQL("SID=?", new String[]{te.getId()});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The launcher and report-task cleanup run only after a successful commit and sit outside
        // the transaction.
        deleteRelatedLauncher(sid);

        ReportLocationHelper.getInstance().removeTask(sid);

    }

    protected void deleteRelatedLauncher(String launcherId)
            throws DAOException {

        LauncherDAO launcherDAO = (LauncherDAO) DAOFactory.getInstance().getDAO(LauncherDAO.class);

        LauncherDAOObject launcher = new LauncherDAOObject();
        launcher.setId(launcherId);

        // The row delete is issued whether or not a launcher exists. The map removal and
        // notification happen only when the id is in the map.
        launcherDAO.delete(launcher);

        if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity()
                .containsKey(launcherId)) {
            com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().remove(launcherId);
            AcuServerUtils.notifyLauncerLsitChanged();
        }

    }

}
