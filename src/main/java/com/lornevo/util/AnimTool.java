/*
 * Slides views sideways with TranslateAnimation, measuring distance in widths of the parent view.
 * flipperAnimation moves an outgoing view off one edge while the incoming view enters from the
 * opposite edge. animate only slides a single view in. Four private factories each build one
 * direction, and the public methods choose between them based on AnimationDirection.
 */
package com.lornevo.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Holds only static helpers and keeps no state, so every call builds fresh Animation objects.
 */
public class AnimTool
{
    /**
     * The default duration in milliseconds, as passed to Animation.setDuration. A 50 ms slide
     * finishes in about three frames at 60 fps.
     */
    public final static int ANIMATION_DURATION = 50;
    /**
     * 动画方向
     * 向前,向后
     */
    public enum AnimationDirection
    {
        FORWARD,
        GOBACK;
    }
    
    /**
     * 执行动作
     * 
     * @param context Context
     * @param d AnimationDirection
     * @param inView 即将呈现的view
     * @param outView 即将消失的view
     */
    public static void fliperAnimation(Context context, AnimationDirection d, View inView, View outView)
    {
        // Differs only by name from flipperAnimation and passes the 50 ms default to it.
        flipperAnimation(context, d, inView, outView, ANIMATION_DURATION);
    }

    /**
     * With FORWARD, the old view leaves to the left and the new one enters from the right. GOBACK
     * mirrors this.
     */
    public static void flipperAnimation(Context context, AnimationDirection d, View inView, View outView, int duration)
    {
        Animation inAnim = null;
        Animation outAnim = null;
        switch(d)
        {
        case FORWARD:
            outAnim = outToLeftAnimation(duration);
            // Calling setInterpolator here replaces the AccelerateInterpolator set inside the
            // factory, because an Animation keeps only the last interpolator it was given.
            outAnim.setInterpolator(new SineInterpolator());
            inAnim = inFromRightAnimation(duration);
            inAnim.setInterpolator(new SineInterpolator());
            break;
        case GOBACK:
            outAnim = outToRightAnimation(duration);
            outAnim.setInterpolator(new SineInterpolator());
            inAnim = inFromLeftAnimation(duration);
            inAnim.setInterpolator(new SineInterpolator());
            break;
        }
        // Both views must be non-null. If either one is null, neither view animates.
        if(outView != null && inView != null)
        {
            outView.startAnimation(outAnim);
            inView.startAnimation(inAnim);
        }
    }
    
    public static void animate(AnimationDirection d, View view)
    {
        animate(d, view, ANIMATION_DURATION);
    }
    public static void animate(AnimationDirection d, View view, int duration)
    {
        Animation animation = null;
        switch(d)
        {
        case FORWARD:
            // FORWARD slides in from the right and GOBACK from the left. Nothing animates out.
            animation = inFromRightAnimation(duration);
            break;
        case GOBACK:
            animation = inFromLeftAnimation(duration);
            break;
        }
        if(view != null)
        {
            view.startAnimation(animation);
        }
    }

    private static Animation inFromRightAnimation(int duration)
    {
        // The X position goes from +1.0 to 0.0 parent widths and Y stays at 0. With a parent 1080
        // px wide, the view starts 1080 px to the right of its layout position and slides back
        // into it.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(duration);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private static Animation outToRightAnimation(int duration)
    {
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(duration);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    private static Animation outToLeftAnimation(int duration)
    {
        // The X position goes from 0.0 to -1.0 parent widths, which moves the view one full parent
        // width to the left, completely off that edge.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(duration);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private static Animation inFromLeftAnimation(int duration)
    {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(duration);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }
}
