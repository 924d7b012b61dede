/*
 * Host hooks that NoteVideoFragment calls for header back, header right-icon and save clicks.
 */
package com.lornevo.ui.mediaplayer;

/**
 * 覆盖布局点击事件回调，用于本模块和外部联系用的。
 */
public interface VideoCoverClickCallBack {

    void onClickShareBtn();
    void onClickSaveBtn(String videoCachePath, String videoUrl);
    void onClickHeaderLeft();
    void onClickHeaderRith();
}
