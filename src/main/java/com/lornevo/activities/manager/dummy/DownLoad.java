/*
 * Holds one static map from string keys to StickerListAdapter instances.
 */
package com.lornevo.activities.manager.dummy;

import java.util.HashMap;

public class DownLoad {
    public static HashMap<String, StickerListAdapter>sStringStickerListAdapterHashMap=new HashMap<>();
}
