/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): a request to share one message.
 */
package weiboshare;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMessageRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
