/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): receives the result of a share.
 */
package weiboshare;

public interface WeiboResponseListener {
    void onResponse(WeiboResponse response);
}
