/*
 * Does the same file-row binding as the RecyclerView file adapter, but as a BaseAdapter over a
 * sorted map of topics. The uploader's name and icon come from UserCacheManager by the topic's
 * user id. The creation date, name, extension icon and size come from the MediaTopic itself.
 * getView reuses row views through a ViewHolder kept in the view tag.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class MediaGalleryFileAdapterEx extends BaseAdapter {
	private final static String TAG = "MediaGalleryFileAdapter";
	private final LayoutInflater inflater;
	/**
	 * Null makes getCount report zero rows.
	 */
	private SortedMap<String, Topic> topicList;
	private Context cx;

	public MediaGalleryFileAdapterEx(Context cx, SortedMap<String, Topic> topicList) {
		this.cx = cx;
		this.topicList = topicList;
		inflater = LayoutInflater.from(cx);
	}

	@Override
	public int getCount() {
		return topicList != null ? topicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (topicList != null && topicList.size() > 0)
			return topicList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Every map value must be a MediaTopic, or this cast throws ClassCastException.
		final MediaTopic topic = (MediaTopic) topicList.get(position);
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered; the holder kept in the tag
			// saves repeated findViewById calls.
			convertView = inflater.inflate(R.layout.media_gallery_file_item, parent, false);
			holder = new ViewHolder();
			holder.userIv = (RoundedImageView) convertView.findViewById(R.id.creator_icon_iv);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.creator_name);
			holder.msgTimeTv = (TextView) convertView.findViewById(R.id.msg_time_tv);

			holder.fileIv = (ImageView) convertView.findViewById(R.id.file_icon);

			holder.fileNameTv = (TextView) convertView.findViewById(R.id.file_name_tv);
			holder.fileSizeTv = (TextView) convertView.findViewById(R.id.file_size_tv);

			ImageUtil.initIv2RoundCorner( holder.userIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The user is fetched from UserCacheManager here for the icon and again below for the
		// name.
		String userIcon = UserCacheManager.getInstance().getUserIfExist( topic.getUserId()).getIcon();
		userIconShowLogical(holder.userIv, userIcon);
		holder.userNameTv.setText(UserCacheManager.getInstance().getUserIfExist( topic.getUserId()).getName());
		holder.msgTimeTv.setText(TimeUtil.formatYMDTime2(Long.valueOf(topic.getCreateTime())));

		String resourceName = topic.getName();
		holder.fileNameTv.setText(resourceName);
		int fileResId = R.drawable.timeline_icon_others;
		String suffix = null;
		// The extension is the text after the last dot, as in "a.b.docx" giving "docx".
		// Utils.setImageViewByFileExtension maps it to an icon, and timeline_icon_others remains
		// when there is none.
		if (!TextUtils.isEmpty(resourceName) && resourceName.contains(".")){
			suffix = resourceName.substring(resourceName.lastIndexOf(".") + 1);
			if (!TextUtils.isEmpty(suffix))
				fileResId = Utils.setImageViewByFileExtension(null, suffix);
		}
		holder.fileIv.setImageResource(fileResId);

		// The size line starts with the extension and a space when one was found, then the KB text
		// from the topic's length.
		String swContent = (suffix != null ? suffix + " ": "") +
				Utils.getResourceKBLength(topic.getLength());
		holder.fileSizeTv.setText(swContent);

		return convertView;
	}

	/**
	 * A non-empty URL is loaded, and a relative one is first expanded by DataUtil.formatImageUrl,
	 * with icon_singlechat as placeholder. Otherwise the drawable is cleared and icon_singlechat
	 * is set as background, so a recycled row drops the previous user's avatar.
	 */
	private void userIconShowLogical(ImageView iconIv, String iconUrl) {
		if( iconUrl != null && !"".equals(iconUrl)) {
			String userIcon = iconUrl.startsWith("http") ? iconUrl : DataUtil.formatImageUrl(iconUrl);

			ImageOptions options = new ImageOptions.Builder().targetView(iconIv).url(userIcon).placeHodler(R.drawable.icon_singlechat)
					.withCustomHeader(true).requestListener( new MyRequestListener() {
						@Override
						public boolean onLoadFailed(String picUrl) {
							return false;
						}

						@Override
						public boolean onResourceReady() {
							return false;
						}
					}).build();
			AcuImageLoader.getInstance().loadImage(cx, options);

		}else {
			iconIv.setImageDrawable(null);
			iconIv.setBackgroundResource(R.drawable.icon_singlechat);
		}
	}

	class ViewHolder {
		RoundedImageView userIv;
		TextView userNameTv;
		TextView msgTimeTv;

		ImageView fileIv;
		TextView fileNameTv;
		TextView fileSizeTv;
	}
}
