/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: which playback engine the
 * players use. The engine that is given is made once per player (see GSYBaseVideoPlayer); any
 * engine class with a public no-argument constructor that extends android.media.MediaPlayer can
 * be given, and without one the system MediaPlayer plays.
 */
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }

    public static Class<?> getPlayManager() {
        return playManager;
    }

    /**
     * A new engine: the set class when it is a MediaPlayer, else the system MediaPlayer.
     */
    public static MediaPlayer newPlayer() {
        if (playManager != null && MediaPlayer.class.isAssignableFrom(playManager)) {
            try {
                return (MediaPlayer) playManager.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return new MediaPlayer();
    }
}
