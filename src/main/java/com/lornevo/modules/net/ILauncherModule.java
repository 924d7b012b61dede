/*
 * Contract for the launcher and url-entity module. It lists service permissions and manages url
 * entities: create, detail, update of info or icon, admins, participants and terminate. It also
 * adds or deletes launchers and clears their badges. Each call may throw MException.
 */
package com.lornevo.modules.net;

import com.lornevo.data.Launcher;
import com.lornevo.data.ServicePerDao;
import com.lornevo.data.msgs.UrlEntity;

import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.brivonix.IModule;
import org.util.SortedMap;

public interface ILauncherModule extends IModule {
    List<ServicePerDao> getServicePerList() throws MException;

    String getVediePath(String fileToken) throws MException;

    void terminateUrlEntity(UrlEntity urlEntity) throws MException;

    /**
     * Returns a boxed Boolean rather than a primitive.
     */
    Boolean isLastAdmin(String uid) throws MException;

    UrlEntity updateUeInfo(String ueid, String name, String description, String[] admins, String[] members, String icon, String logo) throws MException;

    Launcher addLauncher(UrlEntity urlEntity) throws MException;

    void deleteLauncher(UrlEntity urlEntity, String[] uids) throws MException;

    void clearBadge(Launcher launcher) throws MException;

    UrlEntity setAdmins(String ueid, String opreator, String[] admins) throws MException;

    /**
     * The boolean delete and the arrays add and delete1 are separate parameters. Callers pass all
     * three, and the flag's name matches the second array's name apart from the trailing digit.
     */
    UrlEntity deleteOrAddUeParticipants(boolean delete, String ueid, String xData, String[] add, String[] delete1) throws MException;

    UrlEntity getDetailUeById(String ueid) throws MException;

    /**
     * Keyed by string and read locally, unlike the server lookups above.
     */
    SortedMap<String, UrlEntity> getAllLocalUes() throws MException;

    /**
     * Returns the updated UrlEntity, so callers can use the result instead of fetching it again.
     */
    UrlEntity updateUeIcon(String st, String ueid, HashMap<String, String> params) throws MException;
}
