/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: the options of a player,
 * handed to it by build.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {
    private String videoTitle;
    private boolean isTouchWiget = true;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private boolean showFullAnimation = true;
    private boolean fullHideStatusBar = true;
    private boolean needLockFull;
    private int dismissControlTime = 2500;
    private float seekRatio = 1f;

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        videoTitle = title;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean touchWiget) {
        isTouchWiget = touchWiget;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean auto) {
        rotateViewAuto = auto;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lock) {
        lockLand = lock;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean show) {
        showFullAnimation = show;
        return this;
    }

    public GSYVideoOptionBuilder setFullHideStatusBar(boolean hide) {
        fullHideStatusBar = hide;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean need) {
        needLockFull = need;
        return this;
    }

    public GSYVideoOptionBuilder setDismissControlTime(int millis) {
        dismissControlTime = millis;
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float ratio) {
        seekRatio = ratio;
        return this;
    }

    public boolean isFullHideStatusBar() {
        return fullHideStatusBar;
    }

    public boolean isRotateViewAuto() {
        return rotateViewAuto;
    }

    public boolean isLockLand() {
        return lockLand;
    }

    /**
     * Gives the options to the player.
     */
    public void build(GSYBaseVideoPlayer player) {
        if (videoTitle != null) {
            player.setTitle(videoTitle);
        }
        player.setIsTouchWiget(isTouchWiget);
        player.setDismissControlTime(dismissControlTime);
        player.setSeekRatio(seekRatio);
    }
}
