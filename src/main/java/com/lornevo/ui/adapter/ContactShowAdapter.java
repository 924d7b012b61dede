/*
 * Binds contact entries from an index-addressable sorted map into list rows, each showing a bold
 * name, the entry's value as phone text, an optional selection checkbox and a type icon. Views are
 * recycled through a ViewHolder stored in the row tag, so getView inflates only when no row is
 * offered. Selection is read from a map passed in by the caller and keyed by the entry value; the
 * adapter never changes that map and only reflects it when rows are bound.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.Contact;

import java.util.HashMap;

import org.util.SortedMap;

public class ContactShowAdapter extends BaseAdapter {
    /**
     * Keys are entry values (node.getValue()), so two entries with the same value always show the
     * same checked state.
     */
    HashMap<String, Contact.Node> selecedMap = null;
    SortedMap<String, Contact.Node> list;
    LayoutInflater mInflater;
    Context cotext;
    boolean isFromSysBook;

    public ContactShowAdapter(Context cx, SortedMap<String, Contact.Node> list, HashMap<String, Contact.Node> selected, boolean isFromSysBook) {
        this.cotext = cx;
        this.list = list;
        this.selecedMap = selected;
        this.isFromSysBook = isFromSysBook;
        mInflater = LayoutInflater.from(this.cotext);
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to redraw
     * with the new data.
     */
    public void setDataList(SortedMap<String, Contact.Node> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty map instead of indexing into it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.contact_show_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_cb);
            holder.nameTv = (TextView) convertView.findViewById(R.id.node_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.node_phone);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The map is read by position, so position must be below getCount(); rows appear in the
        // map's own order.
        Contact.Node node = list.get(position);
        String name = node.getName();
        String phone = node.getValue();
        holder.nameTv.setText(name);
        holder.nameTv.getPaint().setFakeBoldText(true);
        holder.phoneTv.setText(phone);
        // The checkbox appears only when entries come from the system book; both the checked flag
        // and the drawable are set in each branch because a recycled row still carries the
        // previous entry's state.
        if (isFromSysBook) {
            if (selecedMap.containsKey(phone)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_default);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // node types: 0 phone, 1 email, 3 address
        if (node.getType() == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.call);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (node.getType() == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.contact_by_email);
            holder.typeIcon.setVisibility(View.VISIBLE);
        }else if (node.getType() == 3) {
            holder.typeIcon.setBackgroundResource(R.drawable.contact_lookup_map);
            holder.typeIcon.setVisibility(View.VISIBLE);
        }else {
            // Any type other than 0, 1 or 3 hides the icon, so a recycled row does not keep the
            // previous entry's icon.
            holder.typeIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView nameTv;
        TextView phoneTv;
        ImageView typeIcon;
    }

}
