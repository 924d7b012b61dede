/*
 * Shows a video reply as a preview image with a play overlay and a duration label. showContent
 * reads the reply's content and sets the fixed parts of the item. It then hands the ids and the
 * small-size dimensions to picShowLogic, which picks an image source and starts a load through the
 * shared AcuImageLoader. When the reply has no content, nothing is changed, so the views keep
 * whatever they last showed.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.Utils;

import java.io.File;

public class ReplyVideoItem extends FrameLayout {
    /**
     * View references looked up once in initView from reply_video_item; showContent later changes
     * only the overlay, load-info layout, duration label, chat bar and preview image.
     */
    private FrameLayout mChatShowLayoutchatShowLayout;
    private RelativeLayout mChatContentLayout;
    private FrameLayout mFl;
    private ImageView mChatMsgVideo;
    private ImageView mChatOverlay;
    private RelativeLayout mChatShowLoadinfoLayout;
    private ImageView mChatImageIcon;
    private TextView mChatLoadLength;
    private ProgressBar mChatBar;
    private ProgressBar mLoadBar;
    private TextView mLoadNum;
    private Context mContext;
    private static final String TAG = "ReplyVideoItem";

    public ReplyVideoItem(Context context) {
        this(context, null);
    }

    public ReplyVideoItem(Context context,
                          AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyVideoItem(Context context,
                          AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_video_item, this);
        mChatShowLayoutchatShowLayout = inflate.findViewById(R.id.chat_show_layoutchat_show_layout);
        mChatContentLayout = inflate.findViewById(R.id.chat_content_layout);
        mFl = inflate.findViewById(R.id.fl);
        mChatMsgVideo = inflate.findViewById(R.id.chat_msg_video);
        mChatOverlay = inflate.findViewById(R.id.chat_overlay);
        mChatShowLoadinfoLayout = inflate.findViewById(R.id.chat_show_loadinfo_layout);
        mChatImageIcon = inflate.findViewById(R.id.chat_image_icon);
        mChatLoadLength = inflate.findViewById(R.id.chat_load_length);
        mChatBar = inflate.findViewById(R.id.chat_bar);
        mLoadBar = inflate.findViewById(R.id.load_bar);
        mLoadNum = inflate.findViewById(R.id.load_num);
        // Only the duration label gets the FontUtil size; the other texts keep their layout sizes.
        new FontUtil().setFontSize(mChatLoadLength);
    }


    public void showContent(VideoReplyMsg videoMsg) {
        VideoReplyContent videoContent = videoMsg.getContent();
        // A null content leaves the item untouched rather than clearing it, which matters when one
        // item is reused for several replies.
        if (videoContent != null) {
            String rid = videoContent.getRid();
            mChatOverlay.setImageResource(R.drawable.icon_play);
            mChatShowLoadinfoLayout.setVisibility(View.VISIBLE); // show load info
            // The duration goes through String.format with the media_duration_sec_show pattern, so
            // its type has to fit that pattern's format specifier.
            mChatLoadLength.setText(String.format(mContext.getString(R.string.media_duration_sec_show),
                    videoContent.getDuration()));
            mChatBar.setVisibility(View.GONE);
            // Both local paths are passed as null, so the chosen source depends on how
            // Utils.isFileIsExist treats null. teid fills the chat segment of the URL, id fills
            // the topic segment, and the small size supplies the query.
            picShowLogic(videoMsg.getTeid(), videoMsg.getId(), null, null, rid, videoContent.getTrid(),
                    mChatMsgVideo, videoContent.getSmall());
        }
    }

    /**
     * Builds a thumbnail URL from the chat server base, tid, topicId and trid. When picSize is
     * given, its first two elements become width and height query parameters, and an array shorter
     * than two throws ArrayIndexOutOfBoundsException. For example, tid "t1", topicId "p2", trid
     * "r3" and picSize {160, 90} give base +
     * "/rest/apis/chat/t1/topic/p2/upload/r3.jpg?w=160&h=90".
     */
    private void picShowLogic(String tid, String topicId, String localPath,
                              String aca_local_path_toread, String rid, String trid, ImageView targetView, Integer[] picSize) {
        String url;
        if(picSize == null){
            url = Conf.getAcuChatServer() + "/rest/apis/chat/" + tid
                    + "/topic/" + topicId + "/upload/" + trid + ".jpg";
        }else {
            url = Conf.getAcuChatServer() + "/rest/apis/chat/" + tid
                    + "/topic/" + topicId + "/upload/" + trid + ".jpg?w="+picSize[0] + "&h="+picSize[1];
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();

        // Source order: localPath first, then aca_local_path_toread, and the remote url only when
        // neither file exists. The url is still built up front because the failure log prints it.
        if (Utils.isFileIsExist(localPath)) {
            builder.file(new File(localPath));
        } else if (Utils.isFileIsExist(aca_local_path_toread)) {
            builder.file(new File(aca_local_path_toread));
        } else {
            builder.url(url);
        }

        String finalUrl = url;
        // A failed load is only logged, with the built URL even when the source was a local file.
        // Both callbacks return false.
        ImageOptions options = builder.targetView(targetView)
                .placeHodler(R.drawable.chat_iv_placeholder)
                .withCustomHeader(true)
                .requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String exception) {
                        Log.e(TAG, "onLoadFailed:url:" + finalUrl + exception);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }

                }).build();
        AcuImageLoader.getInstance().loadImage(mContext, options);
    }
}
