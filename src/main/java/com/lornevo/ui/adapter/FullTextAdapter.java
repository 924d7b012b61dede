/*
 * Shows each string of a list as a row of link-aware text with emoji rendered, handing tapped
 * phone numbers, mail addresses and web links to CheckAppInstalledUtil. A tap elsewhere on the
 * text sends the empty message 155 to the Handler. Rows reuse a holder kept in the view tag.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lornevo.R;
import com.lornevo.conference.CheckAppInstalledUtil;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;

import java.util.List;

public class FullTextAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private List<String> list;
    private LayoutInflater mInflater;

    public FullTextAdapter(Context context, Handler handler, List<String> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports no rows, so getView is not called.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View mView;
        if (convertView == null) {
            holder = new ViewHolder();
            mView = mInflater.inflate(R.layout.fulltext_item, null);
            holder.textTv = (AcuTextView) mView.findViewById(R.id.text_tv);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }
        String text = list.get(position);
        // Emoji codes in the text are converted before display.
        holder.textTv.setText(EmojiUtil.handlerEmojiText(text, context));
        // Listeners are attached on every bind; they capture only the context and handler, so each
        // row behaves the same.
        holder.textTv.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {

            @Override
            public void onTelLinkClick(String phoneNumber) {

                CheckAppInstalledUtil.openPhoneNumber(context, phoneNumber);
            }

            @Override
            public void onMailLinkClick(String mail) {

                CheckAppInstalledUtil.openMailNumber(context, mail);
            }

            @Override
            public void onWebUrlLinkClick(String url) {

                CheckAppInstalledUtil.openUrl(context, url);
            }
        });
        // Sends only the message code, so the Handler is not told which row was tapped.
        holder.textTv.setOnClickListener(v ->  handler.sendEmptyMessage(155));

        return mView;
    }

    class ViewHolder {
        AcuTextView textTv;
    }


}
