/*
 * Builds an AlertDialog whose rows show the given strings through an inner adapter; each row's
 * text gravity combines vertical centring with the chosen itemStyle. Set the click listener with
 * SetOnClickListener before calling showCustomListDialog, since the builder receives the field's
 * value when the dialog is created.
 */
package com.lornevo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.List;

public class CustomListDialog {
    //填充内容为左边距
    public static int ITEMSTYLE_ALIGN_LEFT = 3;
    //填充内容竖和横都居中
    public static int ITEMSTYLE_ALIGN_CENTER_HORIZONTAL = 1;
    private Context cx;
    private List<String> list;
    private CustomListAdapter adapter;
    /**
     * The value is OR-ed into Gravity in the adapter: 1 matches Gravity.CENTER_HORIZONTAL and 3
     * matches Gravity.LEFT.
     */
    public int itemStyle = ITEMSTYLE_ALIGN_CENTER_HORIZONTAL;
    private DialogInterface.OnClickListener clickListener;

    public CustomListDialog() {

    }

    /**
     * @param cx
     * @param list
     * @param itemStyle align_center_horizontal 内容竖和横都居中为1，align_left 内容左对齐为3
     */
    public CustomListDialog(Context cx, List<String> list, int itemStyle) {
        this.cx = cx;
        this.list = list;
        // A negative style keeps the default centre alignment; any other value, even one outside
        // the two constants, is used as given.
        if (itemStyle >= 0) {
            this.itemStyle = itemStyle;
        }
    }

    /**
     * 创建列表对话框，item 的点击事件交给 clickListener
     *
     * @return
     */
    public Dialog showCustomListDialog() {
        // Each call makes a new adapter over the current list.
        CustomListAdapter adapter = new CustomListAdapter(list);
        return new AlertDialog.Builder(cx).setTitle("").setAdapter(adapter, clickListener).create();
    }

    class CustomListAdapter extends BaseAdapter {
        private List<String> list;
        private LayoutInflater mInflater;

        public CustomListAdapter(List<String> list) {
            this.list = list;
            mInflater = LayoutInflater.from(cx);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the string; getView reads the text straight from list.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHodler viewHodler = null;
            // Gravity is applied only when a row view is inflated. Recycled rows keep the gravity
            // they got then and fetch their TextView from the tag.
            if (view == null) {
                viewHodler = new ViewHodler();
                view = mInflater.inflate(R.layout.custom_listdialog_item, viewGroup, false);
                viewHodler.tv = (TextView) view.findViewById(R.id.tv);
                viewHodler.tv.setGravity(Gravity.CENTER_VERTICAL | itemStyle);
                view.setTag(viewHodler);
            } else {
                //tag保存view
                viewHodler = (ViewHodler) view.getTag();
            }
            String s = list.get(i);
            viewHodler.tv.setText(s);
            return view;
        }

        class ViewHodler {
            TextView tv;
        }
    }

    /**
     * Stores the listener for the next showCustomListDialog call; dialogs already created keep the
     * earlier one.
     */
    public void SetOnClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
