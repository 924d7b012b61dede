package com.lornevo.ui.emojiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiUtilTest {

    @Test
    public void emojiInTextBecomesAnImageSpanOfTheTextSize() {
        Emoji smile = EmojiUtil.getEmojiList().get(0);
        SpannableStringBuilder text = new SpannableStringBuilder("hi " + smile.getContent() + " and " + smile.getContent());

        SpannableStringBuilder result = EmojiUtil.handlerEmojiText(text, RuntimeEnvironment.getApplication(), 30);
        EmojiUtil.handlerEmojiText(text, RuntimeEnvironment.getApplication(), 30);

        assertSame(text, result);
        ImageSpan[] spans = result.getSpans(0, result.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        int start = 3, end = 3 + smile.getContent().length();
        assertEquals(start, result.getSpanStart(spans[0]));
        assertEquals(end, result.getSpanEnd(spans[0]));
        assertEquals(30, spans[0].getDrawable().getBounds().width());
        assertEquals("hi " + smile.getContent() + " and " + smile.getContent(), result.toString());
    }
}
