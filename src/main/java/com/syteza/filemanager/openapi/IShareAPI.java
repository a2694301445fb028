package com.syteza.filemanager.openapi;

/**
 * One way of sharing content to another app, such as Weibo or WeChat.
 */
public interface IShareAPI {
    void shareContent(ShareData data);
}
