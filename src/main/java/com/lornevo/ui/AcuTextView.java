/*
 * Link-aware text view built on QMUILinkTextView whose onDraw hands drawing to the parent. Its
 * private helpers justify one line at a time: they draw a leading indent as a block, then place
 * each remaining character with an equal share of the leftover width. The helpers share the view
 * width and baseline fields mViewWidth and mLineY.
 */
package com.lornevo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;

/**
 * 实现标准的左右两端对齐
 *
 * 处理文本缩放的情况
 *
 */

public class AcuTextView extends QMUILinkTextView {
    private static final String TAG = "AcuTextView";

    // 记录文本的长宽,lineY相当于文本线对应的下标数
    private int mViewWidth, mLineY;
    private TextPaint mPaint;

    private TouchError touchError = null;

    public AcuTextView(Context context) {
        super(context);
    }

    public AcuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchError getTouchError() {
        return touchError;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        return;
    }


    /**
     * A line is stretched only if it is non-empty and does not end with a newline, so the last
     * line of a paragraph keeps its natural spacing.
     */
    private boolean needScale(String line) {
        if (line == null || line.length() == 0) {
            return false;
        } else {
            return line.charAt(line.length() - 1) != '\n';
        }
    }

    /**
     * Draws one line at baseline mLineY, spreading the spare width mViewWidth - lineWidth evenly
     * over the gaps between characters.
     */
    private void drawScaledText(Canvas canvas, int lineIndex, String line, float lineWidth) {
        float x = 0;

        // 是否第一行。0空格不能正常显示这个方法
        if (isFirstLineOfParagraph(lineIndex, line)) {
            String blanks = "  ";
            canvas.drawText(blanks, x, mLineY, getPaint());
            x += StaticLayout.getDesiredWidth(blanks, getPaint());
            line = line.substring(3);
        }

        //剩余空格
        int gapCount = line.length() - 1;
        int i = 0;

        // 前导的两个大空格整体绘制，不参与逐字拉伸
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            String s = line.substring(0, 2);
            float sw = StaticLayout.getDesiredWidth(s, getPaint());
            canvas.drawText(s, x, mLineY, getPaint());
            x += sw;
            // Starting the loop at index 2 keeps the two ideographic spaces from being drawn a
            // second time.
            i = 2;
        }


        // 计算每个空格应该加的宽度
        float d = (mViewWidth - lineWidth) / gapCount;
        for (; i < line.length(); i++) {

            String c = String.valueOf(line.charAt(i));

            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, mLineY, getPaint());

            // Each character advances x by its own width plus the share d, so the last character
            // ends near mViewWidth.
            x += cw + d;
        }
    }

    // 是否段落开头，开头空两格
    private boolean isFirstLineOfParagraph(int lineIndex, String line) {
        // Decided from the text alone: a line counts as a paragraph start when it is longer than
        // three characters and begins with two ASCII spaces.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * Pairs a motion action code with an exception; getTouchError returns this field, which stays
     * null unless it is assigned.
     */
    public static class TouchError {
        int motionAction;
        Exception e;

        public int getMotionAction() {
            return motionAction;
        }

        public void setMotionAction(int motionAction) {
            this.motionAction = motionAction;
        }

        public Exception getE() {
            return e;
        }

        public void setE(Exception e) {
            this.e = e;
        }
    }

}
