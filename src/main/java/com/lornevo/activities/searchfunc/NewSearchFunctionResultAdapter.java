/*
 * Shows mixed search results in a RecyclerView, with one layout for every item. Each row's
 * ViewHolder picks its fields by the item's runtime type: users, groups, topics, note messages and
 * documents, with a default icon for anything else. Topic, note and document titles carry #em# and
 * $em$ markers, which are turned into red HTML highlights. Taps go to OnClickItemListener with the
 * item at the row's current position. A user row's message icon posts CREATE_SESSION to the
 * Handler given through setHandler. Avatars load through AcuImageLoader with a placeholder chosen
 * per type.
 */
package com.lornevo.activities.searchfunc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.NewSearchFunctionResultActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.util.List;

public class NewSearchFunctionResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NewSearchFunctionResult";
    private Context context;//应用程序上下文，用于布局加载
    private LayoutInflater mInflater;   //布局加载器
    /**
     * Holds items of differing types; bindData and the click listeners index into it by adapter
     * position.
     */
    private List<Object> list;
    private OnClickItemListener mOnClickItemListener;
    private Handler handler;
    /**
     * The current user, read once at construction; bindData compares each user result against its
     * id to hide the message icon on the user's own row.
     */
    private SimpleUser loginer = null;

    public NewSearchFunctionResultAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        loginer = Runtime.getInstance().getCurrentUser();
    }

    /**
     * Only swaps the reference. The RecyclerView shows the new items after the caller triggers one
     * of its notify methods.
     */
    public void setData(List<Object> mData) {
        this.list = mData;
    }

    /**
     * Must be set before a user row's message icon is tapped; that tap sends CREATE_SESSION with the
     * user id as obj.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.searchfuntion_result_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a ViewHolder, so the cast below always
        // applies.
        Object o = list.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(o);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so onBindViewHolder is never reached for it.
        return list != null && list.size() > 0 ? list.size() : 0;
    }


    /**
     * Views are looked up once here and reused for each item bound later, so bindData must reset
     * every view it may change.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        //用户头像
        RoundedImageView sessionIcon;

        ImageView shockIv;
        //用户名称
        TextView deletedTv, nameTv, titleTv, fileNameTv, subTitleTv, timeTv;

        ViewHolder(View view) {
            super(view);
            sessionIcon = view.findViewById(R.id.session_icon_iv);
            ImageUtil.initIv2RoundCorner(sessionIcon);
            shockIv = view.findViewById(R.id.shock_iv);
            deletedTv = view.findViewById(R.id.shock_deleteTv);
            nameTv = view.findViewById(R.id.name_tv);
            titleTv = view.findViewById(R.id.session_title_tv);
            fileNameTv = view.findViewById(R.id.session_filename_tv);
            subTitleTv = view.findViewById(R.id.session_detail_tv);
            timeTv = view.findViewById(R.id.search_resutl_itme_time_tv);
            Utils.setMaxTvLength(titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);

            // Listeners are set once and read the list at the row's current position, so they
            // follow rebinding and setData. NO_POSITION, for a row being removed or not yet laid
            // out, is ignored.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Object obj = list.get(getAdapterPosition());
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.clickItem(obj);
                }
            });

            // The listener's return value decides whether the long press is consumed; with no
            // listener or no position it is not consumed.
            view.setOnLongClickListener(v -> {
                if (mOnClickItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Object obj = list.get(getAdapterPosition());
                    return mOnClickItemListener.longClickItem(obj);
                }
                return false;
            });
        }

        /**
         * Fills the locals for the item's type, then applies the shared time, title, subtitle and
         * icon steps below. iconId is the placeholder handed to the image loader along with
         * iconStr.
         */
        void bindData(Object obj) {

            int iconId = R.drawable.icon_singlechat;
            String iconStr = null;
            String name = null;
            Long createTime = null;
            String subTitle = null;

            // Recycled holders may still show a previous item's file name, message icon or deleted
            // mark, so these start hidden.
            fileNameTv.setVisibility(View.GONE);
            shockIv.setVisibility(View.GONE);
            deletedTv.setVisibility(View.GONE);
            Logger.t(TAG).d("obj:" + obj);

            if (obj instanceof SimpleUser) {

                nameTv.setVisibility(View.GONE);
                subTitleTv.setVisibility(View.GONE);

                final SimpleUser user = (SimpleUser) obj;

                name = user.getName(); //用户显示的名称
                iconStr = user.getIcon();

                // The message icon shows only on other users' rows. The click listener is attached
                // either way, but it cannot be tapped while the icon is gone.
                if (!user.getId().equals(loginer.getId())) {
                    shockIv.setVisibility(View.VISIBLE);
                    shockIv.setBackgroundResource(R.drawable.userprofile_message);
                }
                shockIv.setOnClickListener(view -> {
                    // Sends the user's id as obj, with what set to CREATE_SESSION.
                    Message msg = handler.obtainMessage();
                    msg.what = NewSearchFunctionResultActivity.CREATE_SESSION;
                    msg.obj = user.getId();
                    handler.sendMessage(msg);
                });

            } else if (obj instanceof SimpleUserGroup) {

                nameTv.setVisibility(View.GONE);
                subTitleTv.setVisibility(View.GONE);

                final SimpleUserGroup group = (SimpleUserGroup) obj;

                name = group.getName(); //显示的群名字
                iconStr = group.getIcon();
                iconId = R.drawable.icon_groupchat;
            } else if (obj instanceof Topic) {

                nameTv.setVisibility(View.VISIBLE);
                subTitleTv.setVisibility(View.VISIBLE);

                final Topic t = (Topic) obj;
                // Every Topic result is read as a TextTopic. The title is its text, or the
                // highlighted file name when the text is null.
                TextTopic topic = (TextTopic) t;
                name = topic.getText() != null ? topic.getText() : topic.getSearchedHighLightFileName();
                if (t.isSearchDeleted()) {
                    deletedTv.setVisibility(View.VISIBLE);
                } else {
                    deletedTv.setVisibility(View.GONE);
                }
                nameTv.setText(t.getUser() != null ? t.getUser().getName() : null);
                if (t.getUser() != null) {
                    iconStr = t.getUser().getIcon();
                }
                // The subtitle names the source as From: followed by the search title.
                subTitle = "From: " + t.getSearchTeTitle();
                createTime = t.getCreateTime();
                iconId = R.drawable.icon_groupchat2;

                if (t.getFileName() != null) {
                    fileNameTv.setVisibility(View.VISIBLE);
                    fileNameTv.setText(String.format("%s%s", context.getString(R.string.fileNmae), t.getFileName()));
                }
            } else if (obj instanceof NoteMessage) {
                nameTv.setVisibility(View.VISIBLE);
                subTitleTv.setVisibility(View.VISIBLE);

                NoteMessage noteMessage = (NoteMessage) obj;
                String tetitle = noteMessage.getTeTitle();
                name = noteMessage.getSearchedHighLightContent() != null ? noteMessage.getSearchedHighLightContent() : noteMessage.getSearchedHighLightRName();
                // With no title, the subtitle falls back to the creator's name, or to an empty
                // name when there is no creator. In that case From: has no trailing space.
                subTitle = tetitle == null ? "From:" + (noteMessage.getCreator() != null ? noteMessage.getCreator().getName() : "") : "From: " + tetitle;
                createTime = noteMessage.getCreateTime();
                SimpleUser tt = noteMessage.getCreator();
                if (tt != null) {
                    iconStr = tt.getIcon();
                }
                nameTv.setText(tt != null ? tt.getName() : null);
                if (noteMessage.getFileName() != null) {
                    fileNameTv.setVisibility(View.VISIBLE);
                    fileNameTv.setText(String.format("%s%s", context.getString(R.string.fileNmae), noteMessage.getFileName()));
                }
            } else if (obj instanceof DocumentDao) {
                DocumentDao documentDao = (DocumentDao) obj;
                nameTv.setVisibility(View.VISIBLE);
                nameTv.setText(documentDao.getUser() != null ? documentDao.getUser().getName() : null);

                fileNameTv.setVisibility(View.VISIBLE);
                // A null or empty file name hides the file-name row.
                if (TextUtils.isEmpty(documentDao.getFileName())) {
                    fileNameTv.setVisibility(View.GONE);
                } else {
                    fileNameTv.setVisibility(View.VISIBLE);
                    fileNameTv.setText(String.format("%s%s", context.getString(R.string.fileNmae), documentDao.getFileName()));
                }

                name = documentDao.getSearchedHighLightContent() != null ? documentDao.getSearchedHighLightContent() : documentDao.getName();

                subTitleTv.setVisibility(View.VISIBLE);
                subTitle = "From:" + documentDao.getTitle();

                createTime = documentDao.getCreateTime();
                SimpleUser tt = documentDao.getUser();
                if (tt != null) {
                    iconStr = tt.getIcon();
                }
            } else {
                iconId = R.drawable.default_header;
            }
            // Rows without a creation time, such as users and groups, hide the time view.
            if (createTime != null) {
                timeTv.setVisibility(View.VISIBLE);
                timeTv.setText(TimeUtil.formatTime(createTime));
            } else {
                timeTv.setVisibility(View.GONE);
            }

            if (obj instanceof Topic || obj instanceof NoteMessage || obj instanceof DocumentDao) {
                if (name != null) {
                    // Example: a name of a#em#b$em$c becomes a<font color="#ff0000">b</font>c,
                    // which Html.fromHtml renders with b in red. Users and groups skip this and
                    // show their name as plain text.
                    String htmlHighLightMessage = name.replaceAll("\\$em\\$", "</font>").replaceAll("#em#", "<font color=\"#ff0000\">");
                    titleTv.setText(Html.fromHtml(htmlHighLightMessage));
                } else {
                    titleTv.setText(null);
                }
            } else {
                titleTv.setText(name);
            }


            // Users and groups leave subTitle null. Their subtitle view is already hidden, so
            // stale text in it is not shown.
            if (subTitle != null) {
                subTitleTv.setText(subTitle);
            }

            thePicShowLogic(sessionIcon, iconId, iconStr);
        }
    }

    /**
     * Normalises the url with DataUtil.formatImageUrl, then loads it into targetView with
     * defaultIconId as the placeholder and the custom header option turned on.
     */
    private void thePicShowLogic(ImageView targetView, int defaultIconId, String url) {
        Logger.t(TAG).d("iconStr:" + url);
        url = DataUtil.formatImageUrl(url);
        ImageOptions options = new ImageOptions.Builder()
                .targetView(targetView)
                .placeHodler(defaultIconId)
                .url(url)
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    public void setOnClickItemListener(OnClickItemListener orderListener) {
        this.mOnClickItemListener = orderListener;
    }

    /**
     * Receives the row's raw list item, so implementers check its type the same way bindData does.
     */
    public interface OnClickItemListener {
        void clickItem(Object object);

        boolean longClickItem(Object object);
    }
}
