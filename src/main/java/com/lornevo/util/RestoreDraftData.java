/*
 * Builds Spanned text for showing draft content again, wrapping the given text in a new
 * SpannableString each time. One method colours every match of a regular expression red. The other
 * attaches a ContactUserGroup span, carrying a contact id and name, over each stored @-mention
 * range of the draft.
 */
package com.lornevo.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lornevo.data.AtPeopleDraft;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DraftData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestoreDraftData {
    /**
     * 将指定的信息内容中匹配正则表达式的部分进行颜色高亮显示
     *
     * @param text 草稿内容
     * @param rgEx 正则表达式
     * @return spanabeString的字符展示
     */
    public static Spanned highStr2(String text, String rgEx) {
        int start = 0;
        int end = 0;
        //定义SpannableString
        SpannableString spannableString = new SpannableString(text);
        //定义正则表达式
        Pattern p = Pattern.compile(rgEx);
        //定义正则表达式匹配器
        Matcher m = p.matcher(spannableString);
        //循环验证
        while (m.find()) {
            start = m.start();
            end = m.end();

            //设置匹配内容的高亮显示
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 根据草稿中保存的@联系人信息，为对应位置设置联系人span
     *
     * @param text 草稿内容
     * @return spanabeString的字符展示
     */
    public static Spanned highAtStr(String text, DraftData draft) {
        //定义SpannableString
        SpannableString spannableString = new SpannableString(text);
        //循环验证
        if (draft.getAtPeopleDrafts() != null) {
            // draft must not be null, and a null mention list returns the text without spans; each
            // start and end must lie within the text, or setSpan throws IndexOutOfBoundsException.
            for (AtPeopleDraft atp : draft.getAtPeopleDrafts()) {
                int start = atp.getStart();
                int end = atp.getEnd();
                String id = atp.getId();
                String name = atp.getName();
                // A new ContactUserGroup is made for each mention, so each span carries its own id
                // and name.
                ContactUserGroup contactUserGroup = new ContactUserGroup();
                contactUserGroup.setId(id);
                contactUserGroup.setName(name);
                //为@联系人设置span
                spannableString.setSpan(contactUserGroup, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
