/*
 * Shows a list of ContactUserGroup rows in a RecyclerView, each with an avatar and a name, and
 * hides the checkbox and title views on every bind. The select method stores the flag on the item
 * and then requests a partial rebind with that Boolean as the payload. The payload overload sets
 * only the checkbox from that payload, and every other bind runs a full bindData. Taps on a row go
 * to the one OnSelectionListener set through addOnSelectionListener. Avatars first show a fallback
 * drawable and then load the remote icon when the item has one.
 */
package com.lornevo.activities.memchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.conference.PinyinUtils;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MemberAtChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by binding, click handling and the position lookups. setList only swaps the
     * reference, so rows change only once the caller sends a notify call.
     */
    private List<ContactUserGroup> list;
    private final Context mContext;

    public void setList(List<ContactUserGroup> list) {
        this.list = list;
    }


    /**
     * The current user, read once from the Runtime singleton when the adapter is built.
     */
    private final SimpleUser loginer;
    private OnSelectionListener onSelectionListener;

    public MemberAtChooseAdapter(List<ContactUserGroup> list, Context context) {
        this.list = list;
        this.mContext = context;
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    }

    /**
     * The payload list is non-empty when notifyItemChanged was called with a payload, as select
     * does. For example, select(true, 3) gives [true] for row 3. Only the first payload is read,
     * and it is cast to Boolean.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        if (payloads.size() != 0) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            memberViewHolder.mCheckBox.setChecked((Boolean) payloads.get(0));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.memeber_select_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds MemberViewHolder, whatever
        // the viewType.
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        memberViewHolder.bindData(list.get(position), position);
    }


    @Override
    public int getItemCount() {
        // The list must be non-null from the constructor or setList, or this call throws.
        return list.size();
    }


    /**
     * 头像加载的逻辑
     *
     * @param imageView  imageView
     * @param resourceId resourceId
     * @param picName    picName
     */
    private void thePicShowLogic(ImageView imageView, int resourceId, String picName) {
        // Setting the fallback first means a recycled row never keeps the previous item's avatar
        // while loading, or when picName is null or empty.
        imageView.setImageResource(resourceId);
        if (picName != null && !"".equals(picName)) {
            // The formatted value becomes the load URL. The same resourceId also serves as the
            // loader's placeholder.
            String format = DataUtil.formatImageUrl(picName);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(imageView)
                    .placeHodler(resourceId)
                    .url(format)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(mContext, imageOptions);
        }
    }

    /**
     * The position must be inside the list. Passing isSelect as the payload routes the rebind to
     * the payload overload, which only touches the checkbox.
     */
    public void select(boolean isSelect, int position) {
        list.get(position).setSelect(isSelect);
        notifyItemChanged(position, isSelect);
    }

    /**
     * Only one listener is kept, and a new call replaces the old one. It must be set before any
     * row is tapped, since the click handler calls it directly.
     */
    public void addOnSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    // first upper-case pinyin letter of the item's name
    private int getSectionForPosition(int position) {
        // The char is widened to its code. For example, a pinyin starting with 'b' gives 'B',
        // which is 66. An empty pinyin string makes charAt(0) throw.
        return PinyinUtils.getPingYin(list.get(position).getName()).toUpperCase().charAt(0);
    }

    // first position whose name starts with the given pinyin letter, or -1
    private int getPositionForSection(int section) {
        // A linear scan from the top, so with duplicate first letters the lowest index wins. The
        // section is compared as a char code, in the same form getSectionForPosition returns.
        for (int index = 0; index < getItemCount(); index++) {
            if (PinyinUtils.getPingYin(list.get(index).getName()).toUpperCase().charAt(0) == section) {
                return index;
            }
        }
        return -1;
    }


    /**
     * onClick receives the tapped item, the row view and the row's current layout position.
     */
    public interface OnSelectionListener {
        void onClick(ContactUserGroup topic, View view, int position);

        void onLongClick(ContactUserGroup topic, View view, int position);
    }

    /**
     * Non-static so it can read the adapter's list and listener.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mGroupNumberChooseItemRoundImg;
        private TextView mGroupNumberChooseItemNameTv;
        private TextView mTvTitle;
        private CheckBox mCheckBox;

        MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(com.lornevo.cchat.R.id.tv_title);
            mGroupNumberChooseItemRoundImg = itemView.findViewById(R.id.group_number_choose_item_roundImg);
            mGroupNumberChooseItemNameTv = itemView.findViewById(R.id.group_number_choose_item_nameTv);
            mCheckBox = itemView.findViewById(R.id.checkBox);
            // Rounding is set once at creation because the holder and its image view are reused
            // across binds.
            ImageUtil.initIv2RoundCorner(mGroupNumberChooseItemRoundImg);
            itemView.setOnClickListener(v -> {
                // The position is read at click time, not captured at bind time, so the item
                // looked up matches what the row shows now even after items have moved.
                int layoutPosition = getLayoutPosition();
                onSelectionListener.onClick(list.get(layoutPosition), v, layoutPosition);
            });
        }

        void bindData(ContactUserGroup group, int position) {
            mCheckBox.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            int type = group.getType();
            String iconUrlName;
            int resourceID;
            // Type 10 uses the single-chat fallback icon, and any other type uses the group-chat
            // one. For non-10 types with ugType 10, the name is overwritten on the model itself,
            // so the new name stays in the list after this bind.
            if (type == 10) {
                mGroupNumberChooseItemNameTv.setText(group.getName());
                iconUrlName = group.getIcon();
                resourceID = R.drawable.icon_singlechat;
            } else {
                int ugType = group.getUgType();
                if (ugType == 10) {
                    group.setName("Joined Users");
                }
                mGroupNumberChooseItemNameTv.setText(group.getName());
                iconUrlName = group.getIcon();
                resourceID = R.drawable.icon_groupchat;
            }
            // 加载头像
            thePicShowLogic(mGroupNumberChooseItemRoundImg, resourceID, iconUrlName);
        }

    }

}
