/*
 * Holds a process-wide map from string keys to sticker list adapters.
 */
package com.lornevo.activities.manager.dummy;

import java.util.HashMap;

public class StickerConstant {

    public static HashMap<String, StickerListAdapter> sAdapterHashMap = new HashMap<>();

}
