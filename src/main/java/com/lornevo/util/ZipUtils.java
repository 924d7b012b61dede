package com.lornevo.util;

import com.lornevo.data.StickerSortInfo;

import org.util.SortedMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded sticker suit.
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks every file of the zip into folder. A file named as a sticker's title, or whose name
     * without its suffix is the id, key or resource id of a sticker in sortList is stored as rid + suffix, the name the sticker
     * views load. Entries that would leave the folder are refused.
     */
    public static void upZipFile(File zip, String folder, SortedMap<String, StickerSortInfo> sortList) throws ZipException {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ZipException("cannot create " + folder);
        }
        try (ZipFile zf = new ZipFile(zip)) {
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.isDirectory()) {
                    continue;
                }
                String name = new File(e.getName()).getName();
                File target = new File(dir, targetName(name, sortList));
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new ZipException("entry outside the folder: " + e.getName());
                }
                try (InputStream in = zf.getInputStream(e); OutputStream out = new FileOutputStream(target)) {
                    Utils.copy(in, out);
                }
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            ZipException z = new ZipException(e.getMessage());
            z.initCause(e);
            throw z;
        }
    }

    /** Unpacks every file of the zip into folder under its own name. */
    public static void upZipFile(File zip, String folder) throws ZipException, IOException {
        upZipFile(zip, folder, null);
    }

    private static String targetName(String name, SortedMap<String, StickerSortInfo> sortList) {
        if (sortList == null) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        for (java.util.Map.Entry<String, StickerSortInfo> en : sortList.entrySet()) {
            StickerSortInfo info = en.getValue();
            if (info == null || info.getRid() == null) {
                continue;
            }
            if (name.equals(info.getTitle()) || base.equals(en.getKey()) || base.equals(info.getId()) || base.equals(info.getRid())) {
                String suffix = info.getSuffix() != null ? info.getSuffix() : (dot > 0 ? name.substring(dot) : "");
                return info.getRid() + suffix;
            }
        }
        return name;
    }
}
