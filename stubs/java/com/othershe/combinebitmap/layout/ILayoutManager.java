// Stand-in for CombineBitmap (com.othershe.combinebitmap), which no registry serves:
// how several bitmaps are placed in one square image.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ILayoutManager {

    /** Where each of count sub-images goes in a size x size square, gap pixels apart. */
    Rect[] layout(int size, int gap, int count);

    /** Draws the bitmaps into their places on a square of gapColor. */
    Bitmap combineBitmap(int size, int gap, int gapColor, Bitmap[] bitmaps);
}
