/*
 * Helpers that style a TextView: two make its text fake-bold with anti-aliasing, one from a
 * CharSequence and one from a string resource, and a third shows a phone number with its middle
 * digits hidden.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.text.TextPaint;
import android.widget.TextView;

public class TextViewUtils {

    public static void setBoldText(TextView textView, CharSequence charSequence) {
        textView.getPaint().setAntiAlias(true);
        textView.getPaint().setFakeBoldText(true);
        textView.setText(charSequence);
    }

    public static void setBoldText(Context context, TextView textView, int resourceId) {
        TextPaint textPaint = textView.getPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textView.setText(resourceId);
    }

    /**
     * The input must have at least 7 characters, or substring throws
     * StringIndexOutOfBoundsException; for example "abcdefghijk" becomes "abc****hijk", keeping
     * the first three and everything from index 7 on.
     */
    public static void setMaskPhoneNumber(TextView tv_phone_number, String splitPhoneNumber) {
        // mask the 4th to 7th characters by position
        String bindedPhoneNumber = splitPhoneNumber.substring(0, 3) + "****" + splitPhoneNumber.substring(7);
        tv_phone_number.setText(bindedPhoneNumber);
    }
}
