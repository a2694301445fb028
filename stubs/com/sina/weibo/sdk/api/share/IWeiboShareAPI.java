/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): the share API of the SDK; weiboshare.WeiboMultiMessageApi
 * carries the calls that the app makes.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
}
