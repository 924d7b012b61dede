/*
 * Feeds a list view with the nodes of a rich post, each drawn by one of four row layouts picked
 * from the node's type string: text, location, image or video. getItemViewType maps the type to an
 * index. getView inflates or reuses a row for that index, reads its holder from the view tag, then
 * casts the node to the matching subclass and binds it. Image rows try a full local picture and
 * fall back to a thumbnail, while video rows show only a thumbnail, with both paths built from two
 * storage directories resolved once in the constructor.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class RichNodeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;// 运行上下文
	private Handler handler;
	private List<Node> list;

	/**
	 * The four values are 0 to 3, the same literals getItemViewType returns, and their count
	 * matches getViewTypeCount; the list view requires every row type to lie in that range.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	/**
	 * Directory prefixes onto which a resource id and ".jpg" are appended, so id r1 yields
	 * imageStorePath + "r1.jpg".
	 */
	private String imageStorePath;
	private String thumbnailStorePath;

	public RichNodeAdapter(Context context,Handler handler, List<Node> list) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.list = list;
		imageStorePath = DataUtil.getImagePath(Utils.getSDAbsPath());
		thumbnailStorePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		Node node = list.get(position);
		if("description".equals(node.getType())){
			return 0;
		}
		if("location".equals(node.getType())){
			return 1;
		}
		if("image".equals(node.getType())){
			return 2;
		}
		if("video".equals(node.getType())){
			return 3;
		}
		// Unknown or null type strings land here and are drawn with the text layout.
		return TYPE_1;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null && list.size() > 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TextViewHolder textHolder = null;
		LocationViewHolder locationHolder = null;
		ImageViewHolder imageHolder = null;
		VideoViewHolder videoHolder=null;
		// A fresh row gets its holder in the tag. A recycled row was created by the list view for
		// the same view type, so the tag cast in the else branch matches its layout.
		if (convertView == null) {
			switch (type) {
				case TYPE_1:
					textHolder = new TextViewHolder();
					convertView = mInflater.inflate(R.layout.rich_text_item,null);
					textHolder.descTv = (TextView) convertView.findViewById(R.id.rich_tv);
					convertView.setTag(textHolder);
					break;
				case TYPE_2:
					locationHolder = new LocationViewHolder();
					convertView = mInflater.inflate(R.layout.rich_location_item, null);
					locationHolder.locationTv = (TextView) convertView.findViewById(R.id.rich_location_tv);
					convertView.setTag(locationHolder);
					break;

				case TYPE_3:
					imageHolder = new ImageViewHolder();
					convertView = mInflater.inflate(R.layout.rich_image_item, null);
					imageHolder.imageIv =  (ImageView) convertView.findViewById(R.id.rich_image_iv);
					convertView.setTag(imageHolder);
					break;
				case TYPE_4:
					videoHolder = new VideoViewHolder();
					convertView = mInflater.inflate(R.layout.rich_video_item, null);
					videoHolder.videoIv=(ImageView)convertView.findViewById(R.id.rich_video_iv);
					convertView.setTag(videoHolder);
					break;
			}
		} else {
			switch (type) {
				case TYPE_1:
					textHolder = (TextViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					locationHolder = (LocationViewHolder) convertView.getTag();
					break;
				case TYPE_3:
					imageHolder = (ImageViewHolder) convertView.getTag();
					break;
				case TYPE_4:
					videoHolder = (VideoViewHolder) convertView.getTag();
					break;
			}
		}
		// The node is cast to the subclass its type string implies, and each case fills only the
		// holder prepared above for that type.
		Node node = list.get(position);
		switch (type) {
			case TYPE_1:
				TextNode textNode=(TextNode)node;
				textHolder.descTv.setText(textNode.getText());
				break;
			case TYPE_2:
				LocationNode locationNode=(LocationNode)node;
				String locationStr;
				// A named place shows its name. Otherwise longitude comes first, so 116.4 and 39.9
				// give "116.4, 39.9".
				if(locationNode.getName()!=null) {
					locationStr = locationNode.getName();
				}else {
					locationStr=locationNode.getLongitude()+", "+locationNode.getLatitude();
				}
				locationHolder.locationTv.setText(locationStr);
				break;
			case TYPE_3:
				ImageNode imageNode=(ImageNode)node;
				//获取图片
				String imagePath=imageStorePath+imageNode.getResourceId()+ ".jpg";
				//获取缩略图
				String stumbPath=thumbnailStorePath+imageNode.getThumbRid()+".jpg";
				LocalPicLogic(imageHolder.imageIv,imagePath,stumbPath);
				break;
			case TYPE_4:
				VideoNode videoNode=(VideoNode)node;
				// Video rows use only the thumbnail directory, keyed by the thumbnail resource id.
				String videoPath=thumbnailStorePath+videoNode.getThumbRid()+".jpg";
				LocalVideoPicLogic(videoHolder.videoIv,videoPath);
				break;
		}
		return convertView;
	}


	/**
	 * The full image is tried first. The thumbnail is used only when the full image file is
	 * missing or no bitmap came back for it. If neither file exists, the view shows the loading
	 * placeholder.
	 */
	private void LocalPicLogic(ImageView imageView,String imagePath,String stumbPath) {
		Bitmap bitmap = null;
		if (imagePath != null && Utils.isFileIsExist(imagePath)) {
			bitmap = BitmapCache.getInstance().getBitmap(imagePath, imagePath, false, 5f, null, 10);
		}
		// Reached when the full image file is absent or the cache gave no bitmap for it.
		if (bitmap == null) {
			if (Utils.isFileIsExist(stumbPath)) {
				DataUtil.judgeLocalImageFile(stumbPath,imageView,R.drawable.launcher_loading_bg);
				bitmap = BitmapCache.getInstance().getBitmap(stumbPath, stumbPath, false, 5f, R.drawable.launcher_loading_bg,9);
			} else {
				imageView.setImageResource(R.drawable.launcher_loading_bg);
			}
		}
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}

	/**
	 * The thumbnail bitmap is requested without first checking that the file exists. A non-null
	 * result is set on the view after judgeLocalImageFile returns.
	 */
	private void LocalVideoPicLogic(ImageView videoIv,String stumbPath) {
		Bitmap bitmap = null;
		bitmap = BitmapCache.getInstance().getBitmap(stumbPath, stumbPath, false, 5f, R.drawable.launcher_loading_bg,null);
		DataUtil.judgeLocalImageFile(stumbPath,videoIv,R.drawable.launcher_loading_bg);
		if (bitmap != null)
			videoIv.setImageBitmap(bitmap);
	}

	/**
	 * One holder per row layout, kept in the row's tag so rebinding skips findViewById.
	 */
	class TextViewHolder {
		TextView descTv;
	}
	class LocationViewHolder{
		TextView locationTv;
	}
	class ImageViewHolder{
		ImageView imageIv;
	}
	class VideoViewHolder{
		ImageView videoIv;
	}
	
}
