/*
 * A fragment whose view shows a title, a state text and a cancel text. newInstance packs a call
 * type, a title and an action source into its arguments, onCreate unpacks them into fields, and
 * onViewCreated builds the views from those fields. The state text is chosen from the action
 * source, and also from the call type when answering. The back image's background comes from the
 * call type. A click on the cancel text is forwarded to whatever listener the host has set.
 */
package com.calviren.views;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calviren.cloud.R;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConnectingFragment extends Fragment {
    /**
     * The three argument keys only need to differ from each other; newInstance writes them and
     * onCreate reads them back.
     */
    private static final String ARG_CALL_TYPE = "param1";
    private static final String ARG_TITLE = "param2";
    private static final String ARG_ACTION_FROM = "arg_action_from";

    private CircleImageView ivUserIcon;
    private TextView mConnectTitleTv;
    private ImageView iVBack;
    private TextView mConnectStateTv;
    private TextView mConnectCancelTv;
    private int mCallType;
    private String mConnTitle;
    private FrameLayout mPopRoot;
    private String mActionFrom;
    /**
     * Nine image addresses that getUrls copies from, in order, to build the combined image.
     */
    private String[] IMG_URL_ARR = {"http://img.hb.aicdn.com/eca438704a81dd1fa83347cb8ec1a49ec16d2802c846-laesx2_fw658",
            "http://img.hb.aicdn.com/729970b85e6f56b0d029dcc30be04b484e6cf82d18df2-XwtPUZ_fw658",
            "http://img.hb.aicdn.com/85579fa12b182a3abee62bd3fceae0047767857fe6d4-99Wtzp_fw658",
            "http://img.hb.aicdn.com/2814e43d98ed41e8b3393b0ff8f08f98398d1f6e28a9b-xfGDIC_fw658",
            "http://img.hb.aicdn.com/a1f189d4a420ef1927317ebfacc2ae055ff9f212148fb-iEyFWS_fw658",
            "http://img.hb.aicdn.com/69b52afdca0ae780ee44c6f14a371eee68ece4ec8a8ce-4vaO0k_fw658",
            "http://img.hb.aicdn.com/9925b5f679964d769c91ad407e46a4ae9d47be8155e9a-seH7yY_fw658",
            "http://img.hb.aicdn.com/e22ee5730f152c236c69e2242b9d9114852be2bd8629-EKEnFD_fw658",
            "http://img.hb.aicdn.com/73f2fbeb01cd3fcb2b4dccbbb7973aa1a82c420b21079-5yj6fx_fw658"};
    private static final int[] DRAWABLE_IDS = new int[]{R.drawable.free_stock_photo, R.drawable.ic_track_changes_black_24dp,
            R.drawable.nezha};


    /**
     * Read at click time, not when the view is built, so the host may set it before or after the
     * view exists. A null listener makes the cancel click do nothing.
     */
    private View.OnClickListener mOnCancelClickListener;

    public ConnectingFragment() {
        // Required empty public constructor
    }

    /**
     * Values go through the argument bundle because the system keeps it when it recreates the
     * fragment with the public no-argument constructor.
     */
    public static ConnectingFragment newInstance(int callType, String title, String actionFrom) {
        ConnectingFragment fragment = new ConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ACTION_FROM, actionFrom);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults of call type 0 and null strings.
        // initView then sets no state text, leaves the back background as in the layout and shows
        // an empty title.
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_CALL_TYPE);
            mConnTitle = getArguments().getString(ARG_TITLE);
            mActionFrom = getArguments().getString(ARG_ACTION_FROM);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.mOnCancelClickListener = onCancelClickListener;
    }

    public void setUser() {
    }

    /**
     * Returns the first length addresses, so 4 yields entries 0 to 3. Length must lie between 0
     * and nine, because System.arraycopy throws IndexOutOfBoundsException beyond the array's end.
     */
    private String[] getUrls(int length) {

        String[] urls = new String[length];
        System.arraycopy(IMG_URL_ARR, 0, urls, 0, length);
        return urls;
    }

    /**
     * Combines mNum network images into one 180-pixel image set on imageView. requireContext
     * throws if the fragment is not attached, so call this only while it is attached.
     */
    private void loadWechatBitmap(ImageView imageView, int mNum) {
        CombineBitmap.init(requireContext())
                .setLayoutManager(new WechatLayoutManager()) // 微信布局
                .setSize(180) // 大小px
                .setGap(3) // 图片之间的间距
                .setGapColor(Color.parseColor("#E8E8E8")) // 背景及图片间隔的颜色
                .setUrls(getUrls(mNum)) // 网络url
                .setImageView(imageView)
                .setOnSubItemClickListener(index -> Log.e("SubItemIndex", "--->" + index))
                .build();
    }

    private void initView(View view) {
        mPopRoot = view.findViewById(R.id.pop_root);
        ivUserIcon = view.findViewById(R.id.iv_user_icon);
        mConnectTitleTv = view.findViewById(R.id.connect_title_tv);
        iVBack = view.findViewById(R.id.iv_back);
        mConnectStateTv = (view.findViewById(R.id.connect_state_tv));
        mConnectCancelTv = view.findViewById(R.id.connect_cancel_tv);
        mConnectCancelTv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(v);
            }
        });
        // A null source skips the switch, since switching on a null String throws. An unknown
        // source, or "answer" with a call type other than 1 or 2, leaves the layout's own state
        // text.
        if (mActionFrom != null) {
            switch (mActionFrom) {
                case "caller":
                    mConnectStateTv.setText(getString(R.string.calling));
                    break;
                case "enter":
                    mConnectStateTv.setText(getString(R.string.preparing));
                    break;
                case "answer":
                    switch (mCallType) {
                        case 1:
                            mConnectStateTv.setText(getString(R.string.incoming_voice_call));
                            break;
                        case 2:
                            mConnectStateTv.setText(getString(R.string.incoming_video_call));
                            break;
                    }

                    break;

            }
        }
        // Any call type other than 1 or 2 keeps the background given in the layout.
        switch (mCallType) {
            case 1:
                iVBack.setBackgroundResource(R.drawable.iv_back);
                break;
            case 2:
                iVBack.setBackgroundResource(R.drawable.transparent);
                break;
        }

        mConnectTitleTv.setText(mConnTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connecting_tc_p2p, container, false);
    }
}
