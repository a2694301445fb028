/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves (the tree names its engine
 * classes under this package): the playback engine that PlayerFactory makes for each player,
 * the system MediaPlayer.
 */
package videoengine;

import android.media.MediaPlayer;

public class VideoPlayerManager extends MediaPlayer {
    public VideoPlayerManager() {
    }
}
