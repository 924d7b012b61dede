// Stand-in for the skeleton library (com.ethanhua.skeleton), which no registry serves:
// shows a placeholder layout, tinted with the given colour, in the place of a view; hide() puts
// the view back. The shimmer animation is not drawn.
package com.ethanhua.skeleton;

import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

public class ViewSkeletonScreen implements SkeletonScreen {

    private final ViewReplacer replacer;
    private final View actualView;
    private final int layoutId;
    private final int color;

    private ViewSkeletonScreen(Builder builder) {
        actualView = builder.view;
        layoutId = builder.layoutId;
        color = builder.color;
        replacer = new ViewReplacer(builder.view);
    }

    @Override
    public void show() {
        replacer.replace(layoutId);
        View placeholder = replacer.getTargetView();
        if (placeholder != null && color != 0) {
            placeholder.setBackgroundColor(ContextCompat.getColor(actualView.getContext(), color));
        }
    }

    @Override
    public void hide() {
        replacer.restore();
    }

    public static class Builder {
        private final View view;
        private int layoutId;
        private boolean shimmer = true;
        private int color;
        private int duration = 1000;
        private int angle = 20;

        public Builder(View view) {
            this.view = view;
        }

        public Builder load(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder color(@ColorRes int color) {
            this.color = color;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
