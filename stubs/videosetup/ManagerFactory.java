/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves (the tree names this factory
 * under this package): which cache manager the players use.
 */
package videosetup;

public class ManagerFactory {
    private static Class<?> manager;

    public static void setManager(Class<?> cacheManager) {
        manager = cacheManager;
    }

    public static Class<?> getManager() {
        return manager;
    }
}
