package com.lornevo.mediascan.album.result;

import android.net.Uri;

import com.lornevo.mediascan.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for editing and sending, in order.
 */
public class Result {
    public static ArrayList<Photo> photos = new ArrayList<>();

    /** Starts over with the given picked files. */
    public static void setPaths(List<String> paths) {
        photos.clear();
        for (String path : paths) {
            photos.add(new Photo(path, Uri.fromFile(new File(path))));
        }
    }

    public static int count() {
        return photos.size();
    }
}
