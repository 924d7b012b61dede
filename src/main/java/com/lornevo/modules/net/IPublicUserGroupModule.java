/*
 * Contract for public user groups: list the groups for a tid, join one and leave one. Each call
 * may throw MException.
 */
package com.lornevo.modules.net;

import com.lornevo.data.PublicUserGroup;

import java.util.List;

import org.exception.MException;
import org.brivonix.IModule;

public interface IPublicUserGroupModule extends IModule {

    List<PublicUserGroup> getPublicUserGroups(String groupTid) throws MException;

    /**
     * Takes both a Tid and a tgid, while leaving needs only the tgid.
     */
    void joinUserGroups(String Tid, String tgid) throws MException;

    void leaveUserGroup(String tgid) throws MException;
}
