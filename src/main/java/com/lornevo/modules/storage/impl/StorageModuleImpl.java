/*
 * Restores a saved login session into the Runtime singleton and drives startup loading through the
 * CommandCenter. init() reads the "lornevoUser" shared preferences. Only when a user is stored
 * with NORMAL status does it copy the user, session id, server addresses, TCP settings and
 * file-preview options into Runtime. It then installs a StorageIntercepter as the command center's
 * interceptor. load() issues command paths that register a disconnect listener, load local UEs and
 * TEs, load the sound preference and register EventStorage for all events.
 */
package com.lornevo.modules.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.data.SimpleUser;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.event.DisconnectDemandEvent;
import com.lornevo.modules.storage.IStorageModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.EventStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ObjectPersistent;

import java.util.Set;

import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.ArraySet;

public class StorageModuleImpl implements IStorageModule {

    private static final String TAG = StorageModuleImpl.class.getName();

    private StorageIntercepter intercepter;

    @Override
    public void init() {
        LogEx.d(TAG, "init()");
        Runtime rt = Runtime.getInstance();

        SharedPreferences prefs = rt.getContext().getSharedPreferences(
                "lornevoUser", Context.MODE_PRIVATE);
        // Read outside the login check, but passed to Runtime only when the session is restored.
        long lastEventTime = prefs.getLong("lastEventTime", 0);

        // restore the persisted user only when it is logged in
        if (prefs.getString("currentUser", null) != null) {
            // The status is NO_USER when the key is absent, so only a stored status of NORMAL
            // restores the session.
            int userStatus = prefs.getInt("userStatus", UserStorage.NO_USER);
            if (userStatus == UserStorage.NORMAL) {
                // Any Throwable is logged and swallowed, so init always goes on to install the
                // interceptor even when the restore fails.
                try {
                    SimpleUser user = (SimpleUser)
                            ObjectPersistent.getObject(prefs, "currentUser");
                    String sid = prefs.getString("sid", null);
                    DataUtil.logInfoNullPionter("sid", sid, " method StorageModuleImpl init");
                    String servers = prefs.getString("s", null);
                    String resServer = prefs.getString("resServer", null);
                    String alcDomain = prefs.getString("acldomain", null);
                    String tcpHost = prefs.getString("tcpHost", null);
                    String aesKey = prefs.getString("aesKey", null);
                    // A missing port or heartbeat comes back as -1 and a missing string as null,
                    // and Runtime receives these values unchanged.
                    int tcpPort = prefs.getInt("tcpPort", -1);
                    String tcpEndb = prefs.getString("tcpendb", null);
                    long tcpHbt = prefs.getLong("tcpHbt", -1l);
                    boolean filePreEnable = prefs.getBoolean("filePreEnable", false);
                    // A missing key yields an empty set rather than null.
                    Set<String> filePreSuffixs = prefs.getStringSet("filePreSuffixs", new ArraySet<String>());


                    // Every value is read before Runtime is touched, so a failed read or
                    // deserialization leaves Runtime unchanged. Only a failure inside a setter
                    // could leave it partly filled.
                    rt.setCurrentUser(user);
                    rt.setSid(sid);
                    rt.setServer(servers);
                    rt.setResServer(resServer);
                    rt.setAcldomain(alcDomain);
                    rt.setLastEventTime(lastEventTime);
                    rt.setTcpHost(tcpHost);
                    rt.setAesKey(aesKey);
                    rt.setTcpPort(tcpPort);
                    rt.setTcpEndb(tcpEndb);
                    rt.setTcpHbt(tcpHbt);
                    rt.setFilePreEnable(filePreEnable);
                    rt.setFilePreSuffixs(filePreSuffixs);

                } catch (Throwable t) {
                    t.printStackTrace();
                    LogEx.e(TAG, "Read user from shared preferences failed, " + t.getMessage());
                }
            }
        }

        // Checks Runtime rather than the local variable, so it reports whatever user Runtime holds
        // after the restore attempt.
        if (Runtime.getInstance().getCurrentUser() != null) {
            LogEx.d(TAG, "getCurrentUser() != null in StorageModuleImpl init()");
        } else {
            LogEx.d(TAG, "getCurrentUser() is null in StorageModuleImpl init() !!!!!!!!!!!!!");
        }

        // Installed after the restore whether or not a user was found, replacing the interceptor
        // the command center had.
        intercepter = new StorageIntercepter();
        intercepter.init();
        CommandCenter instance = CommandCenter.getInstance();
        instance.setIntercepter(intercepter);
    }

    @Override
    public void load() throws MException {
        //register DisconnectDemandEvent listener
        LogEx.d(TAG, "called Storage load() !");
        // Not guarded by try, so if this command throws, load() exits before the later steps. Only
        // the UE and TE loads are wrapped.
        CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener",
                Runtime.getInstance().getContext(), DisconnectDemandEvent.class);


        //load all local UEs
        try {
            // Failure is logged and ignored so the TE load and later registrations still run.
            CommandCenter.getInstance().executeCommand("/lornevo/ILauncherModule/getAllLocalUes");
        } catch (Throwable e) {
            LogEx.d(TAG, "load() getAllLocalUes error == " + e.getMessage());
            e.printStackTrace();
        }


        //在这方法里把我们所有的te都拉取！

        try {
            // Same handling as the UE load: an error here does not stop the preference and
            // EventStorage steps.
            CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getAllLocalTes");
        } catch (Throwable e) {
            LogEx.d(TAG, "load() getAllLocalTes error == " + e.getMessage());
            e.printStackTrace();
        }

        // Load sound preference
        CommandCenter.getInstance().executeCommand("/acucom/IPreferenceModule/loadSoundPrefer2Runtime");

        //register EventStorage
        CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerAllEventListener",
                EventStorage.getInstance());

        // Logs the TE count, or null when Runtime holds no TE collection.
        LogEx.d(TAG, "called Storage load() end ! te size = " + (Runtime.getInstance().getAllTopicEntity() == null ? null : Runtime.getInstance().getAllTopicEntity().size()));
    }

}
