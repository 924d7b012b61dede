// Stand-in for CombineBitmap (com.othershe.combinebitmap), which no registry serves:
// the group-avatar grid: one image fills the square, 2 to 4 go in a 2 x 2 grid, 5 to 9 in a
// 3 x 3 grid; the rows are filled from the bottom, so a short row is the top one and is centred.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager implements ILayoutManager {

    @Override
    public Rect[] layout(int size, int gap, int count) {
        int n = Math.max(0, Math.min(count, 9));
        int columns = n <= 1 ? 1 : n <= 4 ? 2 : 3;
        int cell = (size - gap * (columns + 1)) / columns;
        int rows = (n + columns - 1) / columns;
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        int firstRow = n - (rows - 1) * columns;
        Rect[] rects = new Rect[n];
        for (int i = 0; i < n; i++) {
            int row;
            int column;
            int inRow;
            if (i < firstRow) {
                row = 0;
                column = i;
                inRow = firstRow;
            } else {
                row = 1 + (i - firstRow) / columns;
                column = (i - firstRow) % columns;
                inRow = columns;
            }
            int rowWidth = inRow * cell + (inRow - 1) * gap;
            int left = (size - rowWidth) / 2 + column * (cell + gap);
            int y = top + row * (cell + gap);
            rects[i] = new Rect(left, y, left + cell, y + cell);
        }
        return rects;
    }

    @Override
    public Bitmap combineBitmap(int size, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        Rect[] rects = layout(size, gap, bitmaps.length);
        for (int i = 0; i < rects.length; i++) {
            if (bitmaps[i] != null) {
                canvas.drawBitmap(bitmaps[i], null, rects[i], null);
            }
        }
        return result;
    }
}
