/*
 * Shows a quoted image message as a picture with an optional emoji-rendered caption. showContent
 * builds a server thumbnail URL from the message and content ids. It prefers a copy already stored
 * in the app's image directory, then loads whichever source it picked into the picture view
 * through AcuImageLoader.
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

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.io.File;

public class ReplyPicItem extends FrameLayout {


    private Context mContext;
    private ImageView mChatMsgPic;
    private AcuTextView mChatImageCaption;

    /**
     * Directory for locally stored images, where a stored image is named after the content's rid
     * plus .jpg.
     */
    private String imageStorePath;

    public ReplyPicItem(Context context) {
        this(context, null);
    }

    public ReplyPicItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyPicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        String sdAbsPath = Utils.getSDAbsPath();
        FontUtil fontUtil = new FontUtil();
        imageStorePath = DataUtil.getImagePath(sdAbsPath);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.reply_pic_item, this);
        RelativeLayout contentLayout = view.findViewById(R.id.chat_content_layout);
        mChatMsgPic = view.findViewById(R.id.chat_msg_pic);

        mChatImageCaption = view.findViewById(R.id.chat_image_caption);
        // Only the caption is sized through FontUtil.
        fontUtil.setFontSize(mChatImageCaption);
    }

    public void showContent(ImageRepliedMsg imageRepliedMsg) {

        ImageRepliedMsg.ImageReplyContent content = imageRepliedMsg.getContent();
        if (content != null) {
            String thumbSrc = null;
            Integer[] small = content.getSmall();
            // Without size hints the plain upload URL is used. With them, small[0] and small[1]
            // become width and height query parameters, so small of {120, 90} adds ?w=120&h=90.
            if (small == null) {
                thumbSrc = Conf.getAcuChatServer() + "/rest/apis/chat/" + imageRepliedMsg.getTeid() + "/topic/" + imageRepliedMsg.getId() + "/upload/" + content.getRid() + ".jpg";
            } else {
                // This branch expects small to hold at least two entries.
                thumbSrc = Conf.getAcuChatServer() + "/rest/apis/chat/" + imageRepliedMsg.getTeid() + "/topic/" + imageRepliedMsg.getId() + "/upload/" + content.getRid() + ".jpg?w=" + small[0] + "&h=" + small[1];
            }

            ImageOptions.Builder builder = new ImageOptions.Builder();
            // prefer the locally stored image, otherwise load from the server
            String file = imageStorePath + content.getRid() + ".jpg";
            // A local file takes priority, so the thumbnail URL is used only when that file is
            // missing.
            if (Utils.isFileIsExist(file)) {
                builder.file(new File(file));
            } else {
                builder.url(thumbSrc);
            }

            // Sets the placeholder drawable; both listener callbacks return false and add no
            // handling.
            ImageOptions imageOptions = builder.targetView(mChatMsgPic)
                    .placeHodler(R.drawable.chat_iv_placeholder)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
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


            // An empty caption is hidden and not shown again here. Each item is built fresh by
            // ReplyBgContentView, so a hidden caption is not carried over.
            if (TextUtils.isEmpty(content.getCaption())) {
                mChatImageCaption.setVisibility(GONE);
            } else {
                // EmojiUtil receives the caption's current text size in pixels, truncated to an
                // int.
                CharSequence charSequence = EmojiUtil.handlerEmojiText(content.getCaption(), mContext, (int) mChatImageCaption.getTextSize());


                mChatImageCaption.setText(charSequence);
            }

            // The load starts only after the caption has been handled, and only when content
            // exists.
            AcuImageLoader.getInstance().loadImage(mContext, imageOptions);
        }
    }
}
