// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves:
// keeps the render type the app chose (0 is TEXTURE, a TextureView).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int TEXTURE = 0;

    private static int renderType = TEXTURE;

    public static void setRenderType(int type) {
        renderType = type;
    }
}
