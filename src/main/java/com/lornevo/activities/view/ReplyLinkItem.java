/*
 * Shows a quoted link message as a title, a URL and an icon. showContent copies the title and URL
 * into their texts and hands the icon address to simplePicShowLogic. That method normalises the
 * address and loads it through AcuImageLoader, with a bundled default drawable as the placeholder
 * and error image.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.DataUtil;

public class ReplyLinkItem extends FrameLayout {

    private Context mContext;
    private FontUtil mFontUtil;
    private RelativeLayout mChatShowLayoutchatShowLayout;
    private ImageView mChatLinkIcon;
    private TextView mChatMsgLinkTitle;
    private TextView mChatMsgLinkUrl;

    public ReplyLinkItem(Context context) {
        this(context, null);
    }

    public ReplyLinkItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyLinkItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // FontUtil sizes the title and URL texts once, right after inflation.
        mFontUtil = new FontUtil();

        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.reply_link_item, this);

        mChatShowLayoutchatShowLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
        mChatLinkIcon = view.findViewById(R.id.chat_link_icon);
        mChatMsgLinkTitle = view.findViewById(R.id.chat_msg_link_title);
        mChatMsgLinkUrl = view.findViewById(R.id.chat_msg_link_url);

        mFontUtil.setFontSize(mChatMsgLinkTitle);
        mFontUtil.setFontSize(mChatMsgLinkUrl);
    }

    public void showContent(LinkReplyMsg linkReplyMsg) {
        LinkReplyMsg.LinkReplyContent content = linkReplyMsg.getContent();
        // A message without content leaves the item at its inflated defaults.
        if (content != null) {
            String title = content.getTitle();
            String url = content.getUrl();
            mChatMsgLinkTitle.setText(title);
            mChatMsgLinkUrl.setText(url);
            simplePicShowLogic(mChatLinkIcon, R.drawable.chat_msg_link_default, content.getIcon());
        }
    }

    private void simplePicShowLogic(ImageView imageView, int holder, String url) {
        // An empty or null icon address is replaced by a fixed path, so a request is still built
        // and goes through the same formatting as other relative paths.
        String imgUrl = TextUtils.isEmpty(url) ? "/iconisnull" : url;
        if (!imgUrl.startsWith("http")) {
            imgUrl = DataUtil.formatImageUrl(imgUrl);
        }
        // The same drawable serves as both the placeholder and the error image.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .targetView(imageView)
                .url(imgUrl)
                .placeHodler(holder)
                .error(holder)
                .withCustomHeader(true)
                .requestListener(new MyRequestListener() {
                    // Both callbacks return false and add no handling of their own.
                    @Override
                    public boolean onLoadFailed(String errorMsg) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                })
                .build();
        AcuImageLoader.getInstance().loadImage(mContext, imageOptions);
    }
}
