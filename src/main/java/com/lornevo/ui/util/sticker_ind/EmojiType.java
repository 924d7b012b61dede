/*
 * Source-only annotation holding int codes 2, 3 and 4 for the Emoji, Recent and Sticker kinds.
 */
package com.lornevo.ui.util.sticker_ind;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EmojiType {
    int Emoji = 2;
    int Recent = 3;
    int Sticker = 4;
}
