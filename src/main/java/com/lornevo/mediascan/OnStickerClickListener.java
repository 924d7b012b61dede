/*
 * Callback with four no-argument sticker actions; implementers get no reference to which sticker
 * fired.
 */
package com.lornevo.mediascan;

public interface OnStickerClickListener {


    void onTop();

    void onEditor();

    void onDelete();
    void onUsing();

}
