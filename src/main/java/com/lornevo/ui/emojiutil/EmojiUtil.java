package com.lornevo.ui.emojiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.lornevo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji of the input panel and the drawing of emoji in text: each emoji character of the
 * table found in a text gets an ImageSpan with its picture, sized to the text.
 */
public class EmojiUtil {

    private static final Object[][] TABLE = {
            {"\uD83D\uDE04", R.drawable.e415},
            {"\uD83D\uDE0A", R.drawable.e056},
            {"\uD83D\uDE03", R.drawable.e057},
            {"\u263A", R.drawable.e414},
            {"\uD83D\uDE09", R.drawable.e405},
            {"\uD83D\uDE0D", R.drawable.e106},
            {"\uD83D\uDE18", R.drawable.e418},
            {"\uD83D\uDE1A", R.drawable.e417},
            {"\uD83D\uDE33", R.drawable.e40d},
            {"\uD83D\uDE0C", R.drawable.e40a},
            {"\uD83D\uDE01", R.drawable.e404},
            {"\uD83D\uDE1C", R.drawable.e105},
            {"\uD83D\uDE1D", R.drawable.e409},
            {"\uD83D\uDE12", R.drawable.e40e},
            {"\uD83D\uDE0F", R.drawable.e402},
            {"\uD83D\uDE13", R.drawable.e108},
            {"\uD83D\uDE14", R.drawable.e403},
            {"\uD83D\uDE1E", R.drawable.e058},
            {"\uD83D\uDE16", R.drawable.e407},
            {"\uD83D\uDE25", R.drawable.e401},
            {"\uD83D\uDE30", R.drawable.e40f},
            {"\uD83D\uDE28", R.drawable.e40b},
            {"\uD83D\uDE23", R.drawable.e406},
            {"\uD83D\uDE22", R.drawable.e413},
            {"\uD83D\uDE2D", R.drawable.e411},
            {"\uD83D\uDE02", R.drawable.e412},
            {"\uD83D\uDE32", R.drawable.e410},
            {"\uD83D\uDE31", R.drawable.e107},
            {"\uD83D\uDE20", R.drawable.e059},
            {"\uD83D\uDE21", R.drawable.e416},
            {"\uD83D\uDE2A", R.drawable.e408},
            {"\uD83D\uDE37", R.drawable.e40c},
            {"\uD83D\uDC7F", R.drawable.e11a},
            {"\uD83D\uDC7D", R.drawable.e10c},
            {"\uD83D\uDC9B", R.drawable.e32c},
            {"\uD83D\uDC99", R.drawable.e32a},
            {"\uD83D\uDC9C", R.drawable.e32d},
            {"\uD83D\uDC97", R.drawable.e328},
            {"\uD83D\uDC9A", R.drawable.e32b},
            {"\u2764", R.drawable.e022},
    };

    /** Emoji size when the caller gives no text size, in sp. */
    private static final int DEFAULT_SIZE_SP = 20;

    public static List<Emoji> getEmojiList() {
        List<Emoji> list = new ArrayList<>();
        for (int i = 0; i < TABLE.length; i++) {
            list.add(new Emoji(i, (String) TABLE[i][0]));
        }
        return list;
    }

    /** The drawable of the emoji with this id. */
    public static int getEmojiImage(int id) {
        return (Integer) TABLE[id][1];
    }

    public static SpannableStringBuilder handlerEmojiText(CharSequence text, Context context) {
        return handlerEmojiText(text, context, defaultSize(context));
    }

    /** For notification texts: the same spans at the default size. */
    public static SpannableStringBuilder handlerEmojiTextEn(CharSequence text, Context context) {
        return handlerEmojiText(text, context);
    }

    public static SpannableStringBuilder handlerEmojiText(String text, Context context) {
        return handlerEmojiText((CharSequence) text, context);
    }

    public static SpannableStringBuilder handlerEmojiText(String text, Context context, int size) {
        return handlerEmojiText((CharSequence) text, context, size);
    }

    public static SpannableStringBuilder handlerEmojiText(SpannableStringBuilder text, Context context) {
        return handlerEmojiText((CharSequence) text, context);
    }

    public static SpannableStringBuilder handlerEmojiText(SpannableStringBuilder text, Context context, int size) {
        return handlerEmojiText((CharSequence) text, context, size);
    }

    /**
     * Spans every emoji of the table in the text with its picture, size pixels square. A
     * SpannableStringBuilder is changed in place and returned; other text is copied. Emoji that
     * already carry an ImageSpan are left as they are; null gives an empty builder.
     */
    public static SpannableStringBuilder handlerEmojiText(CharSequence text, Context context, int size) {
        SpannableStringBuilder builder = text instanceof SpannableStringBuilder
                ? (SpannableStringBuilder) text : new SpannableStringBuilder(text == null ? "" : text);
        String s = builder.toString();
        for (Object[] entry : TABLE) {
            String code = (String) entry[0];
            for (int start = s.indexOf(code); start >= 0; start = s.indexOf(code, start + code.length())) {
                int end = start + code.length();
                if (builder.getSpans(start, end, ImageSpan.class).length > 0) {
                    continue;
                }
                Drawable drawable = ContextCompat.getDrawable(context, (Integer) entry[1]);
                if (drawable == null) {
                    continue;
                }
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private static int defaultSize(Context context) {
        return Math.round(DEFAULT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
