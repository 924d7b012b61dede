/*
 * Anchored menu popup with a filter entry and optional edit and delete entries. The constructor
 * chooses the filter label, which entries are visible and the background, and works out the popup
 * height for that combination. showPopupWindow uses that height to place the popup below the
 * anchor or, when too little room remains, above it. backgroundAlpha dims the host window and
 * casts the context to Activity, so it needs an Activity context.
 */
package com.lornevo.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.util.Utils;

public class FloatingPopupWindow extends PopupWindow{

    private RelativeLayout popopView;
    private int popupViewHeight;
    private TextView filterTv,editTv,deleteTv;
    private Context context;
    private RelativeLayout layout;

    public FloatingPopupWindow(Context context, boolean isShoawAll, boolean hasDelete, boolean isShoawMeg,View parent) {
        this.context = context;
        popopView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notelist_popup, null, false);
        layout = (RelativeLayout) popopView.findViewById(R.id.notelist_popup_layout);
        filterTv = (TextView)popopView.findViewById(R.id.notelist_popup_filterTv);
        editTv = (TextView)popopView.findViewById(R.id.notelist_popup_editTv);
        deleteTv = (TextView)popopView.findViewById(R.id.notelist_popup_deleteTv);
        // The filter label names the mode the tap switches to, chosen by isShoawAll.
        if(isShoawAll){
            filterTv.setText(context.getString(R.string.show_all));
        }else{
            filterTv.setText(context.getString(R.string.show_only));
        }
        // The height estimate depends on which rows are visible: three rows give 106dp + 51sp,
        // filter and delete give 78dp + 34sp, and filter alone gives 38dp + 17sp.
        if(hasDelete){
            layout.setBackgroundResource(R.drawable.ditu);
            deleteTv.setVisibility(View.VISIBLE);
            if(isShoawMeg) {
                editTv.setVisibility(View.VISIBLE);
                popupViewHeight = Utils.dip2px(context, 106) + Utils.sp2px(context, 51);
            }else{
                editTv.setVisibility(View.GONE);
                popupViewHeight = Utils.dip2px(context, 78) + Utils.sp2px(context, 34);
            }
        }else{
            layout.setBackgroundResource(R.drawable.ditu_showall);
            editTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.GONE);
            // With filter as the only row, it gets its own 17dp left and 19dp vertical padding to
            // fill the smaller background.
            filterTv.setPadding(Utils.dip2px(context,17),Utils.dip2px(context,19),0,Utils.dip2px(context,19));
            popupViewHeight = Utils.dip2px(context, 38) + Utils.sp2px(context, 17);
        }
        setContentView(popopView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // update applies the size, focus and touch settings made above.
        update();
        setAnimationStyle(android.R.style.Animation);
    }

    public void setOnFilterClickListener(View.OnClickListener listener){
        filterTv.setOnClickListener(listener);
    }
    public void setOnEditClickListener(View.OnClickListener listener){
        editTv.setOnClickListener(listener);
    }
    public void setOnDeleteClickListener(View.OnClickListener listener){
        deleteTv.setOnClickListener(listener);
    }

    public void showPopupWindow(View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Space left below the anchor: screen height minus the anchor's bottom edge, minus 50dp,
        // plus the 15dp overlap. For example, with a screen of 1920, anchor top 1600, anchor
        // height 100 and density 1: 1920 - (1600 + 100 + 50 - 15) = 185.
        int GapHeight = Utils.getDeviceHeight(context)-(location[1]+view.getHeight()+Utils.dip2px(context,50)-Utils.dip2px(context,15));
        int y;
        // 下方空间不足时显示在锚点上方
        if(GapHeight<popupViewHeight){
            // Above: the popup's bottom meets the anchor's top edge.
            y = location[1]-popupViewHeight;
        }else{
            // Below: the popup starts 15dp above the anchor's bottom edge. In the example, a
            // one-row height of 55 fits in 185, so y = 1600 + 100 - 15 = 1685.
            y = location[1]+view.getHeight()-Utils.dip2px(context,15);
        }
        // NO_GRAVITY makes x and y absolute screen coordinates, matching getLocationOnScreen.
        showAtLocation(view, Gravity.NO_GRAVITY, location[0], y);
    }


    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha){

        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        // Only an alpha of exactly 1 clears the dim flag and restores the window; any other value
        // keeps dimming on.
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }
}
