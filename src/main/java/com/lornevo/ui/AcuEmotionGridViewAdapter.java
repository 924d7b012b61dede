/*
 * Grid adapter that shows one square image per emoji and adds a delete cell after them, so a list
 * of n emoji gives n + 1 cells. Each cell is sized from the itemWidth passed in. Emoji images are
 * looked up through EmojiUtil by the emoji's id.
 */
package com.lornevo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.ui.emojiutil.Emoji;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.List;

/**
 * 表情界面的适配器
 *
 */
public class AcuEmotionGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Emoji> emotionNames;
	private int itemWidth;
	private int emotion_map_type; // 表情种类，这里没用到，可以根据有多种表情时做不同的处理

	public AcuEmotionGridViewAdapter(Context context,
                                     List<Emoji> emotionNames, int itemWidth,
                                     int emotion_map_type) {
		this.context = context;
		this.emotionNames = emotionNames;
		this.itemWidth = itemWidth;
		this.emotion_map_type = emotion_map_type;
	}

	@Override
	public int getCount() {
		// 最后一格为删除按钮
		return (emotionNames.size() + 1);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the emoji's content text. It is valid only for positions below the list size,
	 * because the final delete cell has no list entry.
	 */
	public String getItem(int position) {

		return emotionNames.get(position).getContent();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		// Padding is an eighth of the width on every side: an itemWidth of 80 gives 10px padding
		// and leaves a 60px image area.
		imageView.setPadding(itemWidth / 8, itemWidth / 8, itemWidth / 8,
				itemWidth / 8);
		imageView
				.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		// The extra position added by getCount is always the last one, so it gets the delete icon
		// instead of an emoji.
		if (position == getCount() - 1) {
			imageView
					.setImageResource(R.drawable.compose_emotion_delete);
		} else {
			imageView.setImageResource(EmojiUtil.getEmojiImage(emotionNames
					.get(position).getId()));
		}

		return imageView;
	}

}
