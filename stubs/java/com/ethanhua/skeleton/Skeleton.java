// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves:
// the entry point that binds a placeholder to a list or to any view.
package com.ethanhua.skeleton;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    /** Placeholder rows shown in the RecyclerView until hide() puts its adapter back. */
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }

    /** A placeholder layout shown in the place of the view until hide() puts the view back. */
    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
