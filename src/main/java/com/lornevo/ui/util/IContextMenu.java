/*
 * Builds an AlertDialog list menu whose entries are string resource ids and sends a tapped entry
 * to one of two callback interfaces. The constructor used decides which interface is set, and the
 * type decides which one is called. Type 0 goes to ITextMenuItemClickInterface, type 1 goes to
 * IPhotoMentuItemClickInterface, and any other type ignores clicks. The type must match the
 * constructor, because the other interface field stays null. MenuAdapter writes its items into the
 * outer instance, so the latest showContextMenu call's items back every adapter of this menu.
 */
package com.lornevo.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

public class IContextMenu {

	private IPhotoMentuItemClickInterface mPhoClickMethod;
	private ITextMenuItemClickInterface mTextClickMethod;
	private Context mctx = null;
	private int mtype; //0 Textmessage;1 photo
	/**
	 * Read by MenuAdapter for the row count and labels; replaced each time a MenuAdapter is built.
	 */
	private Integer[] mitems;

	public IContextMenu(Context ctx,
			IPhotoMentuItemClickInterface photoMentuMethod, int type) {
		mctx = ctx;
		mPhoClickMethod = photoMentuMethod;
		mtype = type;
	}

	public IContextMenu(Context ctx,
						ITextMenuItemClickInterface textMentuMethod, int type) {
		mctx = ctx;
		mTextClickMethod = textMentuMethod;
		mtype = type;
	}

	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Writes the outer mitems field instead of a field of its own.
		 */
		MenuAdapter(int ah_id, Integer[] items) {
			mInflater = LayoutInflater.from(mctx);
			mitems = items;
		}

		// 需要重写的方法-1
		public int getCount() {
			return mitems.length;
		}

		// 需要重写的方法-2
		public Object getItem(int position) {
			// Returns the position itself, not the resource id at that position.
			return Integer.valueOf(position);
		}

		// 需要重写的方法-3
		public long getItemId(int position) {
			return position;
		}

		// 需要重写的方法-4
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Reuses row views; the ViewHolder kept in the tag saves a findViewById call on each
			// reuse.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.menu_item, parent,
								false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each item is a string resource id, turned into its text here.
			holder.text.setText(mctx
					.getString(mitems[position].intValue()));
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/**
	 * Returns the created dialog without showing it, so the caller must call show(). A null or
	 * empty title leaves the dialog untitled.
	 */
	public Dialog showContextMenu(int ah_items, final Integer[] items, String title) {
		final MenuAdapter menuAdapter = new MenuAdapter(ah_items, items);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				mctx);
		if (!TextUtils.isEmpty(title)) {
			alertDialog = alertDialog.setTitle(title);
		}
		
		return alertDialog.setAdapter(menuAdapter,
				(dialog, which) -> {
					// A null entry makes the click do nothing.
					if (items[which] == null) {
						return;
					}
					OnItemClickCallback(items[which]);
				}).create();
	}

	private void OnItemClickCallback(Integer a_menuitem) {
		// The dispatch mode is fixed at construction; unmatched values do nothing.
		switch(mtype){
		case 0:
			OnMultiTextMenuItemClick(a_menuitem);
			break;
		case 1:
			onMultiPhotoMenuItemClick(a_menuitem);
			break;
        default:
            break;
		}
	}

	private void onMultiPhotoMenuItemClick(Integer a_menuItem) {
		// The Integer is unboxed for each comparison; ids not listed here are ignored.
		if (a_menuItem == R.string.session_camera) {
			mPhoClickMethod.onMenuItemMultiCamera();
		} else if (a_menuItem == R.string.session_localphoto) {
			mPhoClickMethod.onMenuItemMultiLocalPhoto();
		} else if (a_menuItem == R.string.contexmenu_delete_usericon) {
			mPhoClickMethod.onMenuItemMultiDeletePhoto();
		} else if (a_menuItem == R.string.contexmenu_preview_usericon) {
			mPhoClickMethod.onMenuItemMultiPreview();
		}
	}
	
	private void OnMultiTextMenuItemClick(Integer a_menuItem) {
		// Text-mode dispatch, which also handles the camera and local photo ids through the text
		// interface. Unknown ids do nothing.
		if (R.string.session_message_copy == a_menuItem) {
			mTextClickMethod.onMenuItemMultiCopy();
		} else if (R.string.session_message_download == a_menuItem) {
			mTextClickMethod.onMenuItemMultiDowonload();
		} else if (R.string.session_message_forwarding == a_menuItem) {
			mTextClickMethod.onMenuItemMultiForward();
		} else if (R.string.session_whisper == a_menuItem) {
			mTextClickMethod.onMenuItemMultiWhisper();
		} else if (R.string.universal_del == a_menuItem) {
			mTextClickMethod.onMenuItemMultiDelete();
		} else if (R.string.session_camera == a_menuItem) {
			mTextClickMethod.onMenuItemMultiCamera();
		} else if (R.string.session_localphoto == a_menuItem) {
			mTextClickMethod.onMenuItemMultiLocalPhoto();
		} else if (R.string.session_vadio == a_menuItem) {
			mTextClickMethod.onMenuItemMultiVedio();
		} else if (R.string.session_contact == a_menuItem) {
			mTextClickMethod.onMenuItemMultiConotact();
		} else if (R.string.session_location == a_menuItem) {
			mTextClickMethod.onMenuItemMultiLocation();
		} else if (R.string.session_share_photo == a_menuItem) {
			mTextClickMethod.onMenuItemMultiSharePhoto();
		} else if (R.string.session_share_audio == a_menuItem) {
			mTextClickMethod.onMenuItemMultiShareAudio();
		} else if (R.string.session_share_video == a_menuItem) {
			mTextClickMethod.onMenuItemMultiShareVideo();
		}else if (R.string.session_share_video_take == a_menuItem) {
			mTextClickMethod.onMenuItemMultiVideoTake();
		}else if (R.string.session_share_video_local == a_menuItem) {
			mTextClickMethod.onMenuItemMultiVideoLocal();
		} else if (R.string.session_message_whoread == a_menuItem) {
			mTextClickMethod.onMenuItemMultiWhoRead();
		} else if (R.string.session_message_location == a_menuItem) {
			mTextClickMethod.onMenuItemMultiTopicLocation();
		} else if (R.string.session_share_wallboard == a_menuItem) {
			mTextClickMethod.onMenuItemMultiWallBoardPost();
		}else if (R.string.recall == a_menuItem){
			mTextClickMethod.onMenuItemMultiRecall();
		}else if(R.string.reply == a_menuItem){
			mTextClickMethod.onMenuItemReply();
		}
	}
}
