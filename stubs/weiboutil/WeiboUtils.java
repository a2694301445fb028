/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): a new unique id for a share object.
 */
package weiboutil;

import java.util.UUID;

public class WeiboUtils {
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
