/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes): a piece of music to share, by its URLs.
 */
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
}
