/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): the result of a share: 0 done, 1 cancelled, 2 failed.
 */
package weiboshare;

public class WeiboResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
