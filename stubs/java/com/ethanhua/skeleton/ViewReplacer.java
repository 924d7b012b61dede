// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves:
// swaps a view in its parent for another view or layout and back, keeping its place and size.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewReplacer {

    private final View sourceView;
    private View currentView;
    private int targetLayoutId = -1;
    private View targetView;

    public ViewReplacer(View sourceView) {
        this.sourceView = sourceView;
        this.currentView = sourceView;
    }

    /** Shows the layout in the place of the source view; a second call with the same id keeps it. */
    public void replace(int layoutId) {
        if (targetLayoutId == layoutId && currentView == targetView && targetView != null) {
            return;
        }
        ViewGroup parent = parentOf(currentView);
        if (parent == null) {
            return;
        }
        View view = LayoutInflater.from(sourceView.getContext()).inflate(layoutId, parent, false);
        targetLayoutId = layoutId;
        swap(view);
    }

    /** Puts the source view back where it was. */
    public void restore() {
        if (currentView != sourceView && parentOf(currentView) != null) {
            swap(sourceView);
        }
    }

    public View getTargetView() {
        return targetView;
    }

    private void swap(View view) {
        ViewGroup parent = parentOf(currentView);
        int index = parent.indexOfChild(currentView);
        ViewGroup.LayoutParams params = sourceView.getLayoutParams();
        parent.removeViewAt(index);
        ViewGroup oldParent = parentOf(view);
        if (oldParent != null) {
            oldParent.removeView(view);
        }
        if (view != sourceView) {
            targetView = view;
        }
        if (params != null) {
            parent.addView(view, index, params);
        } else {
            parent.addView(view, index);
        }
        currentView = view;
    }

    private static ViewGroup parentOf(View view) {
        return view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
    }
}
