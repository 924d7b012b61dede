/*
 * Resets the chat adapter's selected item to -1 and redraws the list, undoing the highlight left
 * by ScrollToPositionRunnable.
 */
package com.lornevo.activities;

class ClearSelectionRunnable implements Runnable {
    final ScrollToPositionRunnable outer;

    ClearSelectionRunnable(ScrollToPositionRunnable o) {
        this.outer = o;
    }

    public void run() {
        this.outer.activity.chatAdapter.setSelectItem(-1);
        this.outer.activity.chatAdapter.notifyDataSetChanged();
    }
}
