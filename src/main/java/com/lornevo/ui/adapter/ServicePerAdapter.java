/*
 * Lists service entries, each with an icon, a label and an optional dot. The constructor fills two
 * lookup tables: logogram codes to icon drawables, and service names to localized labels. getView
 * binds only entries whose value is positive. The label comes from the name table when the name is
 * a key there and is the raw name otherwise. The icon comes from the code table when the code is
 * known, and the dot shows when the entry's type is among those returned by
 * ServicePerUtil.getList(true).
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ServicePerDao;
import com.lornevo.util.ServicePerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.util.SortedMap;

public class ServicePerAdapter extends BaseAdapter {
    private List<ServicePerDao> list;
    private LayoutInflater inflater;
    /**
     * Keyed by each entry's logogram; codes not in this table leave the icon background unchanged.
     */
    private SortedMap<String, Integer> imageList = new SortedMap<String, Integer>();//图片列表
    /**
     * Maps service names to localized display strings; names that are not keys are shown as they
     * are.
     */
    private Map<String, String> nameMap;
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView pointImg;
    }

    public ServicePerAdapter(Context context, List<ServicePerDao> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        imageList.put("ck", R.drawable.service_icon_clicker);
        imageList.put("ev", R.drawable.service_icon_even);
        imageList.put("sv", R.drawable.service_icon_survey);
        imageList.put("vd", R.drawable.service_icon_video);
        imageList.put("ot", R.drawable.service_icon_online_teaching);
        //名称和显示文字对应关系
        nameMap = new HashMap<>();
        nameMap.put("Event", context.getString(R.string.ue_typeevent_show));
        nameMap.put("Survey", context.getString(R.string.ue_typesurvery_show));
        nameMap.put("Video", context.getString(R.string.message_video));
    }

    public void setDataList(List<ServicePerDao> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = inflater.inflate(R.layout.serviceper_item, parent, false);
            holder.imageView =  (ImageView) convertView.findViewById(R.id.serviceper_img);
            holder.textView =  (TextView) convertView.findViewById(R.id.serviceper_textView);
            holder.pointImg = (ImageView) convertView.findViewById(R.id.serviceper_pointimg);
            // The dot starts hidden on inflation; each bind of a positive-value entry then sets it
            // either way.
            holder.pointImg.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int resID;
        //图片名称缩写
        String initial = list.get(position).getLogogram();
        // Entries with a value of zero or less get no text, icon or dot set in this call.
        if (list.get(position).getValue() > 0) {
            if(nameMap.containsKey(list.get(position).getName())){
                holder.textView.setText(nameMap.get(list.get(position).getName()));
            }else {
                holder.textView.setText(list.get(position).getName());
            }
            if(imageList != null && imageList.containsKey(initial)){
                resID = imageList.get(initial);
                holder.imageView.setBackgroundResource(resID);
            }


            // getList(true) is called on every bind of a positive-value row.
            if(ServicePerUtil.getList(true).contains(list.get(position).getType())){
                holder.pointImg.setVisibility(View.VISIBLE);
            }else{
                holder.pointImg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
