/*
 * Full-screen popup, shown from the bottom, with two option rows and a cancel row; tapping cancel
 * or the layout above the sheet dismisses it. Callers can pass titles that replace the layout's
 * default labels. They then attach listeners for the two rows through setOnClickListener before
 * calling showPopupWindow.
 */
package com.lornevo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;

public class BottomPopupWindow extends PopupWindow{

    RelativeLayout view;
    TextView poptoTv,galleryTv;

    public BottomPopupWindow(Context context) {
        // Null titles keep the texts set in the layout.
        this(context,null,null);
    }

    public BottomPopupWindow(Context context, String titleA, String titleB) {
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bottom_popup, null, false);
        poptoTv = (TextView)view.findViewById(R.id.bottom_popup_takephotoTv);
        galleryTv = (TextView)view.findViewById(R.id.bottom_popup_galleryTv);
        // TextUtils.isEmpty treats null and "" alike, so both keep the default label.
        if(!TextUtils.isEmpty(titleA)){
            poptoTv.setText(titleA);
        }
        if(!TextUtils.isEmpty(titleB)){
            galleryTv.setText(titleB);
        }
        view.findViewById(R.id.bottom_popup_abovelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.bottom_popup_cancleTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setTouchable(true);
        setOutsideTouchable(true);
        // 设置弹窗内容view
        setContentView(view);
        // Because the popup fills the screen in both directions, taps outside the sheet land on
        // the popup's own views, such as the upper layout that dismisses it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹窗动画
        setAnimationStyle(R.style.popuStyle);
    }

    /**
     * These listeners replace any set earlier. The rows do not dismiss the popup themselves, so a
     * listener that wants it closed must call dismiss.
     */
    public void setOnClickListener(View.OnClickListener listenerA,View.OnClickListener listenerB) {
        poptoTv.setOnClickListener(listenerA);
        galleryTv.setOnClickListener(listenerB);
    }

    //显示PopupWindow
    public void showPopupWindow(View parent) {
        // Works as a toggle: calling it again while the popup is showing dismisses it.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
        } else {
            this.dismiss();
        }
    }

}
