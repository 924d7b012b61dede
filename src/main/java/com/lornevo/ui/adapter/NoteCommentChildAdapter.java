/*
 * Fills ListView rows with reply comments under a note. Each row shows the author's name, icon and
 * time, a reply count, and a text that may begin with a clickable reply-to name and has search
 * keys colored. getView reuses recycled rows through the ViewHolder tag, then builds the span text
 * and wires clicks. The name span and the icon open a user profile, while taps on the text or the
 * reply area are posted to the owner's Handler with the comment attached. Only SubNoteComment
 * entries are bound. formatHightlightText applies the same key coloring to any given text.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lornevo.R;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.SubNoteComment;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.LinkMovementClickMethod;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.SortedMap;

/**
 * ListView adapter for child comments, read by position through list.get(position). Each highlight
 * key is matched as literal text.
 */
public class NoteCommentChildAdapter extends BaseAdapter {

    private Context cx;
    /**
     * Sorted comment map read by position; a null map makes the count zero.
     */
    private SortedMap<String, NoteComment> list;
    /**
     * Receives the click messages built in getView; its owner decides what each message code
     * means.
     */
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Keys to color red in comment text; null or empty means no coloring.
     */
    private List<String> hightlisthKeyList;

    public NoteCommentChildAdapter(Context cx, SortedMap<String, NoteComment> list,
                                     Handler handler,List<String> hightlisthKeyList) {
        this.cx = cx;
        this.list=list;
        this.handler=handler;
        this.inflater= LayoutInflater.from(cx);
        this.hightlisthKeyList=hightlisthKeyList;
    }


    @Override
    public int getCount() {
        if(list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null for a null or empty map, otherwise the entry at that position.
        if(list!=null&&list.size()>0){
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {

        TextView creatorNameTv;
        TextView createTimeTv;
        AcuTextView contentTv;
        RoundedImageView creatorIcon;

        RelativeLayout replyLayout;
        ImageView replyImg;
        TextView replyNOTv;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated and its views are looked up once, then kept in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root, the layout's own root layout parameters are not applied here.
            convertView = inflater.inflate(R.layout.note_comment_child_item, null, false);

            holder.creatorIcon = (RoundedImageView) convertView.findViewById(R.id.creator_icon_iv);
            holder.creatorNameTv = (TextView) convertView.findViewById(R.id.creator_name_tv);
            holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.note_comment_chile_item_replyLayout);
            holder.replyImg = (ImageView) convertView.findViewById(R.id.note_comment_chile_item_replyImg);
            holder.replyNOTv = (TextView) convertView.findViewById(R.id.note_comment_child_item_replyTv);
            holder.createTimeTv = (TextView) convertView.findViewById(R.id.commont_time);
            holder.contentTv = (AcuTextView) convertView.findViewById(R.id.comment_tv);
            // The icon is rounded once per new row, not on every bind.
            ImageUtil.initIv2RoundCorner( holder.creatorIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoteComment comment = list.get(position);
        // Null or non-SubNoteComment entries are not bound, so the returned row keeps the content
        // it was inflated or recycled with.
        if(comment ==null||(!(comment instanceof SubNoteComment))){
        }else{
            final SubNoteComment subNoteComment = (SubNoteComment)comment;
            SimpleUser creator = subNoteComment.getCreator();
            // With a reply target, the text is the reply label, "@", the target name, ":" and the
            // content. Without one, it is ":" followed by the content.
            String commentContentText = subNoteComment.getRcun()!=null? cx.getString(R.string.note_comment_edit_reply)
                    +"@"+subNoteComment.getRcun():"";
            commentContentText+=":"+subNoteComment.getContent();
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(commentContentText);
            if (subNoteComment.getRcun()!=null){
                // Example: a 2-character reply label and target "abc" give "XX@abc:hi". This span
                // covers 0..2, and the next two cover 2..6 (the "@" plus the name), so the colon
                // and content keep the default color.
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
                        0 ,cx.getString(R.string.note_comment_edit_reply).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#72b4d2")),
                        cx.getString(R.string.note_comment_edit_reply).length(),
                        cx.getString(R.string.note_comment_edit_reply).length()+1+subNoteComment.getRcun().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Tapping the "@name" part opens the reply target's profile by its id.
                spannableBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(cx, UserProfileActivity.class);
                        intent.putExtra("userId", subNoteComment.getRcuid());
                        intent.putExtra("chatInChat",true);
                        cx.startActivity(intent);
                    }
                }, cx.getString(R.string.note_comment_edit_reply).length(),
                        cx.getString(R.string.note_comment_edit_reply).length()+1+subNoteComment.getRcun().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Each key is matched as literal text. Offsets match because the same
            // commentContentText backs the builder.
            if(hightlisthKeyList!=null&&hightlisthKeyList.size()!=0) {
                for(String key:hightlisthKeyList){
                    // Quoting means a key like "a.b" matches only that text, not "axb".
                    Pattern pat = Pattern.compile(Pattern.quote(key));
                    Matcher mat = pat.matcher(commentContentText);
                    while (mat.find()) {
                        //开始位置
                        int start = mat.start();
                        //结束位置
                        int end = mat.end();
                        spannableBuilder.setSpan(new ForegroundColorSpan(Color.RED)
                                , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
            // The link movement method is what lets the ClickableSpan receive taps.
            holder.contentTv.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.contentTv.setText(spannableBuilder);
            // Taps on the text outside the name span go to the Handler with the
            // CLICKED_CHILD_COMMENT_ITEM code and this comment.
            holder.contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what= NoteDetailActivity.CLICKED_CHILD_COMMENT_ITEM;
                    msg.obj=comment;
                    handler.sendMessage(msg);
                }
            });
            String creatorName = creator!= null?creator.getName():"";
            holder.creatorNameTv.setText(creatorName);
            holder.createTimeTv.setText(TimeUtil.formatNoteTime(subNoteComment.getCreateTime()));
            // A count of zero or less shows an empty label.
            holder.replyNOTv.setText(comment.getcNum()>0?comment.getcNum()+"":"");
            thePicShowLogic(holder.creatorIcon,R.drawable.icon_singlechat,creator!= null?creator.getIcon():null);
            holder.creatorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(cx, UserProfileActivity.class);
                    intent.putExtra("userId", creator.getId());
                    intent.putExtra("chatInChat",true);
                    cx.startActivity(intent);
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    // Same comment payload as the text tap but with code 25, so the Handler can
                    // tell the two taps apart.
                    msg.what= 25;
                    msg.obj=comment;
                    handler.sendMessage(msg);
                }
            });
        }
        return convertView;
    }




    /**
     * Shows an avatar: it sets the default icon, and only for a non-empty URL formats the URL and
     * asks the shared loader, with the default as placeholder.
     */
    private void thePicShowLogic(ImageView targetIv, int defaultIcon, String iconUrl){
        // Set before any request so a recycled row drops the previous author's picture at once.
        targetIv.setImageResource( defaultIcon);
        // 图像下载
        if (null != iconUrl && !"".equals(iconUrl)) {
            String url = DataUtil.formatImageUrl(iconUrl);
            ImageOptions options = new ImageOptions.Builder().targetView(targetIv)
                    .placeHodler(defaultIcon)
                    .url(url).withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(cx,options);

        }
    }
    private SpannableStringBuilder formatHightlightText(String text){
        SpannableStringBuilder spannableBuilder;
        // Returns null when there are no keys. Otherwise, every match of every key, as literal
        // text, is colored red.
        if(hightlisthKeyList!=null&&hightlisthKeyList.size()!=0) {
            spannableBuilder = new SpannableStringBuilder(text);
            for(String key:hightlisthKeyList) {
                // Each key is scanned separately, so where matches of two keys overlap, both spans
                // apply.
                Pattern pat = Pattern.compile(Pattern.quote(key));
                Matcher mat = pat.matcher(text);
                while (mat.find()) {
                    //开始位置
                    int start = mat.start();
                    //结束位置
                    int end = mat.end();
                    spannableBuilder.setSpan(new ForegroundColorSpan(Color.RED)
                            , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else{
            return null;
        }
        return spannableBuilder;
    }
}
