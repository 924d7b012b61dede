/*
 * Holds the state of a pending reply: a banner with the quoted text, the topic and user being
 * replied to, a draft, and a list of mentioned ids. Reply state is read straight from the banner's
 * visibility, which showDismissView, hideReplyView, clear and the delete button change. The delete
 * button clears the shown text, hides the banner and calls the dismiss listener. clear resets the
 * ids, topic and draft but leaves the text and user, so a full reset needs both.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.DraftData;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyView extends FrameLayout {

    private RelativeLayout mNotedetailProduceReplylayout;
    private TextView mNotedetailProduceReplyTv;
    /**
     * Starts empty and is the same list object that getAtList returns, so changes made through
     * that reference show up here.
     */
    private List<String> atList = new ArrayList<>();
    private Topic mReplyTopic;
    private Context mContext;
    private ReplyViewDismissListener mOnReplyViewDismissListener;
    private RepliedMsg.User mUser;


    public DraftData.ReplyInfoDraft getReplyInfoDraft() {
        return mReplyInfoDraft;
    }

    public void setReplyInfoDraft(DraftData.ReplyInfoDraft replyInfoDraft) {
        mReplyInfoDraft = replyInfoDraft;
    }

    /**
     * Reset to null only by clear(); the delete button leaves it as it is.
     */
    private DraftData.ReplyInfoDraft mReplyInfoDraft;

    public Topic getReplyTopic() {
        return mReplyTopic;
    }

    public void setReplyTopic(Topic replyTopic) {
        mReplyTopic = replyTopic;
    }

    public ReplyView(Context context) {
        this(context, null);
    }


    /**
     * True only while the banner is VISIBLE; INVISIBLE and GONE both count as not replying.
     */
    public boolean isReplyState() {
        return mNotedetailProduceReplylayout.getVisibility() == VISIBLE;
    }

    public ReplyView(Context context,
                     AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyView(Context context,
                     AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_layout, this);
        mNotedetailProduceReplylayout = inflate.findViewById(R.id.notedetail_produce_replylayout);
        mNotedetailProduceReplyTv = inflate.findViewById(R.id.notedetail_produce_replyTv);
        RelativeLayout relativeLayout
                = inflate.findViewById(R.id.notedetail_produce_replyDeletedLayout);
        // Leaves atList, the topic, the user and the draft as they are; those stay until clear()
        // or the setters replace them.
        relativeLayout.setOnClickListener(v -> {
            mNotedetailProduceReplyTv.setText("");
            if (mNotedetailProduceReplylayout.getVisibility() == View.VISIBLE) {
                mNotedetailProduceReplylayout.setVisibility(View.GONE);

            }
            if (mOnReplyViewDismissListener != null) {
                mOnReplyViewDismissListener.onDismiss();
            }
        });

    }

    public List<String> getAtList() {
        return atList;
    }

    /**
     * No duplicate check, so the same id can appear more than once.
     */
    public void addAtId(String id) {
        atList.add(id);
    }

    /**
     * List.remove drops only the first matching entry, so an id added twice needs two calls.
     */
    public void removeId(String id) {
        atList.remove(id);
    }

    /**
     * Does not clear the quoted text or mUser, and does not call the dismiss listener.
     */
    public void clear() {
        atList.clear();
        mReplyTopic = null;
        mNotedetailProduceReplylayout.setVisibility(View.GONE);
        mReplyInfoDraft = null;
    }

    public void showDismissView() {
        mNotedetailProduceReplylayout.setVisibility(View.VISIBLE);
    }

    public void hideReplyView() {
        mNotedetailProduceReplylayout.setVisibility(View.GONE);
    }

    /**
     * Emoji are sized from the quote view's current text size, truncated to whole pixels.
     */
    public void setReplyContent(String content) {
        CharSequence emojiContent = EmojiUtil.handlerEmojiText(
                content, mContext, (int) mNotedetailProduceReplyTv
                        .getTextSize() );
        mNotedetailProduceReplyTv.setText(emojiContent);
    }

    /**
     * Any TruncateAt mode is accepted.
     */
    public void setReplyKind(TextUtils.TruncateAt truncateAt) {
        mNotedetailProduceReplyTv.setEllipsize(truncateAt);
    }

    public void setOnReplyViewDismissListener(ReplyViewDismissListener onReplyViewDismissListener) {
        mOnReplyViewDismissListener = onReplyViewDismissListener;
    }

    public void setReplyToUser(RepliedMsg.User user) {
        mUser = user;
    }

    public RepliedMsg.User getUser() {
        return mUser;
    }

    /**
     * Writes the same field as setReplyTopic, so the two setters are interchangeable.
     */
    public void setTopic(Topic topic) {
        mReplyTopic = topic;
    }

    public interface ReplyViewDismissListener {
        void onDismiss();
    }
}
