package me.alnerix.imaging.core.util;

public class IMGUtils {

    /**
     * The largest power of two not above the given ratio, at least 1: BitmapFactory rounds an
     * inSampleSize down to a power of two anyway.
     */
    public static int inSampleSize(int rawSampleSize) {
        int size = 1;
        while (size * 2 <= rawSampleSize) {
            size *= 2;
        }
        return size;
    }
}
