/*
 * Caches users by id in a map in front of a DAO store. Lookups check the map, then query the DAO
 * and cache any hit; saves put the user in the map, then add it through the DAO.
 * saveUserIfNotExist writes only when no record exists or the incoming update time is newer, and
 * getUserIfExist never returns null.
 */
package com.lornevo.util;

import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SimpleUserDAO;
import com.lornevo.storage.dao.SimpleUserDAOObject;

import java.util.concurrent.ConcurrentHashMap;

public class UserCacheManager {
	public static final String TAG = "UserCacheManager";
	
	private DAO userDAO;
	private ConcurrentHashMap<String,SimpleUser> userMap = new ConcurrentHashMap<String,SimpleUser>();
	
	public UserCacheManager(){
		super();
		userDAO = DAOFactory.getInstance().getDAO(SimpleUserDAO.class);
	}
	
	static class SingletonHolder{
		/**
		 * Built on first access to the holder class, so class initialization yields one lazily
		 * created shared instance.
		 */
		private final static UserCacheManager instance = new UserCacheManager();
	}
	
	public static UserCacheManager getInstance(){
		return SingletonHolder.instance;
	}
	
	synchronized public void saveUserIfNotExist(SimpleUser simpleUser){
		if(simpleUser == null){
			return;
		}
		// getUser may load and cache the stored copy, so the comparison uses the persisted record
		// even when the map starts empty.
		SimpleUser localUser = getUser(simpleUser.getId());
		if(localUser == null){
			saveUser(simpleUser);
		}else{
			// Missing update times count as 0 and ties keep the local copy: local 100 against
			// incoming 100 skips the save, incoming 101 saves it.
			Long olocalDataUpdateTime = localUser.getUpdateTime();
			if(olocalDataUpdateTime == null){
				olocalDataUpdateTime = 0L;
			}
			Long onewServerDataUpdateTime = simpleUser.getUpdateTime();
			
			if(onewServerDataUpdateTime == null){
				onewServerDataUpdateTime = 0L;
			}
			
			if(onewServerDataUpdateTime > olocalDataUpdateTime){
				saveUser(simpleUser);
			}
		}
	}
	
	synchronized private void saveUser(SimpleUser user){
		if(user == null){
			return;
		}
		if(user.getId() == null){
			return;
		}
		
		// "".endsWith(name) is true only for an empty name, so null and empty names are both
		// logged and dropped.
		if(user.getName() == null || "".endsWith(user.getName())){
			LogEx.w(TAG, "userName is null when saveUser userId =======" + user.getId() + "  userAcounts ======" + user.getAccount());
			return;
		}
		// The map is written before the DAO, so a DAOException leaves the user cached but not
		// persisted, with the error only printed.
		userMap.put(user.getId(), user);
		
		SimpleUserDAOObject userDaoObj = new SimpleUserDAOObject();
		userDaoObj.setUser(user);
		
		try {
			userDAO.add(userDaoObj);
		} catch (DAOException e) {
			e.printStackTrace();
		}
		
	}
	
	public SimpleUser getUserIfExist(String userId){
		
		if(userId == null){
			SimpleUser errorUser = new SimpleUser();
			errorUser.setName("Unknown");
			errorUser.setId(null);
			return errorUser;
		}
		
		SimpleUser targetUser = userMap.get(userId);

		// A map miss for the logged-in user's id returns Runtime's current user without a DAO
		// query and without caching it.
		if(targetUser == null){//for performance when userId equals Runtime user id
			if(userId.equals(Runtime.getInstance().getCurrentUser().getId())){
				return Runtime.getInstance().getCurrentUser();
			}else{
				targetUser = getUser(userId);
			}
		}
		
		// Ids found in neither map nor DAO get a fresh, uncached placeholder named "Unknown".
		if(targetUser == null){
			targetUser = new SimpleUser();
			
			targetUser.setName("Unknown");
			targetUser.setId(userId);
			
		}
		
		return targetUser;
	}
	
	synchronized private SimpleUser getUser(String userId){
		if(userId == null){
			return null;
		}
		SimpleUser targetUser = userMap.get(userId);
		if(targetUser != null){
			if(targetUser.getName() == null || "".equals(targetUser.getName())){
				LogEx.d(TAG, "UserMap userName is null userId =======" + targetUser.getId() + "  userAcounts ======" + targetUser.getAccount());
			}
		}
		

		// On a cache miss the DAO is queried by id; a null result or a DAOException leaves
		// targetUser null.
		if(targetUser == null){

			SimpleUserDAOObject userDaoObj = new SimpleUserDAOObject();
			userDaoObj.setId(userId);
			
			try {
				userDaoObj = (SimpleUserDAOObject)userDAO.query(userDaoObj);
				if(userDaoObj != null){
					targetUser = userDaoObj.getUser();					
				}
			} catch (DAOException e) {
				e.printStackTrace();
			}
			if(targetUser != null){
				if(targetUser != null){
					if( targetUser.getName() == null || "".equals(targetUser.getName())){
						LogEx.d(TAG, "FromDB userName is null userId =======" + targetUser.getId() + "  userAcounts ======" + targetUser.getAccount());
					}
				}

				userMap.put(userId, targetUser);//for memory cache
			}

		}
		
		return targetUser;
	}
	

}
