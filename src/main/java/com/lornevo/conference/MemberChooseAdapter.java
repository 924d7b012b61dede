/*
 * Adapts a list of ContactUserGroup rows for choosing conference members. Each row shows a name, a
 * local icon that a remote image replaces when an icon path is set, and, for user rows only, a
 * checkbox. The box is ticked when the user is in Runtime's selection list or already has an entry
 * in TCRuntime.roomVideoTrack. The logged-in user's box is disabled. Row taps go to the registered
 * OnSelectionListener, and select updates the model and then refreshes only the checkbox through a
 * Boolean payload.
 */
package com.lornevo.conference;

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
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.calviren.views.webrtc.TCRuntime;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MemberChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ContactUserGroup> list;
    private final Context mContext;
    private MemberChooseAdapter.OnSelectionListener onSelectionListener;
    private final SimpleUser loginer;

    /**
     * Does not notify the RecyclerView, so callers must refresh it themselves after replacing the
     * list.
     */
    public void setList(List<ContactUserGroup> list) {
        this.list = list;
    }

    public MemberChooseAdapter(List<ContactUserGroup> list, Context context) {
        this.list = list;
        this.mContext = context;
        // Captured once at construction and compared by id in bindData to disable the current
        // user's own checkbox.
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The library's default three-argument bind delegates to the two-argument one, so this
        // already performs a full bind before the payload is checked.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() != 0) {
            MemberChooseAdapter.MemberViewHolder memberViewHolder = (MemberChooseAdapter.MemberViewHolder) holder;
            // Only the first payload is read, and it must be the Boolean that select sends.
            memberViewHolder.mCheckBox.setChecked((Boolean) payloads.get(0));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memeber_select_item, parent, false);
        MemberChooseAdapter.MemberViewHolder groupInfoViewHolder = new MemberChooseAdapter.MemberViewHolder(view);
        return groupInfoViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MemberChooseAdapter.MemberViewHolder memberViewHolder = (MemberChooseAdapter.MemberViewHolder) holder;
        memberViewHolder.bindData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;

        private RoundedImageView mGroupNumberChooseItemRoundImg;
        private TextView mGroupNumberChooseItemNameTv;
        private CheckBox mCheckBox;

        MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            // This id comes from a different R class; bindData always hides this view.
            mTvTitle = itemView.findViewById(com.lornevo.cchat.R.id.tv_title);
            mGroupNumberChooseItemRoundImg = itemView.findViewById(R.id.group_number_choose_item_roundImg);
            mGroupNumberChooseItemNameTv = itemView.findViewById(R.id.group_number_choose_item_nameTv);
            mCheckBox = itemView.findViewById(R.id.checkBox);
            ImageUtil.initIv2RoundCorner(mGroupNumberChooseItemRoundImg);
            itemView.setOnClickListener(v -> {
                // getLayoutPosition gives the row's current position at tap time; a listener must
                // be registered before any tap, since it is called without a null check.
                final int position = getLayoutPosition();
                onSelectionListener.onClick(list.get(position), v, position);
            });
        }

        void bindData(ContactUserGroup contactUser, int position) {
            int localdefineRes;
            int checkboxVisible;
            String iconPath = "";
            mTvTitle.setVisibility(View.GONE);
            if (contactUser.getType() == ContactUserGroup.VIEWTYPE_USER) {
                mGroupNumberChooseItemNameTv.setText((contactUser).getName());
                iconPath = contactUser.getIcon();
                localdefineRes = R.drawable.icon_singlechat;
                checkboxVisible = View.VISIBLE;
                // Membership in the selection list depends on ContactUserGroup equality, while the
                // room check is keyed by id, so people already in the room show as ticked.
                if (com.lornevo.runtime.Runtime.getInstance().getSelectionList().contains(contactUser) || TCRuntime.roomVideoTrack.containsKey(contactUser.getId())) {
                    mCheckBox.setChecked(true);
                } else {
                    mCheckBox.setChecked(false);
                }
                // Own row can't be toggled; every other user row is re-enabled, because recycled
                // holders keep their previous state.
                if(contactUser.getId().equals(loginer.getId())) {
                    mCheckBox.setEnabled(false);
                } else {
                    mCheckBox.setEnabled(true);
                }
            } else {
                if (contactUser.getUgType() == ContactUserGroup.TYPE_USERGROUP_AUTOCREATED) {
                    // Renames the model object itself, so the new name stays in the list after
                    // binding.
                    contactUser.setName("Joined Users");
                }
                mGroupNumberChooseItemNameTv.setText((contactUser).getName());
                iconPath = contactUser.getIcon();
                localdefineRes = R.drawable.icon_groupchat;
                // INVISIBLE keeps the checkbox's space, so group names line up with user names.
                checkboxVisible = View.INVISIBLE;

            }
            thePicShowLogic(mGroupNumberChooseItemRoundImg,localdefineRes,iconPath);
            mCheckBox.setVisibility(checkboxVisible);
        }
    }

    private void thePicShowLogic(ImageView iv,int localdefineRes,String iconPath) {
        // The local drawable is set first so a recycled view never shows the previous row's
        // picture while the remote image loads.
        iv.setImageResource(localdefineRes);
        if (iconPath != null && !"".equals(iconPath)) {
            String formatPath = DataUtil.formatImageUrl(iconPath);
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(iv)
                    .placeHodler(localdefineRes)
                    .url(formatPath)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(mContext, options);
        }
    }

    public void select(boolean isSelect, int position) {
        // Updates the model, then notifies with isSelect as the payload, which takes the
        // checkbox-only path in the three-argument onBindViewHolder.
        list.get(position).setSelect(isSelect);
        notifyItemChanged(position, isSelect);
    }

    public interface OnSelectionListener {
        public void onClick(ContactUserGroup contactUserGroup, View v, int position);

        public void onLongClick(ContactUserGroup contactUserGroup, View v, int position);
    }

    public void addOnSelectionListener(MemberChooseAdapter.OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    private int getSectionForPosition(int position) {
        // Returns the first character of the uppercased pinyin of the name as an int; for example,
        // pinyin "zhang" gives 'Z', which is 90.
        String sortStr = PinyinUtils.getPingYin(list.get(position).getName()).toUpperCase();
        return sortStr.charAt(0);
    }

    private int getPositionForSection(int section) {
        // Linear scan for the first row whose pinyin initial equals section, returning -1 when
        // none matches; with section 90 it finds the first row starting with 'Z'.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = PinyinUtils.getPingYin(list.get(i).getName()).toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
