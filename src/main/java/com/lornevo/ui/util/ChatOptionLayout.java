/*
 * Spreads a list of chat message types over ViewPager pages, one GridView per page, with a row of
 * dot indicators under it. The constructors inflate the layout once and open the preferences. Each
 * setData call clears and rebuilds every page, adapter and dot, so it can be called again. Grid
 * vertical spacing comes from a stored soft keyboard height, so two item rows fill the
 * keyboard-sized area. The page listener reads totalPage and ivPoints, which each setData call
 * replaces.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.data.ChatMsgType;
import com.lornevo.ui.adapter.ChatOptionNewAdapter;
import com.lornevo.ui.adapter.MyViewPagerAdapter;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新聊天界面选项卡自定义的viewPager布局
 */
public class ChatOptionLayout extends LinearLayout {
	private static final String TAG = "ChatMsgTypesLayout";
	private LayoutInflater inflater;
	private Context cx;

	private ViewPager viewPager;
	private LinearLayout linearLayout;
	private List<View> viewPagerList;
	private ImageView[] ivPoints;
	private int totalPage;
	private SharedPreferences sharedPreferences;
	private static final String KEY_SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";
	private static final String EMOJI_KEYBOARD = "softkeyboradHeight";

	/**
	 * 构造函数
	 */
	public ChatOptionLayout(Context cx) {
		super(cx);
		this.cx = cx;
		inflater = LayoutInflater.from(this.cx);
		// Keyboard height is read from the preferences file named by EMOJI_KEYBOARD; mode 0 is
		// private mode.
		sharedPreferences = this.cx.getSharedPreferences(EMOJI_KEYBOARD, 0);
		inflate();
	}

	public ChatOptionLayout(Context cx, AttributeSet attrs) {
		super(cx, attrs);
		this.cx = cx;
		inflater = LayoutInflater.from(this.cx);
		sharedPreferences = this.cx.getSharedPreferences(EMOJI_KEYBOARD, 0);
		inflate();
	}

	private void inflate() {
		LogEx.d(TAG, " call inflate()");
		// Inflated with attachToRoot false and then added by hand, so the full-width, wrap-content
		// params below apply.
		View v = inflater.inflate(R.layout.chat_option_layout, this, false);
		viewPager = (ViewPager) v.findViewById(R.id.chatoption_viewPager);
		linearLayout = (LinearLayout) v.findViewById(R.id.chatoption_linearLayout);
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}


	public void setData(List<ChatMsgType> myList, final int column, final Handler handler) {
		viewPager.removeAllViews();
		linearLayout.removeAllViews();
		// Page count rounds up: 7 types with column 4 give ceil(1.75) = 2 pages; an empty list
		// gives 0 pages.
		this.totalPage = (int) Math.ceil(myList.size() * 1.0 / column);
		// Falls back to 250dp, converted to pixels, when no keyboard height has been stored.
		int softKeyboardHeight = sharedPreferences.getInt(KEY_SOFT_KEYBOARD_HEIGHT, Utils.dip2px(cx, 250));
		int verticalSpacing = getVerticalSpacing(softKeyboardHeight);
		viewPagerList = new ArrayList<>();
		for (int j = 0; j < this.totalPage; j++) {
			final LinearLayout myView = (LinearLayout) View.inflate(cx, R.layout.custom_production_mode_griditem, null);
			GridView gridView = (GridView) myView.findViewById(R.id.custom_production_mode_gridview);
			gridView.setVerticalSpacing(verticalSpacing);
			gridView.setHorizontalSpacing(Utils.dip2px(cx, 18));
			gridView.setPadding(Utils.dip2px(cx, 29), 0, Utils.dip2px(cx, 29), 0);
			// Each page's adapter gets the whole list, its page index j and the column count, not
			// a pre-cut slice.
			ChatOptionNewAdapter mAdapter = new ChatOptionNewAdapter(cx, myList, handler, j, column);
			gridView.setAdapter(mAdapter);
			viewPagerList.add(myView);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
		// The array is sized for every page but only filled when there is more than one page; the
		// listener below reads it only in that case.
		ivPoints = new ImageView[totalPage];
		if (this.totalPage > 1) {// 如果不超过一页，则不显示分页中的点
			for (int i = 0; i < this.totalPage; i++) {
				ivPoints[i] = new ImageView(cx);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if (this.totalPage > 0) {// 设置点的间距
					params.setMargins(Utils.dip2px(cx, 6), 0, 0, 0);
				}
				ivPoints[i].setLayoutParams(params);
				// 设置当前页面点的时候对应点的状态
				if (i == 0) {
					ivPoints[i].setImageResource(R.drawable.chat_icon_point_choosed);
				} else {
					ivPoints[i].setImageResource(R.drawable.chat_icon_point_unchoosed);
				}
				linearLayout.addView(ivPoints[i]);
			}
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// With a single page, selecting it hides the indicator row; with several pages,
				// only the selected index gets the chosen drawable.
				if (totalPage > 1) {
					linearLayout.setVisibility(VISIBLE);
					for (int i = 0; i < totalPage; i++) {
						if (i == arg0) {
							ivPoints[i].setImageResource(R.drawable.chat_icon_point_choosed);
						} else {
							ivPoints[i].setImageResource(R.drawable.chat_icon_point_unchoosed);
						}
					}
				} else {
					linearLayout.setVisibility(GONE);
				}
			}
		});
	}

	/**
	 * Takes 30dp off the keyboard height, then splits the rest left after two 76dp item rows into
	 * three equal gaps. At density 1 with the 250px default this is (220 - 152) / 3 = 22px, cut
	 * down by integer division.
	 */
	public int getVerticalSpacing(int softKeyboardHeight) {
		int viewPagerHeight = softKeyboardHeight - Utils.dip2px(cx, 30);
		int itemHeight = Utils.dip2px(cx, 76);
		return (viewPagerHeight - itemHeight * 2) / 3;
	}
}
