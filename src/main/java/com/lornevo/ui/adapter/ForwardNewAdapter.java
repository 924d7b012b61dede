/*
 * Lists topics for a forwarding choice, showing each topic's name, latest time, last message,
 * status marks, avatar and a check mark driven by a list of selected topic ids. A tap on a row's
 * location icon either shows a toast when ten topics are already chosen or flips the check icon
 * and sends CHECKTOPIC with the topic id to the Handler; the adapter only reads the id list. A
 * name filter narrows the displayed map while backupList keeps the full set, and publishing a
 * result swaps which map getView reads.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.util.SortedMap;

public class ForwardNewAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "SessionAdapter";
    private boolean isShowUnreadNum = true;

    /**
     * The full map last given to setSesseionData; filtering reads it and never replaces it, so an
     * empty query restores every topic.
     */
    private SortedMap<String, TopicEntity> backupList;
    /**
     * The map getCount and getView read: either backupList itself or a filtered map set by
     * publishResults.
     */
    private SortedMap<String, TopicEntity> list;

    private LayoutInflater mInflater;

    private Context context;
    private Handler handler;
    private SimpleUser loginer;

    private ContactFilter mFilter;

    private ArrayList<String> teList;

    /**
     * Points both maps at the same data, dropping any filter result; it has to run before any
     * filtering, since performFiltering reads backupList directly.
     */
    public void setSesseionData(SortedMap<String, TopicEntity> data) {
        this.backupList = data;
        this.list = data;
    }

    public ForwardNewAdapter(Context context, Handler handler, ArrayList<String> teList) {
        super();
        this.context = context;
        this.handler = handler;
        this.teList = teList;
        this.mInflater = LayoutInflater.from(context);
        // The current user is captured once and used to derive titles and icons for topics without
        // their own.
        this.loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    }

    @Override
    public int getCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public TopicEntity getItem(int position) {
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
        View mView;
        final TopicEntity entity = list.get(position);
        String destruStr = null;
        if (convertView == null) {
            holder = new ViewHolder();
            mView = mInflater.inflate(R.layout.forwardnew_item, null);
            holder.checkIv = (ImageView) mView
                    .findViewById(R.id.forwardnew_checkIv);
            holder.roundImg = (RoundedImageView) mView
                    .findViewById(R.id.forwardnew_iconIv);
            // Rounding is set up once per inflated view and stays with it when the view is
            // recycled.
            ImageUtil.initIv2RoundCorner(holder.roundImg);
            holder.nameTv = (TextView) mView
                    .findViewById(R.id.forwardnew_teamNameTv);
            holder.teamNoTv = (TextView) mView
                    .findViewById(R.id.forwardnew_teamNoTv);
            holder.timeTv = (TextView) mView
                    .findViewById(R.id.forwardnew_timeTv);
            holder.lastMsgTv = (TextView) mView
                    .findViewById(R.id.forwardnew_lastmsgstr);

            //locationIv，destructIv，disturbIv标记
            holder.locationIv = (ImageView) mView
                    .findViewById(R.id.forwardnew_locationIv);
            holder.destructIv = (ImageView) mView
                    .findViewById(R.id.forwardnew_destructIv);
            holder.disturbIv = (ImageView) mView
                    .findViewById(R.id.forwardnew_disturbIv);
            holder.topIv = (ImageView) mView.findViewById(R.id.forwardnew_item_top);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }

        // The listener is attached on every bind so it refers to this row's entity, not one from
        // an earlier use of the recycled view.
        holder.locationIv.setOnClickListener(v -> {

            //群组个数限制
            if (teList.size() >= 10 && !teList.contains(entity.getId())) {
                Toast.makeText(context, context.getString(R.string.share_te_no_notice), Toast.LENGTH_SHORT).show();
            } else {
                // The icon is flipped at once from the current list state; teList is not changed
                // here, so a later bind draws whatever the list holds by then.
                if (teList.contains(entity.getId())) {
                    holder.checkIv.setBackgroundResource(R.drawable.unchecked_mark);
                } else {
                    holder.checkIv.setBackgroundResource(R.drawable.checked_mark);
                }
                Message msg = handler.obtainMessage();
                msg.what = TopicForwardNewActivity.CHECKTOPIC;
                msg.obj = entity.getId();
                handler.sendMessage(msg);
            }
        });

        //是否选中
        if (teList.contains(entity.getId())) {
            holder.checkIv.setBackgroundResource(R.drawable.checked_mark);
        } else {
            holder.checkIv.setBackgroundResource(R.drawable.unchecked_mark);
        }

        //Name
        String teName = entity.getTitle() != null ? entity.getTitle() : DataUtil
                .getTeTileLogical(entity, loginer);
        holder.nameTv.setText(teName);

        //Time
        Long timePoint = (entity.getLatestMessageTime() != null && entity
                .getLatestMessageTime() != 0) ? entity.getLatestMessageTime()
                : entity.getUpdateTime();
        // The latest message time is used when it is set and not 0; otherwise the topic's update
        // time is shown.
        holder.timeTv.setText(TimeUtil.formatTime(timePoint));

        //LastMsg
        boolean isRobot = entity.getType().startsWith("robot");
        // Any type beginning with "robot" hides the last-message line, and getType must not be
        // null.
        if (isRobot) {
            holder.lastMsgTv.setVisibility(View.GONE);
        } else {
            // For self-destructing topics the real text is not shown: a fixed string appears only
            // when both current and latest sequences are present, and an empty line otherwise.
            if (entity.getPerm().getDestructMessage() == 1) {
                if (entity.getCurrentSequence() == null
                        || entity.getLastestSequence() == null) {
                    destruStr = null;
                } else {
                    destruStr = context
                            .getString(R.string.destrct_te_lastword_show);
                }
            } else {
                destruStr = DataUtil.getLastShowWord(context, entity);
            }
            if (destruStr != null) {
                holder.lastMsgTv
                        .setText(EmojiUtil.handlerEmojiText(destruStr, context, (int) holder.lastMsgTv.getTextSize()));
            } else {
                holder.lastMsgTv.setText("");
            }

        }

        //是否显示位置信息
        int D_LL = entity.getPerm().getReportLocation() == 1 ? View.VISIBLE
                : View.GONE;
        // The location icon is also the selection tap target, so only topics with location
        // reporting enabled can be toggled from it; all four marks are recomputed on each bind so
        // none carries over from a recycled row.
        holder.locationIv.setVisibility(D_LL);

        //是否显示自毁信息
        int D_DE = entity.getPerm().getDestructMessage() == 1 ? View.VISIBLE
                : View.GONE;
        holder.destructIv.setVisibility(D_DE);

        //是否显示免打扰
        int D_DI = com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet()
                .contains(entity.getId()) ? View.VISIBLE : View.GONE;
        // Do-not-disturb and pinned state come from runtime-wide collections keyed by topic id
        // rather than from the entity.
        holder.disturbIv.setVisibility(D_DI);

        //是否显示置顶标记
        int D_TOP = com.lornevo.runtime.Runtime.getInstance().getTopDataMap()
                .containsKey(entity.getId()) ? View.VISIBLE : View.GONE;
        holder.topIv.setVisibility(D_TOP);

        holder.locationIv.getVisibility();
        if (holder.destructIv.getVisibility() != View.VISIBLE) {
            holder.disturbIv.getVisibility();
        }

        //团队设置标记用，logo图片
        int defaultIcon = DataUtil.getTeDefaultIcon(entity);

        //团队头像设置
        thePicShowLogic(entity, holder.roundImg, defaultIcon);

        return mView;
    }

    static class ViewHolder {
        TextView nameTv;
        TextView teamNoTv;
        RoundedImageView roundImg;

        TextView timeTv;
        TextView lastMsgTv;

        ImageView locationIv;
        ImageView destructIv;
        ImageView disturbIv;
        ImageView checkIv;

        ImageView topIv;

    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every query.
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;
    }

    /**
     * When the view is clicked and a handler exists, sends code 169 with the whole entity as its
     * object.
     */
    private void setClickEventOnView(View view, final TopicEntity entity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = entity;
                    msg.what = 169;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends the empty message 170 and returns false, so the long click is not reported as
     * consumed.
     */
    private void setLongClickEventOnView(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(170);
                }
                return false;
            }
        });
    }

    class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults result = new FilterResults();
            SortedMap<String, TopicEntity> origValues = backupList;
            // A null or empty query hands back backupList itself rather than a copy.
            if (TextUtils.isEmpty(prefix)) {
                result.values = origValues;
                result.count = origValues.size();
            } else {
                origValues = new SortedMap<String, TopicEntity>();

                // Matching is a case-insensitive substring test on the title, or on the derived
                // title when there is none: "sal" matches "Sales Team" because "sales team"
                // contains "sal".
                for (int i = 0; i < backupList.size(); i++) {
                    TopicEntity node = (TopicEntity) backupList.get(i);
                    String name = null;
                    if (node.getTitle() != null) {
                        name = node.getTitle();
                    } else {
                        name = DataUtil.getTeTileLogical(node, loginer);
                    }

                    if (name != null && (name.toLowerCase().contains(prefix.toString().toLowerCase())
                            || name.toUpperCase().contains(prefix.toString().toUpperCase()))) {
                        origValues.insert(0, node.getId(), node);
                    }
                }

                result.values = origValues;
                result.count = origValues.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence arg0, FilterResults result) {
            // Runs on the UI thread; a zero count invalidates the data set instead of reporting a
            // change.
            list = (SortedMap<String, TopicEntity>) result.values;
            if (result.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    private void thePicShowLogic(TopicEntity entity, ImageView imgView,
                                 int defultIcon) {

        // Location-alert topics show only the default icon.
        if ("locationalert".equals(entity.getType())) {
            imgView.setImageResource(defultIcon);
            return;
        }

        // A missing or empty icon falls back to the default; otherwise a value not starting with
        // "http" is formatted into a URL first, and the default serves as placeholder while the
        // loader fetches it with the custom header.
        String teIcon = DataUtil.getTeIconLogical(entity, loginer);
        if (teIcon == null || "".equals(teIcon)) {
            imgView.setImageResource(defultIcon);
            return;
        }

        if (!teIcon.startsWith("http"))
            teIcon = DataUtil.formatImageUrl(teIcon);
        ImageOptions options = new ImageOptions.Builder().targetView(imgView).placeHodler(defultIcon).url(teIcon).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }


}
