/*
 * Binds a mixed list of search results to one row layout, branching on each entry's runtime class:
 * users, groups, topics, note messages and documents. Every bind first hides the optional views.
 * The matching branch then collects title, subtitle, icon, time and a placeholder drawable, and
 * the shared tail applies them to the row. For topics, notes and documents the title carries
 * highlight markers that become red HTML text. Tapping the shake icon on a user row posts a
 * message to the handler given through setHandler, and avatars go through the shared image loader.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.util.List;

public class SearchFunctionResultAdapter extends BaseAdapter {
	private static final String TAG = "SearchFunctionResultAda";
	private LayoutInflater mInflater;
	private List<Object> list;
	private Context context;// 运行上下文
	private Handler handler;
	/**
	 * Current user, read once at construction; user rows compare its id to decide whether the
	 * shake icon is shown.
	 */
	private SimpleUser loginer;


	public SearchFunctionResultAdapter(Context context,  List<Object> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		loginer= com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
	}

	/**
	 * Swaps the backing list without notifying observers, so the list view shows new rows only
	 * after it is told the data changed.
	 */
	public void setData(List<Object> list){
		this.list=list;
	}


	/**
	 * Receives the shake-icon messages; the constructor does not set it.
	 */
	public void setHandler(Handler handler){
		this.handler=handler;
	}


	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null && list.size() > 0) ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.searchfuntion_result_item, null);
			//头像
			holder.sessionIcon = (RoundedImageView) convertView.findViewById(R.id.session_icon_iv);
			// Rounding is set up once at inflation, so recycled rows keep it.
			ImageUtil.initIv2RoundCorner(holder.sessionIcon);
			holder.shockIv = (ImageView)convertView.findViewById(R.id.shock_iv);
			holder.deletedTv = (TextView)convertView.findViewById(R.id.shock_deleteTv);
			//名称
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.titleTv = (TextView)convertView.findViewById(R.id.session_title_tv);
			holder.fileNameTv = (TextView)convertView.findViewById(R.id.session_filename_tv);
			//介绍
			holder.subTitleTv = (TextView) convertView.findViewById(R.id.session_detail_tv);
			//时间
			holder.timeTv = (TextView) convertView.findViewById(R.id.search_resutl_itme_time_tv);
			// The title length cap is applied once per inflated row.
			Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object obj = list.get(position);
		// These start hidden on every bind so a recycled row does not keep a previous row's file
		// name, icon or deleted label. The branches below turn them back on.
		holder.fileNameTv.setVisibility(View.GONE);
		holder.shockIv.setVisibility(View.GONE);
		holder.deletedTv.setVisibility(View.GONE);
		// resId is the avatar placeholder, overridden per result type; time, title and subtitle
		// stay null unless a branch sets them, and the tail checks for that.
		int resId = R.drawable.default_header;
		String icon = null;
		String title = null;
		String subTitle = null;
		Long time = null;
		Logger.t(TAG).d("obj:"+obj);
		if (obj instanceof SimpleUser) {
			//隐藏名字
			holder.nameTv.setVisibility(View.GONE);
			//隐藏一些信息
			holder.subTitleTv.setVisibility(View.GONE);
			SimpleUser user = (SimpleUser) obj;
			title = user.getName();
			icon = user.getIcon();
			//如果不是自己，显示“震动”icon
			if(!user.getId().equals(loginer.getId())) {
				holder.shockIv.setVisibility(View.VISIBLE);
				holder.shockIv.setBackgroundResource(R.drawable.userprofile_message);
			}
			// The listener is attached on every user bind, even when the icon stays hidden for the
			// current user. It sends what = 6 with the user's id as obj.
			holder.shockIv.setOnClickListener(v -> {
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.obj=user.getId();
				handler.sendMessage(msg);
			});
			resId = R.drawable.icon_singlechat;
		} else if (obj instanceof SimpleUserGroup) {
			//隐藏名字
			holder.nameTv.setVisibility(View.GONE);
			//隐藏一些信息
			holder.subTitleTv.setVisibility(View.GONE);
			SimpleUserGroup group = (SimpleUserGroup) obj;
			title = group.getName();
			icon = group.getIcon();
			resId = R.drawable.icon_groupchat;
		} else if (obj instanceof Topic) {

			//显示名字
			holder.nameTv.setVisibility(View.VISIBLE);
			//显示
			holder.subTitleTv.setVisibility(View.VISIBLE);
			Topic topt = (Topic) obj;
			// The same entry is read both as Topic and as TextTopic: text comes from TextTopic,
			// and the highlighted file name is used when text is null.
			TextTopic top = (TextTopic) obj;
			//内容或者文件名
			if(top.getText()!=null){
				title=top.getText();
			}else{
				title =top.getSearchedHighLightFileName();
			}
			// The deleted label is only set in this branch. Other result types keep it hidden
			// from the reset above.
			if (topt.isSearchDeleted()) {
				holder.deletedTv.setVisibility(View.VISIBLE);
			} else {
				holder.deletedTv.setVisibility(View.GONE);
			}
			//名字
			holder.nameTv.setText(topt.getUser().getName());
			//头像
			if (topt.getUser() != null) {
				icon = topt.getUser().getIcon();
			}
			//标题
			subTitle="From: "+topt.getSearchTeTitle();
			time = topt.getCreateTime();
			if (topt.getFileName() != null) {
				holder.fileNameTv.setVisibility(View.VISIBLE);
				holder.fileNameTv.setText(String.format("%s%s",context.getString(R.string.fileNmae),topt.getFileName()));
			}

			resId = R.drawable.icon_groupchat2;
		} else if (obj instanceof NoteMessage) {
			//显示名字
			holder.nameTv.setVisibility(View.VISIBLE);
			//显示
			holder.subTitleTv.setVisibility(View.VISIBLE);
			NoteMessage note=(NoteMessage) obj;
			String tname = note.getTeTitle();
			//内容或者文件名
			if(note.getSearchedHighLightContent()!=null){
				title=note.getSearchedHighLightContent();
			}else{
				title =note.getSearchedHighLightRName();
			}
			// Without a title, the note creator's name is shown as the source.
			if (tname==null) {
				subTitle="From:"+note.getCreator().getName();
			}else{
				subTitle="From: "+tname;
			}
			time=note.getCreateTime();
			SimpleUser use= note.getCreator();
			if(use != null){
				icon = use.getIcon();
			}
			//名字
			holder.nameTv.setText(note.getCreator().getName());
			if(note.getFileName()!=null){
				holder.fileNameTv.setVisibility(View.VISIBLE);
				holder.fileNameTv.setText(String.format("%s%s",context.getString(R.string.fileNmae),note.getFileName()));
			}
			resId = R.drawable.icon_singlechat;	
		}else if(obj instanceof DocumentDao){
			DocumentDao doce=(DocumentDao)obj;
			//名字
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.nameTv.setText(doce.getUser() != null ? doce.getUser().getName() : null);
			holder.fileNameTv.setVisibility(View.VISIBLE);
			//文件名称
			String fileName = doce.getFileName();
			// A null or empty file name hides the file line. Any other name is shown after the
			// localized prefix.
			if(TextUtils.isEmpty(fileName)){
				holder.fileNameTv.setVisibility(View.GONE);
			}else{
				holder.fileNameTv.setVisibility(View.VISIBLE);
				holder.fileNameTv.setText(String.format("%s%s",context.getString(R.string.fileNmae),fileName));
			}
			//标题
			if(doce.getSearchedHighLightContent()!=null) {
				title = doce.getSearchedHighLightContent();
			}else{
				title=doce.getName();
			}
			holder.subTitleTv.setVisibility(View.VISIBLE);
			subTitle="From:"+doce.getTitle();
			time=doce.getCreateTime();
			SimpleUser use= doce.getUser();
			if(use != null){
				icon = use.getIcon();
			}
			resId = R.drawable.icon_singlechat;
		}
		// Time is shown only when a branch supplied one; user and group rows have none, so their
		// time view is hidden.
		if (time != null){
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.timeTv.setText(TimeUtil.formatTime(time));
		}else{
			holder.timeTv.setVisibility(View.GONE);
		}
		
		// Markers become font tags before HTML parsing, so "a#em#b$em$c" renders a, then b in red,
		// then c. User and group names are set as plain text.
		if(obj instanceof Topic||obj instanceof NoteMessage||obj instanceof DocumentDao){
			if (title != null) {
				String strSource=title.replaceAll("\\$em\\$", "</font>").replaceAll("#em#", "<font color=\"#ff0000\">");  
		        holder.titleTv.setText(Html.fromHtml(strSource));
			}
		}else{
			holder.titleTv.setText(title);
		}
		// User and group rows leave subTitle null, and their subtitle view is already hidden.
		if (subTitle != null) {
			holder.subTitleTv.setText(subTitle);
		}
		thePicShowLogic(holder.sessionIcon, resId, icon);

		return convertView;
	}

	/**
	 * 统一图片加载
	 *
	 */
	private void thePicShowLogic(ImageView ivPhoto, int contactsUserResId, String iconStr) {
		Logger.t(TAG).d("iconStr:"+iconStr);
		// The raw icon string is normalized before loading. The row's type drawable serves as
		// placeholder, and withCustomHeader is enabled for the request.
		iconStr= DataUtil.formatImageUrl(iconStr);
		ImageOptions options = new ImageOptions.Builder()
				.targetView(ivPhoto)
				.placeHodler(contactsUserResId)
				.url(iconStr)
				.withCustomHeader(true)
				.build();
		AcuImageLoader.getInstance().loadImage(context, options);
	}

	/**
	 * Views looked up once per inflated row and reused through the view tag.
	 */
	class ViewHolder { // 部件缓存类
		//头像
		RoundedImageView sessionIcon;
		ImageView shockIv;
		//删除的
		TextView deletedTv;
		//文件名称
		TextView fileNameTv;
		//标题或者名称
		TextView nameTv;
		//内容
		TextView subTitleTv;
		//时间
		TextView timeTv;
		//tittle
		TextView titleTv;
	}

}
