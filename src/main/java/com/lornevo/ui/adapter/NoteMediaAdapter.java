/*
 * Shows the thumbnails of one note's media nodes, one cell per node. Each thumbnail URL is built
 * from the configured server address, the note id and the node's thumbnail id, with a square size
 * computed once from the device width in the constructor. Any node whose type is not "image" gets
 * a video overlay, and a failed load swaps in a clear drawable.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class NoteMediaAdapter extends BaseAdapter {

	private Context cx;

	private int mediaThumbWidth;
	private List<MediaNode> list;

	private String noteMsgId;

	private LayoutInflater mInflater;

	public NoteMediaAdapter(Context cx, List<MediaNode> list, String noteMsgId) {
		this.cx = cx;
		this.list = list;
		this.noteMsgId = noteMsgId;

		mInflater = LayoutInflater.from(cx);
		
		// The usable width is the screen width minus 60, split into three columns; a width of 1080
		// gives (1080 - 60) / 3 = 340. If the width is not positive, the size stays 0 and requests
		// ask for w=0&h=0.
		int width = Utils.getDeviceWidth(this.cx);
		if (width > 0) {
			
			int width2 = width - 60;
			mediaThumbWidth = width2 / 3;
		}

	}
	
	
	@Override
	public int getCount() {
		// A null or empty list yields zero cells.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return list != null && list.size() > 0 ? list.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d("GroupNoteAdapter", "sub meida getView: ");

		final ViewHolder viewHolder;

		if (convertView == null) {
			Log.d("GroupNoteAdapter", "sub meida getView: findViewById");
			
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.note_media_item, parent, false);
			viewHolder.thumbIv = convertView.findViewById(R.id.thumbnail_iv);
			viewHolder.videoOverlayIv= convertView.findViewById(R.id.video_overlay);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A node that is neither an ImageNode nor a VideoNode starts no load, so a recycled cell
		// keeps whatever image it showed before.
		Node node = list.get(position);
		if (node instanceof ImageNode) {
			ImageNode temp = (ImageNode) node;

			String url = temp.getThumbRid();

			
			picShowLogic(url, viewHolder.thumbIv);
		} else if (node instanceof VideoNode) {
			VideoNode temp = (VideoNode) node;
			String thumbPath = temp.getThumbRid();
			
			picShowLogic(thumbPath, viewHolder.thumbIv);
			
		}
		
		// The overlay is shown for every type other than "image", including types that started no
		// load above.
		if ("image".equals(node.getType())){
			viewHolder.videoOverlayIv.setVisibility(View.GONE);
		}else {
			viewHolder.videoOverlayIv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	

	static class ViewHolder {
		ImageView thumbIv;

		ImageView videoOverlayIv;
	}

	private void picShowLogic(String thumbRid, final ImageView iv) {
		//先显示默认
		iv.setImageResource(R.drawable.launcher_loading_bg);
		
		// Width and height both use mediaThumbWidth, so each request asks for a square thumbnail
		// of the column width.
		String url = Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId 
		+ "/upload/" + thumbRid + "?w=" + mediaThumbWidth + "&h=" + mediaThumbWidth;
		
		ImageOptions options = new ImageOptions.Builder().targetView(iv)
				.placeHodler(R.drawable.launcher_loading_bg).url(url).requestListener(new MyRequestListener() {
			
			
			@Override
			public boolean onResourceReady() {
				return false;
			}
			
			@Override
			public boolean onLoadFailed(String message) {
				// Posted to the view's queue so the Glide call runs on the UI thread whichever
				// thread reports the failure.
				iv.post(() -> Glide.with(cx).load(R.drawable.res_clear).into(iv));
				return false;
			}
		}).withCustomHeader(true).build();
		AcuImageLoader.getInstance().loadImage(this.cx, options);
	}
}
