/*
 * Holds one shared instance of each DAO class, creating and initialising it on first request and
 * resetting it when it is removed.
 */
package com.lornevo.storage.dao;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供 DAO 对象的创建，并保证 DAO 对象是唯一的
 */
public class DAOFactory {
    private static DAOFactory instance = new DAOFactory();

    public static DAOFactory getInstance() {
        return instance;
    }

    private ConcurrentHashMap<Class<? extends DAO>, DAO> daoMap = new ConcurrentHashMap<Class<? extends DAO>, DAO>();

    private DAOFactory() {}

    /**
     * Returns the cached DAO, or builds one with the no-argument constructor and init(); returns
     * null for a null class or when creation or init fails.
     */
    public DAO getDAO(Class<? extends DAO> clazz) {
        if (clazz != null) {
            DAO result = daoMap.get(clazz);
            if (result == null) {
                try {
                    result = clazz.newInstance();
                    result.init();
                    // putIfAbsent then get means racing callers all receive whichever instance was
                    // stored first; a losing instance has still been initialised but is dropped.
                    daoMap.putIfAbsent(clazz, result);
                    result = daoMap.get(clazz);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                } catch (DAOException daoE) {
                    daoE.printStackTrace();
                    return null;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The DAO is reset before removal; a DAOException from reset is printed, and the entry is
     * removed anyway.
     */
    public void removeDAO(Class<? extends DAO> clazz) {
        DAO dao = daoMap.get(clazz);
        if (dao != null) {
            try {
                dao.reset();
            } catch (DAOException e) {
                e.printStackTrace();
            }
            daoMap.remove(clazz);
        }
    }

    public void removeDAO(DAO dao) {
        if (dao != null && daoMap.containsValue(dao)) {
            try {
                dao.reset();
            } catch (DAOException e) {
                e.printStackTrace();
            }
            // Removes by the DAO's runtime class, the same key getDAO stores it under.
            daoMap.remove(dao.getClass());
        }
    }

    /**
     * Drops every cached DAO without calling reset on any of them.
     */
    public void resetDAOMap() {
        if (daoMap != null) {
            daoMap.clear();
        }
    }
}
