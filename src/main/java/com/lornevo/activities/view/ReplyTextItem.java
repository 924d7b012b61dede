/*
 * Shows a reply's text in a single span-capable text view. Each mention range becomes a blue,
 * clickable span, and the result then goes through emoji conversion. setContent drives the flow:
 * it builds the spans in formatAtHightlightText1, converts emoji at the view's current text size,
 * and installs one LinkTouchMovementMethod so the spans react to touches. Clicks pass a user id to
 * the ClickUserNameListener field. That field is read only at click time, so the listener may be
 * set before or after setContent.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.msgs.Reserve;
import com.lornevo.ui.LinkTouchMovementMethod;
import com.lornevo.ui.MySpannableTextView;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.List;

public class ReplyTextItem extends FrameLayout {

    private MySpannableTextView mTvReplyContent;
    private Context mContext;
    private ReplyTextItem.ClickUserNameListener mClickUserNameListener;

    public ReplyTextItem(Context context) {
        this(context, null);
    }

    public ReplyTextItem(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyTextItem(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_text_item, this);
        mTvReplyContent = inflate.findViewById(R.id.tv_reply_content);
        // Runs at inflation, before any setContent, so the text size read there for emoji scaling
        // already reflects this font setting.
        new FontUtil().setFontSize(mTvReplyContent);
    }


    public void setContent(ReplyShowContent content) {

        // Spans are added first and the emoji pass then runs on the spanned text. The size
        // argument is getTextSize() in pixels truncated to int, so 42.5f becomes 42.
        CharSequence emojiContent = EmojiUtil.handlerEmojiText(formatAtHightlightText1(content.getContent(), content.getAts(),
                content.getTextAtInfos()), mContext,
                (int) mTvReplyContent.getTextSize() );
        mTvReplyContent.setText(emojiContent);
        // Each setContent call makes a new LinkTouchMovementMethod and gives that same instance to
        // both setters below.
        LinkTouchMovementMethod touchMovementMethod = new LinkTouchMovementMethod();
        mTvReplyContent.setLinkTouchMovementMethod(touchMovementMethod);
        mTvReplyContent.setMovementMethod(touchMovementMethod);
    }


    /**
     * Returns the text with no spans when either list is null or empty. Otherwise each TextAtInfo
     * supplies a start, a length and userno, which indexes into ats to pick the id a click
     * reports. For example, ats ["u1", "u2"] with userno 1 reports "u2".
     */
    private SpannableStringBuilder formatAtHightlightText1(String hightlightText,
                                                           List<String> ats,
                                                           List<Reserve.TextAtInfo> textAtInfos) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(hightlightText);
        if (ats != null && ats.size() > 0 && textAtInfos != null && textAtInfos.size() > 0) {
            for (int i = 0; i < textAtInfos.size(); i++ ) {
                Reserve.TextAtInfo textAtInfo = textAtInfos.get(i);
                int start = textAtInfo.getStart();
                // The span end is exclusive. For example, start 3 and len 5 cover characters 3 to
                // 7, so end is 8.
                int end = start + textAtInfo.getLen();
                int userNo = textAtInfo.getUserno();
                String id;
                // Ranges that start below 0 or end past the text get no span. For a 10-character
                // text, start 6 with len 5 gives end 11 and is skipped, while len 4 gives end 10
                // and is kept.
                if (start >= 0 && hightlightText.length() >= end) {

                    id = ats.get(userNo);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // id is a new local on each loop pass, so every span reports its own user
                    // rather than the last one in the list.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (mClickUserNameListener != null) {
                                mClickUserNameListener.onClickUserName(id);
                            }
                        }

                        // Sets the paint to its own linkColor and turns off the underline a
                        // ClickableSpan draws by default.
                        @Override
                        public void updateDrawState(TextPaint ds) {

                            super.updateDrawState(ds);
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }

        return spannableStringBuilder;
    }

    public ReplyTextItem.ClickUserNameListener getClickUserNameListener() {
        return mClickUserNameListener;
    }

    /**
     * 点击用昵称监听器
     */
    public interface ClickUserNameListener{

        /**
         * Receives the entry of ats chosen by the clicked range's userno.
         */
        void onClickUserName(String uid);

    }

    public void setClickUserNameListener(ClickUserNameListener clickUserNameListener) {
        mClickUserNameListener = clickUserNameListener;
    }
}
