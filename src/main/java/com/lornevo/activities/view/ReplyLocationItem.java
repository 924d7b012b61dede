/*
 * Shows a quoted location message as a map picture with an optional caption. initView inflates the
 * layout and reads the map API key from the app's manifest metadata. showContent builds a static
 * map URL from the content's coordinates and passes it to locationPicShowLogic. It then sets or
 * hides the caption and hides the progress bar.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.reply.LocationReplyMsg;
import com.bumptech.glide.Glide;

public class ReplyLocationItem extends FrameLayout {

    private Context mContext;
    private FrameLayout mChatShowFramLayout;
    private RelativeLayout mChatShowLayoutchatShowLayout;
    private LinearLayout mImageLayout;
    private ImageView mChatMsgPic;
    private TextView caption;
    private ProgressBar mChatBar;
    /**
     * Filled from the manifest metadata in initView, and stays null if the package lookup fails.
     */
    private String googleMapKayV1;

    public ReplyLocationItem(Context context) {
        this(context, null);
    }

    public ReplyLocationItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyLocationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.reply_location_item, this);

        try {
            // GET_META_DATA is needed for appInfo.metaData to be populated.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            googleMapKayV1 = appInfo.metaData.getString("com.google.android.maps.v2.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mChatShowFramLayout = view.findViewById(R.id.chat_show_fram_layout);
        mChatShowLayoutchatShowLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
        mImageLayout = view.findViewById(R.id.image_layout);
        mChatMsgPic = view.findViewById(R.id.chat_msg_pic);
        mChatBar = view.findViewById(R.id.chat_bar);
        caption = view.findViewById(R.id.caption);
    }

    public void showContent(LocationReplyMsg locationReplyMsg) {
        LocationReplyMsg.LocationReplyContent content = locationReplyMsg.getContent();
        if (content != null) {
            String staticMapUrl = getStaticMapUrl(content.getLatitude(), content.getLongitude());
            locationPicShowLogic(staticMapUrl, mChatMsgPic);
            // An empty caption hides its text, and nothing here makes it visible again.
            // ReplyBgContentView builds a new item for each showContent call, so a hidden caption
            // is not carried over.
            if (!TextUtils.isEmpty(content.getCaption())) {
                caption.setText(content.getCaption());
            } else {
                caption.setVisibility(GONE);
            }
            // No loading is tracked for location replies, so the bar is always hidden once content
            // is shown.
            mChatBar.setVisibility(View.GONE);
        }
    }

    private void locationPicShowLogic(String staticMapurl, ImageView imageView) {
        // Glide loads the bundled map drawable into the view.
        Glide.with(mContext).load(R.drawable.map).into(imageView);
    }

    private String getStaticMapUrl(double latitude, double longitude) {
        String url;
        // Chooses between two static map URL forms by comparing the oem_name string resource with
        // a fixed value.
        if (TextUtils.equals(mContext.getString(R.string.oem_name), "mixin")) {
            // This form puts longitude first, so latitude 31.2 and longitude 121.5 give
            // location=121.5,31.2. It asks for a 200 by 200 image at zoom 13, with a marker at the
            // same point.
            url = "https://restapi.amap.com/v3/staticmap?location="
                    + longitude + "," + latitude
                    + "&zoom=13&size=200*200&markers=mid,,A:"
                    + longitude + "," + latitude
                    + "&key=YOUR_AMAP_API_KEY";
        } else {
            // This form puts latitude first, uses zoom 16 and a 200x200 image, and encodes the
            // marker separators as %7C. The key comes from the manifest value read in initView.
            url = "https://maps.googleapis.com/maps/api/staticmap?center="
                    + latitude + "," + longitude
                    + "&zoom=16&size=200x200&markers=color:red%7Clabel:S%7C"
                    + latitude + "," + longitude + "&key=" + googleMapKayV1;
        }
        return url;
    }
}
