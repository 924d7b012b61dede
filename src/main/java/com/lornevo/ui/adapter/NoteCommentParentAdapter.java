/*
 * Binds parent comments to list rows, each showing creator name, formatted time, content with
 * highlighted keywords, an avatar, and a nested child list backed by NoteCommentChildAdapter. Most
 * user actions are not handled here: reply taps, long presses and "load more" taps are posted to
 * the shared Handler as Messages carrying a NoteDetailActivity code and the comment as obj, while
 * an avatar tap starts UserProfileActivity. The loading-ids list and the highlight keys belong to
 * the caller and are only read while a row is bound, so rows show changes to them only once they
 * are redrawn.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.ChildLiistView;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.SortedMap;

public class NoteCommentParentAdapter extends BaseAdapter {

	private Context cx; 

	/**
	 * Keywords to colour in comment text; null or empty turns highlighting off. The same list
	 * reference is handed to every child adapter created in getView.
	 */
	private List<String> hightlisthKeyList;
	/**
	 * Parent comments, read by row position through get(position).
	 */
	private SortedMap<String, NoteComment> list;

	/**
	 * Ids of parent comments whose children are being loaded; a row whose comment id is present
	 * shows the loading text and progress bar.
	 */
	private List<String> loadingMoreParentCList;
	
	
	private LayoutInflater inflater;
	private Handler handler;

	public NoteCommentParentAdapter(Context context, SortedMap<String, NoteComment> list, Handler handler, List<String> loadingMoreParentCList) {
		this.cx = context;
		this.handler = handler;
		this.list = list;
		this.loadingMoreParentCList = loadingMoreParentCList;
		
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Takes effect only for rows bound after the call, including the child adapters they create.
	 */
	public void setHighlightKeys(List<String> hightlisthKeyList) {
		this.hightlisthKeyList = hightlisthKeyList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final NoteComment comment;
		
		// Views are inflated once and cached in the tag; recycled rows reuse the holder, so every
		// visibility, text and listener below must be set again on each bind or the previous
		// comment's state would stay.
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.note_comment_item, null);
			
			 viewHolder.rootView = convertView.findViewById(R.id.note_comment_root_view);
			
			 viewHolder.creatorIcon = convertView.findViewById(R.id.creator_icon_iv);
			 viewHolder.creatorNameTv = convertView.findViewById(R.id.creator_name_tv);
			 viewHolder.createTimeTv = convertView.findViewById(R.id.commont_time);
			 
			 viewHolder.replyImgLayout = convertView.findViewById(R.id.note_comment_item_replyImgLayout);
			 
			 
			 viewHolder.contentTv = convertView.findViewById(R.id.comment_tv);

			 viewHolder.replyImg = convertView.findViewById(R.id.note_comment_item_replyImg);
			 viewHolder.replyNoTv = convertView.findViewById(R.id.note_comment_item_replyNoTv);
			 
			 //如果有子评论，这个才显示
			 viewHolder.loadMoreSubTv = convertView.findViewById(R.id.comment_child_loadmore);
			 viewHolder.loadMoreSubProBar = convertView.findViewById(R.id.comment_child_loadmore_pro);
			 viewHolder.childLiistView = convertView.findViewById(R.id.child_listview);
			
			// Done only at creation, since a recycled row keeps its rounded icon.
			ImageUtil.initIv2RoundCorner(viewHolder.creatorIcon);
			 
			 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		comment = list.get(position);
		
		
		SimpleUser owner = comment.getCreator();
		// A comment without a creator shows an empty name instead of failing.
		viewHolder.creatorNameTv.setText(owner != null?owner.getName():"");
		
		viewHolder.createTimeTv.setText(TimeUtil.formatNoteTime(comment.getCreateTime()));
		
		
		// A null result means there are no keys, so the plain content is shown.
		SpannableStringBuilder formatString = formatHightlightText(comment.getContent());
		if (formatString != null)
			viewHolder.contentTv.setText(formatString);
		else
			viewHolder.contentTv.setText(comment.getContent());
		
		
		thePicShowLogic(viewHolder.creatorIcon, R.drawable.icon_singlechat, owner != null ? owner.getIcon() : null);
		
		
		final SortedMap<String, NoteComment> childList = comment.getSubCommentsList();
		
		int cNum = comment.getcNum();
		// A new child adapter is built on each bind, so the nested list always reflects this
		// comment's current children.
		if(childList != null && childList.size() > 0) {//有子评论
			viewHolder.childLiistView.setVisibility(View.VISIBLE);
			
			NoteCommentChildAdapter adapter = new NoteCommentChildAdapter(this.cx, childList, this.handler, hightlisthKeyList);
			viewHolder.childLiistView.setAdapter(adapter);
			
			//结合子评论数，判断是否显示  查看更多
			boolean flag = false;
			
			// "Load more" appears only when cNum is 2 or more and the sub-comment data is not
			// marked done; for example cNum 5 and not done shows it, cNum 1 hides it whatever the
			// data state.
			if(cNum < 2) {
				//小于2，不显示加载更多
				flag = false;
			} else {
				//本地已经有数据
				if(comment.isSubCommentDataDone()){
					flag = false;	
				}else { //本地没有直接显示 查看更多
					flag = true;
				}
				
			}
			
			if(flag) { //显示
				viewHolder.loadMoreSubTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.loadMoreSubTv.setVisibility(View.GONE);
			}
			
			//根据变量判断状态
			boolean isInList = loadingMoreParentCList.contains(comment.getId());
			if(isInList) {
				viewHolder.loadMoreSubTv.setText(R.string.note_comment_sublist_loadmore_loading);
				viewHolder.loadMoreSubProBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.loadMoreSubTv.setText(R.string.note_comment_sublist_loadmore);
				viewHolder.loadMoreSubProBar.setVisibility(View.GONE);
			}
			
			// Positions reported by the child list count its header views, so the header count
			// taken here is subtracted to get a child index; with 1 header and 3 children,
			// position 2 maps to child 1 and position 0 maps to -1, which sends nothing.
			final int headCounts = viewHolder.childLiistView.getHeaderViewsCount();
			viewHolder.childLiistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View itemView,
						int itemPosition, long itemId) {
					
					
					final int totalCounts = childList.size() + headCounts;
					if ((itemPosition >= 0) && (itemPosition < totalCounts)) {
						itemPosition = itemPosition - headCounts;
						
						if ((itemPosition >= 0) && (childList != null)) {
							if ((childList.size() > 0) && (itemPosition < childList.size())) {
								NoteComment sub = (NoteComment) childList.get(itemPosition);
								Message message = handler.obtainMessage();
								message.what = NoteDetailActivity.LONG_CLICKED_CHILD_COMMENT_ITEM;
								message.obj = sub;
								handler.sendMessage(message);
							}
						}
					}
					// Returning true consumes the long press even on a header or out-of-range
					// position where no message was sent.
					return true;
				}
			});
		} else {//没有子评论，就隐藏
			viewHolder.childLiistView.setVisibility(View.GONE);
			viewHolder.loadMoreSubTv.setVisibility(View.GONE);
			viewHolder.loadMoreSubProBar.setVisibility(View.GONE);
		}
		
		// The reply area, the name and the content all share this listener and post
		// CLICKED_PARENT_COMMENT_ITEM with this row's comment.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//回复
				Message message = handler.obtainMessage();
				message.what = NoteDetailActivity.CLICKED_PARENT_COMMENT_ITEM;
				message.obj = comment;
				handler.sendMessage(message);
			}
		};
		
		viewHolder.replyImgLayout.setOnClickListener(l);
		viewHolder. creatorNameTv.setOnClickListener(l);
		// Focus is requested on touch-down, and returning false lets the same touch still reach
		// the click listener set just after.
		viewHolder.contentTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if ((view.getId() == R.id.comment_tv) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
					view.requestFocus();
				}
				return false;
			}
		});
		viewHolder.contentTv.setOnClickListener(l);
		
		viewHolder.creatorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(cx, UserProfileActivity.class);
				intent.putExtra("userId", comment.getCreator().getId());
				intent.putExtra("chatInChat", true);
				cx.startActivity(intent);
			}
		});
		
		
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message message = handler.obtainMessage();
				message.what = NoteDetailActivity.LONG_CLICKED_PARENT_COMMENT_ITEM;
				message.obj = comment;
				handler.sendMessage(message);
				return true;
			}
		};
		// Returning true from this listener keeps a long press on the row from also firing a
		// click.
		viewHolder.rootView.setOnLongClickListener(longClickListener);
		
		// Attached on every bind, visible or not; a tap posts CLICKED_CHILD_COMMENT_LOADMORE_BTN
		// and the handler decides how to load.
		viewHolder.loadMoreSubTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//加载所有子评论
				Message message = handler.obtainMessage();
				message.what = NoteDetailActivity.CLICKED_CHILD_COMMENT_LOADMORE_BTN;
				message.obj = comment;
				handler.sendMessage(message);
			}
		});
		
		return convertView;
	}


	static class ViewHolder {
		
		View rootView;
		
		RoundedImageView creatorIcon;
		
		TextView creatorNameTv;
		TextView createTimeTv;

		RelativeLayout replyImgLayout;

		AcuTextView contentTv;

		ImageView replyImg;

		TextView replyNoTv;

		TextView loadMoreSubTv;

		ProgressBar loadMoreSubProBar;

		ChildLiistView childLiistView;
	}

	/**
	 * The default icon is set first so a recycled row never keeps the previous avatar; a remote
	 * load starts only for a non-null, non-empty URL, normalised by DataUtil.formatImageUrl, with
	 * the same icon as placeholder.
	 */
	private void thePicShowLogic(final ImageView iv, final int defaultImageResId, String iconURL) {
		//先显示默认头像
		iv.setImageResource(defaultImageResId);
		
		if(iconURL != null && !"".equals(iconURL)) {
			String iconURLfinal = DataUtil.formatImageUrl(iconURL);
			ImageOptions options = new ImageOptions.Builder().targetView(iv)
					.placeHodler(defaultImageResId).url(iconURLfinal).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(this.cx, options);
		}
	}


	/**
	 * Returns null when there are no keys. Every match of every key, as literal text, is coloured
	 * red, and matches from different keys may overlap.
	 */
	private SpannableStringBuilder formatHightlightText(String text) {
		if ((this.hightlisthKeyList == null) || (this.hightlisthKeyList.size() == 0)) {
			return null;
		}
		SpannableStringBuilder str = new SpannableStringBuilder(text);
		for (String myKey : hightlisthKeyList) {
			// Pattern.quote makes each key match as literal, case-sensitive text, so characters
			// such as "." or "*" in a key are not treated as regex syntax.
			Matcher matcher = Pattern.compile(Pattern.quote(myKey)).matcher(text);
			while (matcher.find()) {
				str.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return str;
	}


	@Override
	public int getCount() {
		// A null map yields zero rows.
		return list != null?list.size():0;
	}


	@Override
	public Object getItem(int position) {
		if(list != null &&  list.size() > 0) {
			return list.get(position);
		}
		
		return null;
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
