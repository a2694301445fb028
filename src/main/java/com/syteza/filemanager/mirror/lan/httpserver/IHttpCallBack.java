/*
 * Callback contract carrying a success flag, a URL and a message.
 */
package com.syteza.filemanager.mirror.lan.httpserver;

public interface IHttpCallBack {
    public void callBack(boolean success, String url, String message);
}
