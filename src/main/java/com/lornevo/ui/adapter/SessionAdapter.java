package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class SessionAdapter extends BaseAdapter {
	private static final String TAG = "SessionAdapter";

	private Context context;
	private SortedMap<String, TopicEntity> list;
	private LayoutInflater mInflater;
	private SimpleUser loginer;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private Handler handler;
	private boolean isShowUnreadNum = true;

	public SessionAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.mInflater = LayoutInflater.from(context);
		loginer = Runtime.getInstance().getCurrentUser();
	}

	public void setSesseionData(SortedMap<String, TopicEntity> list) {
		this.list = list;
	}

	public void isShowUnreadNum(boolean isShow) {
		this.isShowUnreadNum = isShow;
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null && list.size() > 0) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// every item is shown as a topic item
		list.get(position);
		return TYPE_2;
	}

	@Override
	public View getView(final int position,
						View convertView, ViewGroup parent) {
		final TopicEntity te = list.get(position);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			switch (type) {
				case TYPE_2:// teitem
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.session_item, null);
					holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.teitem_root_layout);
					holder.unreadNum = (TextView) convertView.findViewById(R.id.session_unread_tv);
					holder.sessionIcon = (ImageView) convertView.findViewById(R.id.session_icon_iv);
					holder.roundFrameIv = (ImageView) convertView.findViewById(R.id.round_frame_iv);
					holder.newNoteIv = (ImageView) convertView.findViewById(R.id.newnote_iv);
					holder.locationIv = (ImageView) convertView.findViewById(R.id.telist_locaton_iv);
					holder.detrustIv = (ImageView) convertView.findViewById(R.id.telist_destruct_iv);
					holder.disturbIv = (ImageView) convertView.findViewById(R.id.telist_disturb_iv);
					holder.titleTv = (TextView) convertView.findViewById(R.id.session_title_tv);
					holder.lastMsgTv = (TextView) convertView.findViewById(R.id.session_lastmsgstr);
					holder.timeTv = (TextView) convertView.findViewById(R.id.session_time);
					convertView.setTag(holder);
					break;
				case TYPE_1:
					convertView = new View(context);
					break;
				default:
					break;
			}
		} else {
			switch (type) {
				case TYPE_1:
					break;
				case TYPE_2:
					holder = (ViewHolder) convertView.getTag();
					break;
				default:
					break;
			}
		}

		switch (type) {
			case TYPE_1:
				break;
			case TYPE_2:
				int showUnread = te.getUnread() + te.getTempUnread();
				String name;
				if (te.getTitle() != null) {
					name = te.getTitle();
				} else {
					name = DataUtil.getTeTileLogical(te, loginer);
				}

				Long time = te.getLatestMessageTime() == null
						|| te.getLatestMessageTime() == 0 ? te.getUpdateTime()
						: te.getLatestMessageTime();
				holder.timeTv.setText(TimeUtil.formatTime(time));
				int locationSize = 0; // 位置标志和text左边位置
				int showSize = 0;// max show length

				int wIc = te.getPerm().getReportLocation() == 1 ? View.VISIBLE
						: View.GONE;
				holder.locationIv.setVisibility(wIc);
				int wIcDest = te.getPerm().getDestructMessage() == 1 ? View.VISIBLE
						: View.GONE;
				holder.detrustIv.setVisibility(wIcDest);
				int wIcDisturb = Runtime.getInstance().getDoNotDisturbSet()
						.contains(te.getId()) ? View.VISIBLE : View.GONE;
				holder.disturbIv.setVisibility(wIcDisturb);
				locationSize = (holder.locationIv.getVisibility() == View.VISIBLE) ? 27 : 0;
				locationSize = (holder.detrustIv.getVisibility() == View.VISIBLE) ? (locationSize + 27) : locationSize;
				locationSize = (holder.disturbIv.getVisibility() == View.VISIBLE) ? (locationSize + 27) : locationSize;

				float timeSize = Utils.getTextDrawnSize(holder.timeTv, holder.timeTv.getText().toString());
				int exSize = timeSize > 100 ? 60 : 0;
				// ------重新计算长度---------------
				showSize = AppBuffer.MAX_ME_CHATTEXT_LENGTH - locationSize - 20 - exSize;
				Utils.setMaxTvLength(holder.titleTv, showSize);

				LogEx.d(TAG, name + "show= " + showSize
						+ "teIcSize= " + locationSize + " exSize= " + exSize);

				holder.titleTv.setText(name);

				if (te.getType().startsWith("robot")) {
					holder.unreadNum.setVisibility(View.GONE);
				} else if (showUnread > 0 && isShowUnreadNum) {
					String unreadNum = showUnread > 99 ? "99+" : ""+showUnread;
					holder.unreadNum.setVisibility(View.VISIBLE);
					holder.unreadNum.setText(unreadNum);
				} else {
					holder.unreadNum.setVisibility(View.GONE);
				}


				if (te.getType().startsWith("robot")) {
					holder.lastMsgTv.setVisibility(View.GONE);
				} else {
					String lastWord = te.getPerm().getDestructMessage() == 1 ? (te
							.getCurrentSequence() != null && te
							.getLastestSequence() != null) ? context.getString(R.string.destrct_te_lastword_show)
							: null
							: DataUtil.getLastShowWord(context, te);
					if (lastWord != null) {
						holder.lastMsgTv.setText(lastWord);
					} else {
						holder.lastMsgTv.setText("");
					}
				}

				//是否togglezhiding
				if (Runtime.getInstance().getTopDataMap().containsKey(te.getId())) {
					holder.rootLayout.setBackgroundResource(R.drawable.session_item_top_selector);
					holder.roundFrameIv.setBackgroundResource(R.drawable.round_frame_top_selector);
				} else {
					holder.rootLayout.setBackgroundResource(R.drawable.session_item_selector);
					holder.roundFrameIv.setBackgroundResource(R.drawable.round_frame_selector);
				}

				setClickEventOnView(holder.rootLayout, te);
				setLongClickEventOnView(holder.rootLayout);

				int iconId = DataUtil.getTeDefaultIcon(te);
				thePicShowLogic(te, holder.sessionIcon, iconId);

				break;
			default:
				break;
		}

		return convertView;
	}

	private void setClickEventOnView(View view, final TopicEntity te) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = te;
					msg.what = 169;
					handler.sendMessage(msg);
				}
			}
		});
	}

	private void setLongClickEventOnView(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			// 长按view
			@Override
			public boolean onLongClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(170);
				}
				return false;
			}
		});
	}

	class ViewHolder {
		RelativeLayout rootLayout;
		ImageView roundFrameIv;
		// 未读数
		TextView unreadNum;
		// 未读点
		ImageView newNoteIv;
		// 会话头像
		ImageView sessionIcon;
		//坐标icon
		ImageView locationIv;
		//闪信icon
		ImageView detrustIv;
		//免打扰ic
		ImageView disturbIv;
		// 会话名字
		TextView titleTv;
		// 会话最后纯文本
		TextView lastMsgTv;
		// 更新时间
		TextView timeTv;
	}

	private void thePicShowLogic(TopicEntity te, ImageView holderIv,
								 int defaultIcId) {
		holderIv.setImageResource(defaultIcId);
		//位置告警特殊处理
		if("locationalert".equals(te.getType())) {
			return;
		}
		String iconRes = DataUtil.getTeIconLogical(te, loginer);
		if (iconRes != null && !"".equals(iconRes)) {
			String el = null;
			if (iconRes.startsWith("http")) {
				el = iconRes;
			} else {
				el = DataUtil.formatImageUrl(iconRes);
			}
			ImageOptions option = new ImageOptions.Builder().targetView(holderIv).placeHodler(defaultIcId)
					.url(el).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(context, option);
		}

	}

}
