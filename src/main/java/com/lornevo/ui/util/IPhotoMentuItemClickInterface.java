/*
 * Receives the four photo menu actions that IContextMenu dispatches when its type is 1.
 */
package com.lornevo.ui.util;

public interface IPhotoMentuItemClickInterface {

	public abstract void onMenuItemMultiPreview(); //预览

	public abstract void onMenuItemMultiCamera(); //拍照

	public abstract void onMenuItemMultiDeletePhoto(); //删除

	public abstract void onMenuItemMultiLocalPhoto();  //本地图片

}
