/*
 * Adapts a list of UserOperationItem entries to menu rows. Each row shows the label that
 * UserOperationItem.getLableById returns for the item's mId.
 */
package com.oblerex.conference7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.ArrayList;

/*
 * User context menu item adapter.
 */
public class UserContextMenuItemAdapter extends BaseAdapter  {


    public    UserContextMenuItemAdapter(Context c, ArrayList<UserOperationItem> list)
    {
        mContext = c;
        mItems   = list;
        mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position and convertView is not reused. Passing parent
        // with attach set to false applies the parent's layout params without adding the row to
        // it.
        View view = mInflater.inflate(R.layout.menu_list_item, parent,false);

        TextView text = (TextView)view.findViewById(R.id.menu_text_item);
        UserOperationItem item = mItems.get(position);
        String lable = UserOperationItem.getLableById(item.mId, mContext);
        text.setText(lable );

        return view;
    }

    private Context  mContext = null;
    private ArrayList<UserOperationItem> mItems;
    private LayoutInflater mInflater;

}
