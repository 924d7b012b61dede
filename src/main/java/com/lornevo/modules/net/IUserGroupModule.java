/*
 * Declares how a network module fetches the members of a user group, paged and filtered by level
 * and type, with requests rooted at the chat server's usergroup path.
 */
package com.lornevo.modules.net;

import com.lornevo.data.SimpleObject;
import com.lornevo.util.Conf;

import org.exception.MException;
import org.brivonix.IModule;
import org.util.SortedMap;

public interface IUserGroupModule extends IModule {

	/**
	 * Computed once, when the interface is initialised.
	 */
	static final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer()
			+ "/usergroup";

	/**
	 * 根据usergroupid的id不同，获取在第pageindex页pageSize数量的userGroupMembers或userGroupsMembers
	 * 
	 * @param uGId
	 * @param i
	 * @param pageZise
	 */
	SortedMap<String, SimpleObject> getUsersGroupsByUGId(final String uGId, final int i, final int pageZise, final int level, final boolean type) throws MException;

}
