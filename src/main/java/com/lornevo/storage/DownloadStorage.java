/*
 * Storage interceptor for the download module that forwards every call unchanged to the wrapped
 * service. Reset removes the sticker suit DAO from the factory's registry by class.
 */
package com.lornevo.storage;

import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.StickerSuitDAO;

public class DownloadStorage implements Storage {

    private StickerSuitDAO stickerSuitDAO
            = (StickerSuitDAO) DAOFactory.getInstance().getDAO(StickerSuitDAO.class);

    @Override
    public Object handleCommand(final Object service, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {
        method.getName();

        return method.invoke(service, args);
    }

    @Override
    public void reset() {
        DAOFactory.getInstance().removeDAO(StickerSuitDAO.class);
    }
}
