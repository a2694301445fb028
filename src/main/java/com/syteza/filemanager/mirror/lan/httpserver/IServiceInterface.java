/*
 * Contract with a call that stops a service and a call that takes a connection flag.
 */
package com.syteza.filemanager.mirror.lan.httpserver;

public interface IServiceInterface {

    //停止服务
    void stopService();

    void lauchSus(boolean isConn);
}
