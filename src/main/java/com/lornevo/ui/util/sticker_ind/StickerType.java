/*
 * Source-only annotation: stickers drawn from a drawable (1) or from a URL (2).
 */
package com.lornevo.ui.util.sticker_ind;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StickerType {
    int Local = 1;
    int Net = 2;
}
