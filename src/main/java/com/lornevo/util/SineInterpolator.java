package com.lornevo.util;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return easeIn(input);
    }

    //sine, from slow to fast
    private float easeIn(float t){
        // 1 - cos(t*pi/2): 0 maps to 0, 0.5 to about 0.293, and 1 to 1.
        return (float)(-1 * Math.cos(t * (Math.PI / 2)) + 1);
    }

    //sine, from fast to slow
    private float out(float t) {
        return (float)Math.sin(t * (Math.PI / 2));
    }

    //sine, from slow to fast and then fast to slow
    private float inout(float t) {
        return (float)(-0.5 * (Math.cos(Math.PI * t)-1));
    }
}
