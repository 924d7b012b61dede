// Stand-in for CombineBitmap (com.othershe.combinebitmap), which no registry serves:
// told which sub-image of a combined image was tapped.
package com.othershe.combinebitmap.listener;

public interface OnSubItemClickListener {
    void onSubItemClick(int index);
}
