/*
 * Int disk-cache codes that the Glide strategy maps onto Glide's DiskCacheStrategy values.
 */
package com.lornevo.ui.imageloader;

public class ImageDiskCacheType {
    public static final int RESOURCE = 0;
    public static final int NONE = 1;
    public static final int SOURCE = 2;

    public @interface diskStrategy{

    }
}
