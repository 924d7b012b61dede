/*
 * Lists a position-ordered map that mixes groups and users. Group rows show name, description, a
 * group marker and an icon fetched lazily: thePicShowLogic tries a local file and a bitmap cache,
 * and if both miss it starts a download through CommandCenter unless one is already running for
 * that URL. Download results are posted to myHandler, whose success message calls
 * notifyDataSetChanged, so getView runs again and can pick up the saved file. User rows show only
 * a name and a fixed contact drawable.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 用户和群的列表
 */
public class UserGroupsAdapter extends BaseAdapter {
    Context context;
    SortedMap<String, SimpleObject> sortedMap;
    LayoutInflater mInflater;
    Handler handler;

    /**
     * Message codes for myHandler; only LOADICON_SUCCESS triggers work, and failed messages carry
     * the error text in obj but handleMessage ignores them.
     */
    private final int LOADICON_SUCCESS = 1;
    private final int LOADICON_FAILED = 0;
    /**
     * Folder where downloaded icons are saved, each named by the last segment of its URL.
     */
    private String storePath;


    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the adapter; the download listener posts here instead of touching views itself.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LOADICON_SUCCESS) {
                UserGroupsAdapter.this.notifyDataSetChanged();
            }
        }
    };

    public UserGroupsAdapter(Context c, SortedMap<String, SimpleObject> sortedMap, Handler handler) {
        this.context = c;
        this.sortedMap = sortedMap;
        this.handler = handler;
        mInflater = LayoutInflater.from(c);
        storePath = DataUtil.getIconPath(Utils.getSDAbsPath());
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setMapData(SortedMap<String, SimpleObject> sortedMap) {
        this.sortedMap = sortedMap;
    }

    public SortedMap<String, SimpleObject> getMapData() {
        return sortedMap;
    }

    @Override
    public int getCount() {
        if (sortedMap != null && sortedMap.size() > 0) {
            return sortedMap.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (sortedMap != null && sortedMap.size() > 0) {
            return sortedMap.get(position);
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
            convertView = mInflater.inflate(R.layout.users_groups_item, null);
            holder.licon = (ImageView) convertView.findViewById(R.id.iv_usgs_iconleft);
            holder.name = (TextView) convertView.findViewById(R.id.tv_usgs_name);
            holder.value = (TextView) convertView.findViewById(R.id.tv_usgs_value);
            holder.ricong = (ImageView) convertView.findViewById(R.id.iv_usgs_right_g);
            holder.riconu = (ImageView) convertView.findViewById(R.id.iv_usgs_right_u);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimpleObject item = sortedMap.get(position);
        // Text and both marker visibilities are set in each branch because a recycled row may last
        // have shown the other kind of item; an item of neither type keeps the recycled row's
        // contents.
        if (item instanceof SimpleUserGroup) {
            SimpleUserGroup usergroup = (SimpleUserGroup) item;
            holder.name.setText(usergroup.getName());
            holder.value.setText(usergroup.getDescription());
            holder.ricong.setVisibility(View.VISIBLE);
            holder.riconu.setVisibility(View.INVISIBLE);
            holder.licon.setImageResource(R.drawable.icon_groupchat);
            thePicShowLogic(usergroup.getIcon(), holder.licon);
        } else if (item instanceof SimpleUser) {
            SimpleUser user = (SimpleUser) item;
            holder.name.setText(user.getName());
            // Clears a description a recycled group row may have left behind.
            holder.value.setText("");
            holder.ricong.setVisibility(View.INVISIBLE);
            holder.riconu.setVisibility(View.INVISIBLE);
            holder.licon.setImageResource(R.drawable.ic_tab_contact_normal);
        }
        return convertView;
    }

    private void thePicShowLogic(String icon, ImageView iv) {
        if (icon != null && !"".equals(icon)) {
            String iconUrl = icon;
            // The file name is the text after the last "/": "img/g7.png" is stored as storePath +
            // "g7.png"; with no "/" lastIndexOf gives -1, so the whole string is used.
            String iconPath = storePath + iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
            DataUtil.judgeLocalImageFile(iconPath, iv, R.drawable.launcher_loading_bg);
            int defaultImageResource = R.drawable.launcher_loading_bg;
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(iconUrl, iconPath, false, 5, defaultImageResource, null);
            // On a cache hit the bitmap replaces what judgeLocalImageFile set; on a miss that
            // drawable stays while a download may run.
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                // Checking first keeps repeated getView calls for the same row, such as the
                // refresh after each finished download, from starting duplicate downloads.
                boolean isDownLoading = isDownLoading(iconUrl);
                if (!isDownLoading) {
                    downLoadIcon(iconUrl, iconPath);
                }
            }
        }
    }

    private boolean isDownLoading(String iconUrl) {
        boolean flag = false;
        try {
            // A thrown MException leaves flag false, so a failed query counts as not downloading
            // and a download is attempted.
            flag = (Boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", iconUrl);
        } catch (MException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 下载头像文件
     */
    private void downLoadIcon(String iconUrl, String filePath) {
        // Without an SD card nothing is downloaded and no message is posted, so the row keeps its
        // default drawable.
        if (!Utils.isSDCardExist()) {
            return;
        }
        Command command = Command.create("/lornevo/IDownloadModule/downloadFile", iconUrl, filePath, null, null);
        // The listener is attached before the command is sent and only posts messages, leaving the
        // refresh to myHandler's thread.
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    myHandler.sendEmptyMessage(LOADICON_SUCCESS);
                    break;
                case Failed:
                    Message msg = myHandler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = LOADICON_FAILED;
                    myHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = myHandler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = LOADICON_FAILED;
            myHandler.sendMessage(msg);
        }
    }

    class ViewHolder {
        ImageView licon;
        TextView value;
        TextView name;
        ImageView ricong;//群
        ImageView riconu;//用户
    }
}
