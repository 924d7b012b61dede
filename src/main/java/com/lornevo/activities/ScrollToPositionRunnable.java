/*
 * Scrolls the activity's list view to a given position, then posts a ClearSelectionRunnable on the
 * same view 500 ms later so the selection is cleared after a short delay.
 */
package com.lornevo.activities;

class ScrollToPositionRunnable implements Runnable {
    final int targetPosition;
    final SessionActivity activity;

    ScrollToPositionRunnable(SessionActivity activity, int targetPosition) {
        this.activity = activity;
        this.targetPosition = targetPosition;
    }

    public void run() {
        this.activity.listView.setSelection(this.targetPosition);
        this.activity.listView.postDelayed(new ClearSelectionRunnable(this),
                500L);
    }
}
