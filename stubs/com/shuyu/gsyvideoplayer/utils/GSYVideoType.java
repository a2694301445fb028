/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: the kind of view that
 * the video is drawn on. Only the texture view is built.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;

    private static int renderType = TEXTURE;

    public static int getRenderType() {
        return renderType;
    }

    public static void setRenderType(int type) {
        renderType = type;
    }
}
