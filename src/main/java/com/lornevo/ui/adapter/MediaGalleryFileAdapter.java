/*
 * Feeds a RecyclerView with file rows. Each row shows the uploader's avatar and name, the creation
 * date, a file-type icon, the file name and the extension plus size. Rows come from a list of
 * DocumentsBean. Taps go to the ItemClickCallBack registered through setClickCallBack, carrying
 * the row position.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.util.SortedMap;

/**
 * With the Topic map constructor, doclist stays null, so getItemCount reports zero rows.
 */
public class MediaGalleryFileAdapter extends RecyclerView.Adapter<MediaGalleryFileAdapter.ViewHolder>{
	private final static String TAG = "MediaGalleryFileAdapter";
	private SortedMap<String, Topic> list;
	private Context cx;
	private List<MediaFileData.DocumentsBean> doclist;
	/**
	 * Must be set before any row is tapped, because the row click calls it without a null check.
	 */
	private ItemClickCallBack clickCallBack;

	public interface ItemClickCallBack{
		void onItemClick(int position);
	}

	public MediaGalleryFileAdapter(Context cx, SortedMap<String, Topic> fileList) {
		this.cx = cx;
		this.list = fileList;
	}

	public MediaGalleryFileAdapter(Context cx, List<MediaFileData.DocumentsBean> doclist){
		this.cx = cx;
		this.doclist = doclist;
	}

	public void setClickCallBack(ItemClickCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent and attachToRoot false lets the row take its layout params
		// from the RecyclerView without being added twice.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_gallery_file_item, parent, false);
		ViewHolder holder = new ViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Text is cleared first because holders are reused, so nothing from an earlier document
		// can remain.
		MediaFileData.DocumentsBean documentsBean = doclist.get(position);
		// A document without a user leaves its row's text empty and skips icon binding.
		holder.userNameTv.setText("");
		holder.msgTimeTv.setText("");
		holder.fileNameTv.setText("");
		holder.fileSizeTv.setText("");
		if (documentsBean.getUser() != null){
			String userIcon = documentsBean.getUser().getIcon();
			userIconShowLogical(holder.userIv, userIcon);
			holder.userNameTv.setText(documentsBean.getUser().getName());
			holder.msgTimeTv.setText(TimeUtil.formatYMDTime2(Long.valueOf(documentsBean.getCreateTime())));

			if (documentsBean.getContent() != null){
				String resourceName = documentsBean.getContent().getName();
				holder.fileNameTv.setText(resourceName);

				int fileResId = R.drawable.timeline_icon_others;
				String suffix = null;
				// The extension is the text after the last dot, so "report.final.pdf" gives "pdf"
				// and the size line reads "pdf " followed by the KB text. A name with no dot keeps
				// the generic icon and shows only the size.
				if (!TextUtils.isEmpty(resourceName) && resourceName.contains(".")){
					suffix = resourceName.substring(resourceName.lastIndexOf(".") + 1);
					if (!TextUtils.isEmpty(suffix))
						fileResId = Utils.setImageViewByFileExtension(null, suffix);
				}
				holder.fileIv.setImageResource(fileResId);
				String swContent = (suffix != null ? suffix + " ": "") +
						Utils.getResourceKBLength(Long.valueOf(documentsBean.getContent().getLength()));
				holder.fileSizeTv.setText(swContent);
				}
			}
			// Set outside the user check so every row is tappable; the position captured is the
			// one at bind time.
			holder.fileLayout.setOnClickListener(v -> clickCallBack.onItemClick(position));
	}

	@Override
	public int getItemCount() {
		return doclist != null ? doclist.size() : 0;
	}

	/**
	 * A non-empty URL is loaded, and a relative one is first expanded by DataUtil.formatImageUrl,
	 * with icon_singlechat as placeholder. Otherwise the drawable is cleared and icon_singlechat
	 * is set as background, so a reused view never shows a previous user's avatar.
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

	public static class ViewHolder extends RecyclerView.ViewHolder{
		RoundedImageView userIv;
		TextView userNameTv;
		TextView msgTimeTv;
		RelativeLayout fileLayout;
		ImageView fileIv;
		TextView fileNameTv;
		TextView fileSizeTv;

		/**
		 * Child views are looked up and the avatar rounded once per holder, so binding only
		 * updates their content.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			userIv = (RoundedImageView) itemView.findViewById(R.id.creator_icon_iv);
			userNameTv = (TextView) itemView.findViewById(R.id.creator_name);
			msgTimeTv = (TextView) itemView.findViewById(R.id.msg_time_tv);

			fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
			fileIv = (ImageView) itemView.findViewById(R.id.file_icon);
			fileNameTv = (TextView) itemView.findViewById(R.id.file_name_tv);
			fileSizeTv = (TextView) itemView.findViewById(R.id.file_size_tv);

			ImageUtil.initIv2RoundCorner( userIv);
		}
	}
}
