/*
 * Removes local sticker suits that were downloaded but are no longer in the full sticker-suit
 * list. It fetches two maps through CommandCenter command paths on a new background thread. For
 * each downloaded suit whose id is not a key of the full list, it deletes the suit's storage
 * record and then its resource directory on disk. It removes nothing unless both maps are non-null
 * and non-empty, so an empty or failed fetch of the full list never wipes downloads.
 */
package com.lornevo.modules;

import com.lornevo.data.StickerSuit;
import com.lornevo.storage.SessionStorage;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

public class ScanStickerManager {
    private static final String TAG ="ScanStickerManager";

    /**
     * Returns at once. The scan runs on a new thread each time it is called, so two calls can
     * overlap and try to delete the same suits.
     */
    public void scanStickerToRemove(){
        new Thread(()->{
            Logger.t(TAG).d("scanStickerToRemove");
            try {
                SortedMap<Integer, StickerSuit> downloads = (SortedMap<Integer, StickerSuit>) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
                // The two trailing 0 arguments are passed straight to the command. The result is
                // keyed by suit id, which the containsKey check below relies on.
                SortedMap<String, StickerSuit> serviced = (SortedMap<String, StickerSuit>) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getAllStickerSuit", 0, 0);
                if (downloads != null && downloads.size() > 0) {
                    if (serviced != null && serviced.size() > 0) {
                        // remove downloaded sticker suits that are no longer offered
                        for (int i = 0; i < downloads.size(); i++) {
                            StickerSuit suit = downloads.get(i);
                            if (!serviced.containsKey(suit.getId())) {
                                // A fresh SessionStorage is created for each stale suit rather
                                // than shared across the loop.
                                SessionStorage sessionStorage = new SessionStorage();
                                try {
                                    sessionStorage.deleteStickerSuit(suit.getId());
                                    // The directory is the suit id under the path DataUtil derives
                                    // from the SD root. The trailing separator makes it name the
                                    // directory itself.
                                    String packageResPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath()) + suit.getId() + File.separator;
                                    File file = new File(packageResPath);
                                    delFile(file);
                                } catch (DAOException e) {
                                    Logger.t(TAG).e(e, "DAOException");
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                Logger.t(TAG).e(e,"");
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Deletes depth first: children go before the entry itself, because File.delete fails on a
     * directory that still has contents. For a plain file or a missing path, listFiles returns
     * null, so only the final delete runs. Its result is logged and not thrown.
     */
    public static void delFile(File file){
        File files[] = file.listFiles();
        if (files == null || files.length == 0) {
        }else {
            for (File f : files) {
                delFile(f);
            }
        }
        boolean isDeleted = file.delete();
        Logger.t(TAG).d("sticker delete" + isDeleted);
    }

}
