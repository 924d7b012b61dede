package com.lornevo.ui.util;

/**
 * Text-message menu actions. IContextMenu with type 0 calls exactly one per click, chosen by the
 * clicked string resource id.
 */
public interface ITextMenuItemClickInterface {

	void onMenuItemMultiWallBoardPost(); // 互动墙

	void onMenuItemMultiCopy(); //复制

	void onMenuItemMultiDowonload();//下载

	void onMenuItemMultiForward(); //转发

	void onMenuItemMultiWhisper(); //私信

	void onMenuItemMultiDelete(); //删除

	void onMenuItemMultiCamera(); //拍照

	void onMenuItemMultiLocalPhoto(); //本地照片

	void onMenuItemMultiVedio(); //视频

	void onMenuItemMultiConotact();  //名片

	void onMenuItemMultiLocation(); // 位置

	void onMenuItemMultiSharePhoto(); //图片

	void onMenuItemMultiShareAudio(); //音频
	
	void onMenuItemMultiShareVideo(); //视频
	
	void onMenuItemMultiVideoTake(); //视频录制
	
	void onMenuItemMultiVideoLocal(); //视频图库
	
	void onMenuItemMultiWhoRead();

	void onMenuItemMultiTopicLocation();
	
	void onMenuItemMultiRecall();

	void onMenuItemReply();
}
