/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves (the tree names its engine
 * classes under this package): the cache manager that ManagerFactory is given. It keeps no cache:
 * every source is played where it is.
 */
package videoengine;

public class VideoEngineManager {
    public VideoEngineManager() {
    }
}
