package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevo.R;

import java.util.List;
import java.util.Locale;

/**
 * The lines of a found comment, shown like FullTextAdapter's, with every search key marked red.
 */
public class CommentTextAdapter extends FullTextAdapter {

    private List<String> highlightKeys;

    public CommentTextAdapter(Context context, Handler handler, List<String> list) {
        super(context, handler, list);
    }

    /** The list is kept and read at each bind, so keys added to it later show after a refresh. */
    public void setHighlightKeys(List<String> keys) {
        this.highlightKeys = keys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textTv = view.findViewById(R.id.text_tv);
        if (textTv != null && highlightKeys != null && !highlightKeys.isEmpty()) {
            SpannableStringBuilder text = new SpannableStringBuilder(textTv.getText());
            String lower = text.toString().toLowerCase(Locale.getDefault());
            for (String key : highlightKeys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String k = key.toLowerCase(Locale.getDefault());
                for (int i = lower.indexOf(k); i >= 0; i = lower.indexOf(k, i + k.length())) {
                    text.setSpan(new ForegroundColorSpan(Color.RED), i, i + k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            textTv.setText(text);
        }
        return view;
    }
}
