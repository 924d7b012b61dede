/*
 * Shows a quoted reply inside a card, with the name and time rows and a body chosen by the replied
 * message's type in a content frame. showContent stores the content, clears the frame and adds one
 * freshly built item view for it. The guide icon and the card click pass that stored content to
 * listeners that callers set. The card's background colour comes from a styled attribute that is
 * read before the layout is inflated.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.orhanobut.logger.Logger;

public class ReplyBgContentView extends FrameLayout {

    private static final String TAG = "ReplyBgContentView";
    private Context mContext;
    private ImageView mIvGuide;
    private CardView mReplied;
    private FrameLayout contentFrame;
    /**
     * Card background colour, read from the first attribute of the ReplyBgContentView styleable
     * and defaulting to bg_reply_color.
     */
    private int mColor;
    /**
     * Last content passed to showContent. The click handlers read it at click time, so it is null
     * until showContent has run.
     */
    private ReplyShowContent mReplyShowContent;
    private TextView mTheNameOfReply, mMessageTime;
    private OnClickItemListener mOnClickItemListener;
    private OnClickGoToTopListener mOnClickGoToTopListener;
    /**
     * Handed only to text items at the moment they are built, so it must be set before showContent
     * for that call's item to receive it.
     */
    private ReplyTextItem.ClickUserNameListener mClickUserNameListener;



    public void setClickUserNameListener(ReplyTextItem.ClickUserNameListener clickUserNameListener) {
        mClickUserNameListener = clickUserNameListener;
    }


    public ReplyBgContentView(Context context) {
        this(context, null);
    }

    public ReplyBgContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyBgContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplyBgContentView);
        // Index 0 is the first attribute declared in the styleable.
        mColor = typedArray.getColor(0,
                getResources().getColor(R.color.bg_reply_color));
        typedArray.recycle();
        // Must follow the colour read, because initView applies mColor to the card.
        initView(context);
    }

    public void showReplyContentView(boolean isShow) {
        // GONE removes the card from the layout rather than only hiding it.
        mReplied.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showContent(ReplyShowContent replyShowContent) {
        mReplyShowContent = replyShowContent;
        // Each call replaces the previous body rather than adding to it.
        contentFrame.removeAllViews();
        RepliedMsg.User user = replyShowContent.getUser();
        // With no user, the name text keeps whatever it showed before, so a reused view can still
        // show an earlier name.
        if (user != null) {
            mTheNameOfReply.setText(user.getName());
        }
        mMessageTime.setText(replyShowContent.getMessageTime());

        RepliedMsg repliedMsg = replyShowContent.getRepliedMsg();
        if (repliedMsg != null) {
            boolean isRecall = repliedMsg.isRecall();
            // A recalled message is always shown as a text item, whatever its type, and that item
            // gets no user-name listener.
            if (isRecall) {
                //已撤回
                ReplyTextItem replyTextItem = new ReplyTextItem(mContext);
                replyTextItem.setContent(replyShowContent);
                contentFrame.addView(replyTextItem);
            } else {
                // Only one branch matches. A type not listed here leaves the frame empty, while
                // the name and time are still shown.
                if (repliedMsg instanceof ImageRepliedMsg) {
                    //图片
                    ReplyPicItem replyPicItem = new ReplyPicItem(mContext);
                    replyPicItem.showContent((ImageRepliedMsg) repliedMsg);
                    contentFrame.addView(replyPicItem);
                } else if (repliedMsg instanceof TextReplyMsg) {
                    //文字
                    ReplyTextItem replyTextItem = new ReplyTextItem(mContext);
                    replyTextItem.setContent(replyShowContent);
                    replyTextItem.setClickUserNameListener(mClickUserNameListener);
                    contentFrame.addView(replyTextItem);
                } else if (repliedMsg instanceof VideoReplyMsg) {
                    //视频
                    ReplyVideoItem replyVideoItem = new ReplyVideoItem(mContext);
                    replyVideoItem.showContent((VideoReplyMsg) repliedMsg);
                    contentFrame.addView(replyVideoItem);
                } else if (repliedMsg instanceof LinkReplyMsg) {
                    //URL链接
                    ReplyLinkItem replyLinkItem = new ReplyLinkItem(mContext);
                    replyLinkItem.showContent((LinkReplyMsg) repliedMsg);
                    contentFrame.addView(replyLinkItem);
                } else if (repliedMsg instanceof LocationReplyMsg) {
                    //Location
                    ReplyLocationItem replyLocationItem = new ReplyLocationItem(mContext);
                    replyLocationItem.showContent((LocationReplyMsg) repliedMsg);
                    contentFrame.addView(replyLocationItem);
                } else if (repliedMsg instanceof FileReplyMsg) {
                    ReplyFileItem replyFileItem = new ReplyFileItem(mContext);
                    replyFileItem.showContent((FileReplyMsg) repliedMsg);
                    contentFrame.addView(replyFileItem);
                }
            }
        }
    }

    public void setIvGuideVisible(boolean visibility) {
        mIvGuide.setVisibility(visibility ? VISIBLE : GONE);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bg_reply, this);
        mReplied = view.findViewById(R.id.replied);
        contentFrame = view.findViewById(R.id.content_frame);
        mReplied.setCardBackgroundColor(mColor);

        mIvGuide = view.findViewById(R.id.iv_guide);
        mTheNameOfReply = view.findViewById(R.id.the_name_of_reply);
        mMessageTime = view.findViewById(R.id.message_time);
        mIvGuide.setOnClickListener(v -> {
            if (null != mOnClickGoToTopListener) {
                mOnClickGoToTopListener.onClickGoTop(mReplyShowContent);
            } else {
                Logger.t(TAG).e("mOnClickGoToTopListener is null");
            }
        });

        // Returning false leaves the long press unconsumed, so it is not handled here.
        mReplied.setOnLongClickListener(v -> false);

        // Passes the content from the latest showContent call, or null if there was none, and logs
        // an error instead when no listener is set.
        mReplied.setOnClickListener(v -> {
            if (null != mOnClickItemListener) {
                mOnClickItemListener.onClickItem(mReplyShowContent);
            } else {
                Logger.t(TAG).e("mOnClickItemListener is null");
            }
        });
        // The header texts get their size once, at inflation.
        FontUtil fontUtil = new FontUtil();
        fontUtil.setFontSize(mMessageTime);
        fontUtil.setFontSize(mTheNameOfReply);
    }

    public void setOnClickGoToTopListener(OnClickGoToTopListener onClickGoToTopListener) {
        mOnClickGoToTopListener = onClickGoToTopListener;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    /**
     * Fired by the guide icon with the stored content.
     */
    public interface OnClickGoToTopListener {
        void onClickGoTop(ReplyShowContent replyShowContent);
    }

    /**
     * Fired by a click on the card with the stored content.
     */
    public interface OnClickItemListener {
        void onClickItem(ReplyShowContent replyShowContent);
    }
}
